/*
 * Reports whether one write succeeded or failed, carrying no details.
 */
package jp.co.obtator.vieshair.ble.callback;

/**
 * BleManager:writes
 * **/
public interface WriteDataCallback{
    void onError();
    void onSuccess();
}
