package jp.co.obtator.vieshair.mvpview;

import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;

/**
 * Interface for Setting MVP View
 */
public interface SettingMVPView {
    /**
     * Passes the device's version info on to the setting screen.
     */
    void displaySetting(VersionInfo version);

    /**
     * These pass the device's firmware Area_Set and Up_Send responses on to the update flow.
     */
    void notifyFWAreaSet(FwAreaSet fwAreaSet);

    void notifyFWUpSend(FwUpSend fwUpSend);
}
