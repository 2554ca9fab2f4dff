package jp.co.obtator.vieshair.ble.response;

/**
 * Response frame with five fields at offsets 1 to 5; the index is split over bytes 3 and 4.
 */
public class FwUpSend extends BaseResponse {

    public FwUpSend(byte[] datas) {
        super(datas);
    }

    /**
     * Get Data Size
     */
    public byte getDataSize() {
        return datas[1];
    }

    /**
     * Get Area Type
     */
    public byte getAreaType() {
        return datas[2];
    }

    /**
     * Get Index U
     */
    public byte getIndexU() {
        return datas[3];
    }

    /**
     * Get Index L
     */
    public byte getIndexL() {
        return datas[4];
    }

    /**
     * Get Sub ID
     */
    public byte getSubId() {
        return datas[5];
    }
}
