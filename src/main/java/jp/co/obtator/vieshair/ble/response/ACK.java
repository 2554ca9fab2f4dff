/*
 * Holds raw reply bytes through BaseResponse and adds no accessors.
 */
package jp.co.obtator.vieshair.ble.response;

public class ACK extends BaseResponse {

    public ACK(byte[] datas) {
        super(datas);
    }

}
