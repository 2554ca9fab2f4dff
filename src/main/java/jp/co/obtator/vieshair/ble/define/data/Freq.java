/*
 * Maps EQ band frequencies in Hz to the one-byte codes the device uses and back, and formats a
 * frequency for display. Every lookup falls back to Hz_95 when no entry matches.
 */
package jp.co.obtator.vieshair.ble.define.data;

public enum Freq {
    Hz_60((byte)0x00,60),
    Hz_95((byte)0x01,95),//デフォルトに設定
    Hz_125((byte)0x02,125),
    Hz_250((byte)0x03,250),
    Hz_500((byte)0x04,500),
    KHz_1((byte)0x05,1 * 1000),
    KHz_2((byte)0x06,2 * 1000),
    KHz_3((byte)0x07,3 * 1000),
    KHz_6((byte)0x08,6 * 1000),
    KHz_16((byte)0x09,16 * 1000);

    private static final byte DEFAULT_VALUE = (byte) 0x01;
    public  final byte hex;
    public final int value;
    Freq(byte hex,int value){
        this.hex = hex;
        this.value = value;
    }

    public static byte getByteValue(int value) {
        for (Freq freq : Freq.values()) {
            if (freq.value == value) {
                return  freq.hex;
            }
        }
        return Freq.Hz_95.hex;
    }

    public static int getFreqByValue(byte value) {
        for (Freq freq : Freq.values()) {
            if (freq.hex == value) {
                return freq.value;
            }
        }

        return Freq.Hz_95.value;
    }

    private static final String HZ_TEXT = "Hz";
    private static final String KHZ_TEXT = "KHz";
    public static String getFreqNameByValue(int value){
        String name = null;
        // At 1000 Hz and above, the value is shown in whole kilohertz using integer division. For
        // example, 6000 gives "6KHz" and 1500 gives "1KHz". Smaller values keep Hz, so 250 gives
        // "250Hz".
        if (value >= Freq.KHz_1.value) {
           name =   value/ Freq.KHz_1.value + KHZ_TEXT;

        }else {
          name = value + HZ_TEXT;

        }
        return name;
    }

    /**
     * Same search as getByteValue, but returns the constant itself.
     */
    public static Freq getFreqByValue(int value){
        for (Freq freq : Freq.values()) {
            if (freq.value == value) {
                return freq;
            }
        }
        return Freq.Hz_95;
    }
}
