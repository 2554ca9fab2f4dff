/*
 * Five built-in EQ presets. Each has a preference key for its name, a fallback name, preference
 * keys for three frequencies and three gains, and default values for them. Frequencies are in Hz
 * as Freq lists them, and gains are Gain steps, where 6 is dB_0. getByName maps a shown name back
 * to a preset by reading each preset's name from preferences.
 */
package jp.co.obtator.vieshair.ble.define.data;

import android.content.Context;

import jp.co.obtator.vieshair.util.PreferenceUtils;

public enum Preset {
    /**
     * Every band is at step 6, Gain.dB_0; 6000 Hz is Freq.KHz_6.
     */
    Preset0("Open Default","Open Default","Open Default_FREQ_1","Open Default_FREQ_2","Open Default_FREQ_3",
            "Open Default_GAIN_1","Open Default_GAIN_2","Open Default_GAIN_3",
            95,500,6000,
            6,6,6),
    /**
     * Gains 1, 4 and 7 are dB_5_negative, dB_2_negative and dB_1 in Gain's table.
     */
    Preset1("Closed Default","Closed Default","Closed Default_FREQ_1","Closed Default_FREQ_2","Closed Default_FREQ_3",
            "Closed Default_GAIN_1","Closed Default_GAIN_2","Closed Default_GAIN_3",
            95,250,6000,
            1,4,7),
    Preset2("Open Medium","Open Medium","Open Medium_FREQ_1","Open Medium_FREQ_2","Open Medium_FREQ_3",
            "Open Medium_GAIN_1","Open Medium_GAIN_2","Open Medium_GAIN_3",
            60,250,6000,
            6,6,2),
    /**
     * Keys from here on use underscores where the first three presets use spaces. Changing either
     * spelling changes which stored preferences are read.
     */
    Preset3("Open Vocal","Open Vocal","Open_Vocal_FREQ_1","Open_Vocal_FREQ_2","Open_Vocal_FREQ_3",
            "Open_Vocal_GAIN_1","Open_Vocal_GAIN_2","Open_Vocal_GAIN_3",
            95,500,3000,
            4,11,8),
    Preset4("Open Natural","Open Natural","Open_Natural_FREQ_1","Open_Natural_FREQ_2","Open_Natural_FREQ_3",
            "Open_Natural_GAIN_1","Open_Natural_GAIN_2","Open_Natural_GAIN_3",
            60,250,16000,
            3,6,2);

    /**
     * defaultKey is the preference key for the preset's name, and defaultName is the fallback when
     * nothing is stored. In every entry the two strings are equal.
     */
    public final String defaultKey ;
    public final String defaultName ;

    public final String freqKey1;
    public final String freqKey2;
    public final String freqKey3;

    public final String gainKey1;
    public final String gainKey2;
    public final String gainKey3;

    /**
     * Nothing in this enum reads the default values or the frequency and gain keys; getByName uses
     * only defaultKey and defaultName.
     */
    public final int freq1DefaultValue;
    public final int freq2DefaultValue;
    public final int freq3DefaultValue;

    public final int gain1DefaultValue;
    public final int gain2DefaultValue;
    public final int gain3DefaultValue;

    private Preset(String defaultKey
                 ,String defaultName
                 ,String freqKey1
                 ,String freqKey2
                 ,String freqKey3
                 ,String gainKey1
                 ,String gainKey2
                 ,String gainKey3
                 ,int freq1DefaultValue
                 ,int freq2DefaultValue
                 ,int freq3DefaultValue
                 ,int gain1DefaultValue
                 ,int gain2DefaultValue
                 ,int gain3DefaultValue)
    {
        this.defaultKey = defaultKey;
        this.defaultName = defaultName;

        this.freqKey1 = freqKey1;
        this.freqKey2 = freqKey2;
        this.freqKey3 = freqKey3;

        this.gainKey1 = gainKey1;
        this.gainKey2 = gainKey2;
        this.gainKey3 = gainKey3;

        this.freq1DefaultValue = freq1DefaultValue;
        this.freq2DefaultValue = freq2DefaultValue;
        this.freq3DefaultValue = freq3DefaultValue;

        this.gain1DefaultValue = gain1DefaultValue;
        this.gain2DefaultValue = gain2DefaultValue;
        this.gain3DefaultValue = gain3DefaultValue;
    }

    /**
     * Each preset's name is read from preferences with its built-in name as the fallback, and the
     * first exact, case-sensitive match wins. For example, if Preset3's key holds "Mine", then
     * "Mine" returns Preset3 and "Open Vocal" no longer matches it. No match returns Preset0.
     */
    public static Preset getByName(Context con,String presetText) {
        for (Preset preset : Preset.values()) {
            String presetFromDB = PreferenceUtils.getString(con, preset.defaultKey, preset.defaultName);
            if (presetFromDB.equals(presetText)) {
                return preset;
            }
        }
        return Preset.Preset0;
    }

}
