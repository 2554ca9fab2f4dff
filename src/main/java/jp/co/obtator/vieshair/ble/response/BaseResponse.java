/*
 * Base holder for raw reply bytes; subclasses read fields by index and must override isValidData,
 * which otherwise throws.
 */
package jp.co.obtator.vieshair.ble.response;

public class BaseResponse {
    protected byte[] datas;

    public BaseResponse(byte[] datas) {
        this.datas = datas;
    }

    public boolean isValidData() {
        throw new UnsupportedOperationException("You must override this method");
    }

    public byte[] getDatas() {
        return datas;
    }
}
