/*
 * Pairs each device LED color code with the LedColorSetting that lists which on and off color
 * resources to show.
 */
package jp.co.obtator.vieshair.ble.define.data;

public enum  LEDColor {

    /**
     *
     * colorIndex	color
     *   0x00               Red
     *   0x01               Green
     *   0x02               Blue
     *   0x03               Yellow
     *   0x04               White
     *   0x05               Off
     *
     */
    Red((byte)0x00, LedColorSetting.RED_ON),
    Green((byte)0x01, LedColorSetting.GREEN_ON),
    Blue((byte)0x02, LedColorSetting.BLUE_ON),
    Yellow((byte)0x03, LedColorSetting.YELLOW_ON),
    White((byte)0x04, LedColorSetting.WHITE_ON),
    OFF((byte)0x05, LedColorSetting.OFF);

    public final byte value;
    public final LedColorSetting color;
    LEDColor(byte value, LedColorSetting color){
        this.value = value;
        this.color = color;
    }

    /**
     * Returns the setting of the entry whose code equals the byte. Any code outside 0x00 to 0x05
     * gives OFF, the same result as code 0x05.
     */
    public static LedColorSetting getColorByValue(byte value) {
        for (LEDColor colorIndex : LEDColor.values()) {
            if (colorIndex.value == value) {
                return colorIndex.color;
            }
        }
        return LedColorSetting.OFF;
    }

}
