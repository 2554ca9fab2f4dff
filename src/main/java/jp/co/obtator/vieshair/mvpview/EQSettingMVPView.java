package jp.co.obtator.vieshair.mvpview;

import jp.co.obtator.vieshair.ble.define.data.EQSettingData;

/**
 * Interface for EQ Setting MVP View
 */
public interface EQSettingMVPView {
    /**
     * isInfoSet tells the view whether the EQ settings answer the app's own status request; only
     * those are put on the bands.
     */
    void displayEQSettingValues(EQSettingData eqSetting, boolean isInfoSet);
}
