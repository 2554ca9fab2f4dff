/*
 * For each LED state, holds one Android color resource per swatch. The lit color gets its _on
 * resource and every other color its _off resource, so a view can paint every swatch from one
 * constant.
 */
package jp.co.obtator.vieshair.ble.define.data;

import jp.co.obtator.vieshair.R;

public enum LedColorSetting {

    /**
     * The off field is R.color.off in every constant, including OFF itself. Only the five color
     * fields differ between entries.
     */
    RED_ON(R.color.red_on,R.color.green_off,R.color.yellow_off,R.color.blue_off,R.color.white_off,R.color.off),
    GREEN_ON(R.color.red_off,R.color.green_on,R.color.yellow_off,R.color.blue_off,R.color.white_off,R.color.off),
    YELLOW_ON(R.color.red_off,R.color.green_off,R.color.yellow_on,R.color.blue_off,R.color.white_off,R.color.off),
    BLUE_ON(R.color.red_off,R.color.green_off,R.color.yellow_off,R.color.blue_on,R.color.white_off,R.color.off),
    WHITE_ON(R.color.red_off,R.color.green_off,R.color.yellow_off,R.color.blue_off,R.color.white_on,R.color.off),
    OFF(R.color.red_off,R.color.green_off,R.color.yellow_off,R.color.blue_off,R.color.white_off,R.color.off);

    public final int red;
    public final int green;
    public final int yellow;
    public final int blue;
    public final int white;
    public final int off;
    /**
     * The argument order is red, green, yellow, blue, white, off. This differs from LEDColor's
     * Red, Green, Blue, Yellow order, and each row above follows this order.
     */
    LedColorSetting(int red, int green, int yellow, int blue , int white, int off){
        this.red = red;
        this.green = green;
        this.yellow = yellow;
        this.blue = blue;
        this.white = white;
        this.off = off;
    }
}
