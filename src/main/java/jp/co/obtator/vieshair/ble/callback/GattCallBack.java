/*
 * Receives GATT events from the connection layer: connection state changes, notified
 * characteristic values, write completion and service discovery status.
 */
package jp.co.obtator.vieshair.ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import jp.co.obtator.vieshair.ble.define.ConnectState;

/**
 * GATT
 * **/


public interface GattCallBack  {

    void onDeviceStateChange(ConnectState state);

    void onNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onWriteSuccess();

    void onServicesDiscovered(int status);
}
