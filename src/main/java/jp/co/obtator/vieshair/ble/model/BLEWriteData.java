/*
 * Pairs the bytes to write with the callback told of the outcome.
 */
package jp.co.obtator.vieshair.ble.model;

import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;

public class BLEWriteData {
    public byte[] params;
    public WriteDataCallback writeDataCallback;
}
