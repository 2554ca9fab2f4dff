/*
 * Three band frequencies in Hz and three gain steps, read by eqPreset.
 */
package jp.co.obtator.vieshair.ble.define.data;

public class EQSettingData {
    public int mFreq1;
    public int mFreq2;
    public int mFreq3;

    public int mGain1;
    public int mGain2;
    public int mGain3;
}
