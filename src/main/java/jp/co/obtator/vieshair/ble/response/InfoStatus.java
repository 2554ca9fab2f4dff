package jp.co.obtator.vieshair.ble.response;

/**
 * Status frame read at fixed offsets 1 to 15, so the array needs at least 16 bytes.
 */
public class InfoStatus extends BaseResponse {

    public InfoStatus(byte[] datas) {
        super(datas);
    }

    /**
     * Always true; no length or content is checked, so getters can still throw on short frames.
     */
    @Override
    public boolean isValidData() {
        return true;
    }

    /**
     * Get data size
     */
    public byte getDataSize() {
        return datas[1];
    }

    /**
     * Get LED Color
     */
    public byte getLEDColor() {
        return datas[2];
    }

    /**
     * Get Freq1
     */
    public byte getFreq1() {
        return datas[3];
    }

    /**
     * Get Freq2
     */
    public byte getFreq2() {
        return datas[4];
    }

    /**
     * Get Freq3
     */
    public byte getFreq3() {
        return datas[5];
    }

    /**
     * Get Gain1
     */
    public byte getGain1() {
        return datas[6];
    }

    /**
     * Get Gain2
     */
    public byte getGain2() {
        return datas[7];
    }

    /**
     * Get Gain3
     */
    public byte getGain3() {
        return datas[8];
    }

    /**
     * Get mode
     */
    public byte getMode() {
        return datas[9];
    }

    /**
     * Get TX Pairing state
     */
    public byte getTxPairingState() {
        return datas[10];
    }

    /**
     * Get RX Pairing state
     */
    public byte getRxPairingState() {
        return datas[11];
    }

    /**
     * Get Major
     */
    public byte getMajor() {
        // Bytes 12 to 14 hold major, minor and revision as separate signed bytes; values above 127
        // read back negative.
        return datas[12];
    }

    /**
     * Get Minor
     */
    public byte getMinor() {
        return datas[13];
    }

    /**
     * Get Revision
     */
    public byte getRevision() {
        return datas[14];
    }

    /**
     * Get EQ3 Ver
     */
    public byte getEQ3Ver() {
        return datas[15];
    }
}
