package jp.co.obtator.vieshair.mvpview;

import jp.co.obtator.vieshair.ble.define.data.EQSettingData;

/**
 * Interface for EQ Setting MVP View
 */
public interface EQSettingMVPView {
    /**
     * isSupported tells the view whether the device supports the EQ settings being shown.
     */
    void displayEQSettingValues(EQSettingData eqSetting, boolean isSupported);
}
