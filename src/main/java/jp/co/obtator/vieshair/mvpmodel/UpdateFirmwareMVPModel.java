/*
 * Declares the firmware update model, which checks the device version, loads the update file and
 * answers the device's area and data requests.
 */
package jp.co.obtator.vieshair.mvpmodel;

import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;

public interface UpdateFirmwareMVPModel {

    void setVersionInfo(VersionInfo versionInfo);

    boolean isUpdateVersion();

    /**
     * Call this before the two request methods, which read the loaded file's lines and start
     * lines.
     */
    void loadUpdateFile();

    void getUpdateAreaInfo(final FwAreaSet fwAreaSet);

    void getUpdateFWData(final FwUpSend fwUpSend);
}
