/*
 * A send parameter whose bytes are data1 then data2, returned in a new two-byte array on each
 * call.
 */
package jp.co.obtator.vieshair.ble.param;

public class InfoStatus extends Param {
    public byte data1;
    public byte data2;

    @Override
    public byte[] makeParam() {
        final byte[] datas = {
            data1, data2
        };
        return datas;
    }
}
