/*
 * Builds the byte payload for each device command and hands it to the application-wide BleManager.
 * Every payload starts with the command ID from AppToDevParamID and then a length byte, followed
 * by the bytes for that command. The array is stored in the caller's BLEWriteData.params and
 * written through the private writes helper. No state is kept between calls.
 */
package jp.co.obtator.vieshair.ble.api;

import jp.co.obtator.vieshair.BleApplication;
import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.Freq;
import jp.co.obtator.vieshair.ble.define.data.Gain;
import jp.co.obtator.vieshair.ble.define.param.AppToDevParamID;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.ble.repository.BleManager;

public class BleApiImpl implements BleApi {

    public BleApiImpl(){
    }

    @Override
    public void infoGet(BLEWriteData bleWriteData) {

        // Header only: the ID and the length byte, with no body after them.
        int size =  2;
        byte id = AppToDevParamID.Info_Set.commandID;
        byte leng = AppToDevParamID.Info_Set.size;
        byte[] params = new byte[size];
        params[0] = id;
        params[1] = leng;

        bleWriteData.params = params;
        writes(bleWriteData);
    }

    @Override
    public void ledSet(byte color, BLEWriteData bleWriteData) {
        int size =  3;
        byte id = AppToDevParamID.Led_Set.commandID;
        byte leng = AppToDevParamID.Led_Set.size;
        byte[] params = new byte[size];
        params[0] = id;
        params[1] = leng;
        // The color argument is written unchanged as the single body byte.
        params[2] = color;

        bleWriteData.params = params;
        writes(bleWriteData);
    }

    @Override
    public void pairingSet(BLEWriteData bleWriteData) {
        int size =  2;
        byte id = AppToDevParamID.Pairing_Set.commandID;
        byte leng = AppToDevParamID.Pairing_Set.size;
        byte[] params = new byte[size];
        params[0] = id;
        params[1] = leng;

        bleWriteData.params = params;
        writes(bleWriteData);
    }

    @Override
    public void eqPreset(EQSettingData eqSettingData, BLEWriteData bleWriteData) {

        int size =  8;
        byte id = AppToDevParamID.EQ_Set.commandID;
        byte leng = AppToDevParamID.EQ_Set.size;
        byte[] params = new byte[size];
        params[0] = id;
        params[1] = leng;

        // Frequencies in Hz and gain steps are mapped to protocol codes, and any unlisted value
        // falls back. For example, 100 Hz becomes Hz_95's 0x01 and gain 20 becomes dB_0's 0x06.
        params[2] = Freq.getByteValue(eqSettingData.mFreq1);
        params[3] = Freq.getByteValue(eqSettingData.mFreq2);
        params[4] = Freq.getByteValue(eqSettingData.mFreq3);
        params[5] = Gain.getByteValue(eqSettingData.mGain1);
        params[6] = Gain.getByteValue(eqSettingData.mGain2);
        params[7] = Gain.getByteValue(eqSettingData.mGain3);

        bleWriteData.params = params;
        writes(bleWriteData);
    }

    @Override
    public void fwUpReq(BLEWriteData bleWriteData) {

        int size =  6;
        byte id = AppToDevParamID.FW_Up_Req.commandID;
        byte leng = AppToDevParamID.FW_Up_Req.size;
        byte[] params = new byte[size];
        params[0] = id;
        params[1] = leng;

        // These four body bytes are fixed constants that go out with every firmware update
        // request.
        params[2] = (byte)0xa0;
        params[3] = (byte)0x0a;
        params[4] = (byte)0xf5;
        params[5] = (byte)0x5f;

        bleWriteData.params = params;
        writes(bleWriteData);
    }

    @Override
    public void fwUpAreaInfo(byte type, byte index_h, byte index_l, BLEWriteData bleWriteData) {

        int size =  5;
        byte id = AppToDevParamID.FW_Area_Info.commandID;
        byte leng = AppToDevParamID.FW_Area_Info.size;
        byte[] params = new byte[size];
        params[0] = id;
        params[1] = leng;

        // index_h goes before index_l, so the two-byte index goes out high byte first.
        params[2] = type;
        params[3] = index_h;
        params[4] = index_l;
        bleWriteData.params = params;
        writes(bleWriteData);
    }

    @Override
    public void fwUpDataReceive(int size,byte[] value, BLEWriteData bleWriteData) {

        byte id = AppToDevParamID.FW_Up_Data_Receive.commandID;
        // The length byte is size narrowed to a byte, so a size of 128 to 255 reads as negative
        // and anything larger wraps. value must hold at least size bytes. Example: size 20 gives a
        // 22-byte array with 0x14 at index 1.
        byte leng = (byte) size;
        byte[] params = new byte[size + 2];
        params[0] = id;
        params[1] = leng;

        for (int i = 0; i < size; i++) {
            params[i + 2] = value[i];
        }
        bleWriteData.params = params;
        writes(bleWriteData);
    }

    private void writes(BLEWriteData bleWriteData){
        // The manager is looked up from BleApplication on each call, not cached.
        BleManager bleManager = BleApplication.getBleManager();
        bleManager.writes(bleWriteData);
    }

}
