/*
 * Maps EQ gain steps 0 to 12 to device byte codes and back. The constant names pair step 0 with
 * dB_6_negative and step 12 with dB_6. In every entry the code equals the step, for example 0x0B
 * for step 11. Both lookups fall back to dB_0 (step 6, code 0x06) when nothing matches.
 */
package jp.co.obtator.vieshair.ble.define.data;

 public enum Gain {
     dB_6_negative((byte)0x00,0),
     dB_5_negative((byte)0x01,1),
     dB_4_negative((byte)0x02,2),
     dB_3_negative((byte)0x03,3),
     dB_2_negative((byte)0x04,4),
     dB_1_negative((byte)0x05,5),
     dB_0((byte)0x06,6),
     dB_1((byte)0x07,7),
     dB_2((byte)0x08,8),
     dB_3((byte)0x09,9),
     dB_4((byte)0x0A,10),
     dB_5((byte)0x0B,11),
     dB_6((byte)0x0C,12);

    public final byte hex;
    public final int value;
    Gain(byte hex,int value){
        this.hex = hex;
        this.value = value;
    }

    public static int getGainByValue(byte value) {
        for (Gain gain : Gain.values()) {
            if (gain.hex == value) {
                return gain.value;
            }
        }
        return Gain.dB_0.value;
    }

    public static byte getByteValue(int value) {
        for (Gain gain : Gain.values()) {
            if (gain.value == value) {
                return  gain.hex;
            }
        }
        return Gain.dB_0.hex;
    }

}
