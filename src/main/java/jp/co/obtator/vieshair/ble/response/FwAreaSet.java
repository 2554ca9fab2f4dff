/*
 * Reads reply bytes by fixed position: index 1 is the data size and index 2 the area type.
 */
package jp.co.obtator.vieshair.ble.response;

public class FwAreaSet extends BaseResponse {

    public FwAreaSet(byte[] datas) {
        super(datas);
    }

    /**
     * Get Datasize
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

}
