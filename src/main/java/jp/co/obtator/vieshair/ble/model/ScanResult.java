package jp.co.obtator.vieshair.ble.model;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen while scanning; the scan record is only matched while scanning, so it is
 * not kept.
 */
public class ScanResult {
    private final BluetoothDevice mDevice;
    /**
     * In dBm. A value nearer 0 is stronger, which is the order getMaxRssi uses.
     */
    private final int mRssi;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return mRssi;
    }
}
