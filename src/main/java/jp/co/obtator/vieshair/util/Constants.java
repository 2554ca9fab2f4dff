/*
 * Holds app-wide values: the log-to-file switch and file name, scan and click durations, activity
 * request codes, text symbols, tab indexes and frequency numbers. As interface fields they are all
 * implicitly public, static and final.
 */
package jp.co.obtator.vieshair.util;

public interface Constants {
    public static boolean LOG_TO_FILE = false;
    public static String LOG_FILE_NAME = "vieshair.log";

    public static int SCAN_TIMEOUT = 10000;
    public static int REQUEST_ENABLE_BT = 1;
    public static int REQUEST_PERMISSION_LOCATION = 2;

    public static int HEXADECIMAL = 16;

    public static String SYMBOL_DOT = ".";
    public static String EMPTY_STRING = "";
    public static int DURATION_CLICKABLE_FOR_VIEW = 500;

    public static int TAB_LED_COLOR_POS = 0;
    public static int TAB_EQ_SETTING_POS = 1;
    public static int TAB_PAIRING_POS = 2;
    public static int TAB_SETTING_POS = 3;

    public static int FREQ_1 = 1;
    public static int FREQ_2 = 2;
    public static int FREQ_3 = 3;
}
