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

    void updateAvailable(String version);

    void setUpdateProgress(int progress);

    void updateFinish();

    void onDisconnect();

    void onConnect();

    /**
     * Area and start offset are passed as single bytes, the start split into high and low parts.
     */
    void sendAreaInfo(byte areaType, byte startHigh, byte startLow);

    void sendFwUpDataReceive(int size, byte[] fwData);

    void getFwAreaSet(FwAreaSet response);

    void getUpdateFWData(FwUpSend response);

    void onDonePress();
}
