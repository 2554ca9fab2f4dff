package jp.co.obtator.vieshair.presenter;

import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;

/**
 * Drives the firmware update screen through version check, data transfer and finish.
 */
public interface UpdateFirmwarePresenter {
    void setVersionInfoText(VersionInfo versionInfo);

    void updateNotNeed();

    void updateAvailable(String downloadUrl);

    void setUpdateProgress(int progress);

    void updateFinish();

    void onDisconnect();

    void onConnect();

    /**
     * Area and start offset are passed as single bytes, the start split into low and high parts.
     */
    void sendAreaInfo(byte areaSet, byte startLow, byte startHigh);

    void sendFwUpDataReceive(int offset, byte[] response);

    void getFwAreaSet(FwAreaSet response);

    void getUpdateFWData(FwUpSend response);

    void onDonePress();
}
