package jp.co.obtator.vieshair.ble.exception;

/**
 * Why a scan could not give a device: 0 no Bluetooth, 2 Bluetooth off, 3 location permission
 * missing, 4 location off, 5 no device found.
 */
public class BleScanException extends BleException {
    /**
     * One of the codes listed above. The value is not checked.
     */
    private final int mReason;

    public BleScanException(int reason) {
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }
}
