package jp.co.obtator.vieshair.mvpview;

import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.LedColorSetting;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;

/**
 * Interface of Main MPV View
 */
public interface MainMVPView extends ErrorMVPView {
    /**
     * Function to be called from presenter.
     * Then that function will display connected status
     * to UI based on the state presenter has received from Model
     *
     * @param state    : Connected state
     * @param isFinish : Flg is connected or not connected
     */
    void displayPairingStatus(String state, boolean isFinish);

    /**
     * Shows the EQ settings; isInfoSet tells whether they answer the app's own status request.
     */
    void displayEQSetting(EQSettingData eqSetting, boolean isInfoSet);

    /**
     * Shows the device version info on the setting screen.
     */
    void displaySetting(VersionInfo version);

    void displayLEDColor(LedColorSetting ledColorSetting);

    void displayAnimationForAppName();

    void updateSettingUI();

    void updateEQSettingUI();

    void updatePairingUI();

    void updateLEDColorUI();

    /**
     * Passes the device's Area_Set response on to the firmware update flow.
     */
    void notifyFWAreaSet(FwAreaSet fwAreaSet);

    /**
     * Passes the device's Up_Send response on to the firmware update flow.
     */
    void notifyFWUpSend(FwUpSend fwUpSend);

}
