/*
 * Holds raw reply bytes through BaseResponse and adds no accessors.
 */
package jp.co.obtator.vieshair.ble.response;

public class NACK extends BaseResponse {

    public NACK(byte[] datas) {
        super(datas);
    }

}
