package jp.co.obtator.vieshair.mvpmodel;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.presenter.UpdateFirmwarePresenter;
import jp.co.obtator.vieshair.util.Constants;
import jp.co.obtator.vieshair.util.LogUtil;
import jp.co.obtator.vieshair.util.StringUtil;

/**
 * Keeps the loaded firmware lines and the start line of each area found while loading, so
 * loadUpdateFile must run before the device requests are answered.
 */
public class UpdateFirmwareMVPModelImp implements UpdateFirmwareMVPModel {

    // Area type
    private static final int AREA_TYPE_BOOT0 = 0;
    private static final int AREA_TYPE_BOOT1 = 1;
    private static final int AREA_TYPE_PROGRAM = 2;

    private static final int UPDATE_FIRMWARE_VERSION = 104;

    private static final int SUB_ID_DATA_1ST = 0x01;
    private static final int SUB_ID_DATA_2ND = 0x02;
    private static final int SUB_ID_DATA_NONE = 0x03;
    private static final int SIZE_SEND_MAX_DATA = 14;

    // Code area for address
    private static final String BOOT0_START_ADDR = "000000";
    private static final String BOOT1_START_ADDR = "001000";
    private static final String NPROG_START_ADDR = "002000";
    private static final String UPROG_START_ADDR = "03C000";

    private static final String REFERENCE_DATA = "S2";

    private static final int POSITION_ADDRESS_DATA = 4;
    private static final int POSITION_LENGTH_DATA = 2;
    private static final int SIZE_ADDRESS = 3;
    private static final int SIZE_1_BYTE_CHAR = 2;

    // Line of text data which is start line
    private int mLineStrBoot0;
    private int mLineStrBoot1;
    private int mLineStrNPROG;
    private int mLineStrUPROG;

    private UpdateFirmwarePresenter mUpdateFirmwarePresenter;

    private VersionInfo mVersionInfo;
    private VersionInfo mUpdateInfo;
    private Context mContext;
    private byte[] mParams;
    private ArrayList<String> mTextDatas;

    public UpdateFirmwareMVPModelImp(final Context context, final UpdateFirmwarePresenter updateFirmwarePresenter) {
        mTextDatas = new ArrayList<>();
        // Shared output buffer of 19 bytes: one sub id, three address bytes and up to 14 data
        // bytes, reused for every packet sent.
        mParams = new byte[19];
        mContext = context;
        mUpdateFirmwarePresenter = updateFirmwarePresenter;
    }

    /**
     * Store the current version info and notify the presenter of the connection or update state
     */
    @Override
    public void setVersionInfo(final VersionInfo versionInfo) {
        if (mUpdateInfo == null) {
            mUpdateInfo = new VersionInfo();
            mUpdateInfo.setVersionNumber(UPDATE_FIRMWARE_VERSION);
        }
        mVersionInfo = versionInfo;
        if (mVersionInfo != null) {
            // A negative version number is handled as a disconnect and a zero as a fresh
            // connection, and both return before the update check.
            if (mVersionInfo.getVersionNumber() < 0) {
                mVersionInfo = null;
                onDisconnect();
                return;
            } else if (mVersionInfo.getVersionNumber() == 0) {
                onConnect();
                return;
            }
        }
        if (true == isUpdateVersion()) {
            // Show update firmware version
            String update = mUpdateInfo.getVersionString();
            updateAvailable(update);
        } else {
            updateNotNeed();
        }
    }

    /**
     * Check does firmware version need to update or not
     *
     * @return [True/False] return [True] if need to update firmware version
     */
    @Override
    public boolean isUpdateVersion() {
        boolean isUpdate = false;
        if (mVersionInfo != null) {
            // A version of zero or above 800 always counts as needing an update, whatever
            // isNewerThan returns.
            if ((mVersionInfo.getVersionNumber() == 0)
                    || (800 < mVersionInfo.getVersionNumber())
                    || (true == mUpdateInfo.isNewerThan(mVersionInfo))) {
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * Load update firmware file
     */
    @Override
    public void loadUpdateFile() {
        InputStream is = mContext.getResources().openRawResource(R.raw.vieshair);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String text;
        int index = 0;
        mTextDatas.clear();
        // Read data each line
        try {
            // Every line is stored, including empty and non-S2 lines, so a line index from the
            // device maps directly to a list index.
            while ((text = br.readLine()) != null) {
                mTextDatas.add(text);
                // Get firmware data to send
                checkTextData(text, index);
                index++;
            }
        } catch (IOException e) {
            LogUtil.error("There is error when read line: " + index);
        } finally {
            try {
                isr.close();
                is.close();
                br.close();
            } catch (IOException e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * Send Area_Set to get update information
     *
     * @param fwAreaSet The Area_Set received from the device
     */
    @Override
    public void getUpdateAreaInfo(FwAreaSet fwAreaSet) {
        byte areaType = fwAreaSet.getAreaType();

        // Start line of the requested area
        int lineStrIndex = 0;
        switch (areaType) {
            case AREA_TYPE_BOOT0:
                // Don't go to break label because need to get data same boot 1
            case AREA_TYPE_BOOT1:
                // Both boot areas start from the boot0 start line, so the boot1 start line is
                // recorded but not used here.
                lineStrIndex = mLineStrBoot0;
                break;
            case AREA_TYPE_PROGRAM:
                lineStrIndex = mLineStrNPROG;
                break;
        }
        // The start line goes out as two bytes, so only the low 16 bits count; for example line
        // 0x0123 is sent as upper 0x01 and lower 0x23.
        int indexU = lineStrIndex & 0x0000FF00;
        indexU = indexU >> 8;
        int indexL = lineStrIndex & 0x000000FF;

        mUpdateFirmwarePresenter.sendAreaInfo(areaType, (byte) indexU, (byte) indexL);
    }

    /**
     * Update firmware data send from the device side
     *
     * @param fwUpSend The Up_Send received from the device
     */
    @Override
    public void getUpdateFWData(FwUpSend fwUpSend) {
        LogUtil.info("====================================");
        LogUtil.info("[getUpdateFWData] start...");
        LogUtil.debug("area type: " + fwUpSend.getAreaType());
        LogUtil.debug("data size: " + fwUpSend.getDataSize());
        LogUtil.debug("indexL: " + fwUpSend.getIndexL());
        LogUtil.debug("indexU: " + fwUpSend.getIndexU());
        LogUtil.debug("subId: " + fwUpSend.getSubId());
        // Check area section is end or not
        byte areaDataType = fwUpSend.getAreaType();
        // FW UP Send index
        int fwUpSendIndex = (fwUpSend.getIndexU() << 8) + (fwUpSend.getIndexL() & 0xFF);

        setProgressStatus(fwUpSendIndex);
        LogUtil.debug("fwUpSendIndex: " + fwUpSendIndex);
        LogUtil.debug("text line count: " + mTextDatas.size());
        LogUtil.debug("No of line needs to read: " + mLineStrUPROG);
        if (mTextDatas.isEmpty()) {
            LogUtil.info("[UpdateFirmwareMVPModelImp] There is no vieshair data to send. Stop executing!");
        } else if (fwUpSendIndex < 0) {
            LogUtil.info("[UpdateFirmwareMVPModelImp] fwUpSendIndex < 0. Stop executing!");
        } else if (fwUpSendIndex > mTextDatas.size()) {
            LogUtil.info("[UpdateFirmwareMVPModelImp] fwUpSendIndex > mTextDatas.size(). Stop executing!");
        } else if (isAreaEnd(areaDataType, fwUpSendIndex)) {
            LogUtil.info("End area! No need to get data => sendFwUpDataReceive with [subIdSet = 3]!");
            // The end-of-area reply carries only the sub id byte, which is why the length passed
            // is 1.
            mParams[0] = SUB_ID_DATA_NONE;
            updateFinish();
            mUpdateFirmwarePresenter.sendFwUpDataReceive(1, mParams);
        } else if (fwUpSendIndex == mTextDatas.size()) {
            LogUtil.info("[UpdateFirmwareMVPModelImp] fwUpSendIndex == mTextDatas.size(). Stop executing!");
        } else {
            byte subIdReceive = fwUpSend.getSubId();
            byte subIdSet = SUB_ID_DATA_NONE;
            int writeIndex = 0;
            int charPos = POSITION_ADDRESS_DATA;
            String text = mTextDatas.get(fwUpSendIndex);
            /* The 2-char record type precedes the length field,
             * so the length data starts at char 2 */
            String lengthStrData = text.substring(POSITION_LENGTH_DATA, charPos);
            // The record length is a hex byte, so "13" means 19 bytes: 3 address bytes plus 16
            // data bytes.
            int dataLength = Integer.parseInt(lengthStrData, Constants.HEXADECIMAL);
            /* The length includes the 3 address bytes,
             * so subtract them to get the data size to send */
            int dataSize = dataLength - SIZE_ADDRESS;

            /* The address is 3 bytes (2 chars per byte) right after the length field */
            String addressStr = text.substring(charPos, POSITION_ADDRESS_DATA + SIZE_ADDRESS * SIZE_1_BYTE_CHAR);
            // Each record is sent in up to two packets of at most 14 data bytes; the second
            // request gets the bytes after the first 14, or none if the record fits in one.
            switch (subIdReceive) {
                case SUB_ID_DATA_1ST:
                    /* The data starts right after the 3 address bytes */
                    charPos = POSITION_ADDRESS_DATA + SIZE_ADDRESS * SIZE_1_BYTE_CHAR;
                    dataSize = Math.min(dataSize, SIZE_SEND_MAX_DATA);
                    subIdSet = SUB_ID_DATA_1ST;
                    break;
                case SUB_ID_DATA_2ND:
                    if (dataSize > SIZE_SEND_MAX_DATA) {
                        // Here the data starts 4 + 6 + 28 = 38 characters into the line. For a
                        // 16-byte record this sends the last 2 bytes.
                        charPos = POSITION_ADDRESS_DATA + SIZE_ADDRESS * SIZE_1_BYTE_CHAR + SIZE_SEND_MAX_DATA * SIZE_1_BYTE_CHAR;
                        dataSize -= SIZE_SEND_MAX_DATA;
                    } else {
                        dataSize = 0;
                    }
                    subIdSet = SUB_ID_DATA_2ND;
                    break;
                default:
                    dataSize = 0;
                    break;
            }
            // The first byte echoes the handled sub id. Any other requested sub id is answered as
            // 3 with the address and no data.
            mParams[writeIndex] = subIdSet;
            writeIndex++;
            String sendDataText = text.substring(charPos, charPos + dataSize * SIZE_1_BYTE_CHAR);
            // Address
            for (int i = 0; i < SIZE_ADDRESS; i++) {
                int data = Integer.parseInt(addressStr.substring(i * SIZE_1_BYTE_CHAR, i * SIZE_1_BYTE_CHAR + SIZE_1_BYTE_CHAR), Constants.HEXADECIMAL);
                mParams[writeIndex] = (byte) data;
                writeIndex++;
            }
            // Send data
            for (int i = 0; i < dataSize; i++) {
                int data = Integer.parseInt(sendDataText.substring(i * SIZE_1_BYTE_CHAR, i * SIZE_1_BYTE_CHAR + SIZE_1_BYTE_CHAR), Constants.HEXADECIMAL);
                mParams[writeIndex] = (byte) data;
                writeIndex++;
            }
            LogUtil.info("send data [sendFwUpDataReceive] ...");
            mUpdateFirmwarePresenter.sendFwUpDataReceive(writeIndex, mParams);
            LogUtil.info("[getUpdateFWData] end");
            LogUtil.info("====================================");
        }
    }

    /**
     * Records the line index of each area's first S2 record, matched by its 3-byte address; a
     * later matching line overwrites an earlier one.
     */
    private void checkTextData(String text, int i) {
        if (StringUtil.isEmpty(text)) {
            LogUtil.info("Text is empty at line: " + i);
        } else {
            // This assumes every non-empty line is at least 2 characters long, and each S2 line at
            // least 10, or substring throws.
            String referData = text.substring(0, POSITION_LENGTH_DATA);
            if (!TextUtils.equals(referData, REFERENCE_DATA)) {
                LogUtil.info("Not care the line has refer data is: " + referData);
            } else {
                String address = text.substring(POSITION_ADDRESS_DATA, POSITION_ADDRESS_DATA + SIZE_ADDRESS * SIZE_1_BYTE_CHAR);
                if (TextUtils.equals(address, BOOT0_START_ADDR)) {
                    mLineStrBoot0 = i;
                } else if (TextUtils.equals(address, BOOT1_START_ADDR)) {
                    mLineStrBoot1 = i;
                } else if (TextUtils.equals(address, NPROG_START_ADDR)) {
                    mLineStrNPROG = i;
                } else if (TextUtils.equals(address, UPROG_START_ADDR)) {
                    mLineStrUPROG = i;
                }
            }
        }
    }

    /**
     * Check data need to send at end area or not
     * @param areaType firmware file data area
     * @param indexNo line data to read
     * @return whether the data section is end or not
     */
    private boolean isAreaEnd(int areaType, int indexNo) {
        // An area ends at the start line of the next area: the boot areas end where the normal
        // program starts, and the program area ends where the second program start address is
        // found.
        boolean isEnd = false;
        switch (areaType) {
            case AREA_TYPE_BOOT0:
            case AREA_TYPE_BOOT1:
                // Need to check the address of firmware file area not cross with program area
                if (indexNo >= mLineStrNPROG) {
                    isEnd = true;
                }
                break;
            case AREA_TYPE_PROGRAM:
                if (indexNo >= mLineStrUPROG) {
                    isEnd = true;
                }
                break;
        }
        return isEnd;
    }

    private void setProgressStatus(int fwUpSendIndex) {
        if (mLineStrUPROG > 0) {
            // Progress is given in tenths of a percent of the lines before the last area, so line
            // 250 of 500 gives 500; nothing is sent until that start line is known.
            int progress = (fwUpSendIndex * 1000) / mLineStrUPROG;
            mUpdateFirmwarePresenter.setUpdateProgress(progress);
        }
    }

    private void onConnect() {
        mUpdateFirmwarePresenter.onConnect();
    }

    private void onDisconnect() {
        mUpdateFirmwarePresenter.onDisconnect();
    }

    private void updateFinish() {
        mUpdateFirmwarePresenter.updateFinish();
    }

    private void updateNotNeed() {
        mUpdateFirmwarePresenter.updateNotNeed();
    }

    private void updateAvailable(String update) {
        mUpdateFirmwarePresenter.updateAvailable(update);
    }
}
