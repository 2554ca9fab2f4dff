/*
 * The abstract face for scanning, connecting, enabling notifications and queued command writes.
 * create() builds a BleManagerImpl, whose constructor starts binding the BLE service. So each call
 * creates another instance with its own binding. getSupportedGattServices is package-private.
 */
package jp.co.obtator.vieshair.ble.repository;

import android.bluetooth.BluetoothGattService;

import java.util.List;

import jp.co.obtator.vieshair.ble.callback.ResponseUICallback;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;

import rx.Observable;

/**
 * BLE操作のqueueの管理クラス
 */
public abstract class BleManager {
    public static BleManager create() {
        return new BleManagerImpl();
    }

    public abstract boolean connectDevice(String address);

    public abstract void disconnectDevice();

    public abstract Observable<String> scanDevice();

    public abstract void writes(BLEWriteData bleWriteData);

    public abstract void setResponseCallback(ResponseUICallback callback);

    public abstract void setupNotification();

    abstract List<BluetoothGattService> getSupportedGattServices();
}
