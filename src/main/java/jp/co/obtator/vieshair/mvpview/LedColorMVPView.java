package jp.co.obtator.vieshair.mvpview;

import jp.co.obtator.vieshair.ble.define.data.LedColorSetting;

/**
 * Interface for LED Color MVP View
 */
public interface LedColorMVPView {
    /**
     * Shows the LED color settings read from the device.
     */
    void displayColorSetting(LedColorSetting ledColorSetting);
}
