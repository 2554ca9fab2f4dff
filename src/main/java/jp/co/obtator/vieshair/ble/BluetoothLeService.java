/*
 * Runs as a bound service that owns one GATT client to a remote device. A client binds, reaches
 * the instance through LocalBinder, calls initialize to get the adapter, sets its GattCallBack,
 * then calls connect with an address. The platform then calls mGattCallback, which passes
 * connection states, service discovery, notified values and successful writes on to that
 * GattCallBack when one is set. Characteristic lookups, notification setup and writes all go
 * through mBluetoothGatt, so they give null or false until connect has made it and after
 * disconnect has cleared it.
 */
package jp.co.obtator.vieshair.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

import jp.co.obtator.vieshair.ble.callback.GattCallBack;
import jp.co.obtator.vieshair.ble.define.ConnectState;
import jp.co.obtator.vieshair.util.LogUtil;

/**
 * Holds the GATT connection to the earphone and hands its events on to the GattCallBack.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService:";
    /**
     * The client characteristic configuration descriptor, which turns notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Binding in the same process returns this binder, and getService hands the caller the running
     * service itself.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Listener for every event; while it is null, events are dropped, so it must be set before
     * connect to hear the connecting state.
     */
    private GattCallBack mBleCallback;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.info(TAG + "onConnectionStateChange: " + newState);
            // On connect the listener hears the connected state first, then services are
            // discovered; the characteristic lookups below give null until onServicesDiscovered
            // has run.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                notifyState(ConnectState.STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifyState(ConnectState.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mBleCallback != null) {
                mBleCallback.onServicesDiscovered(status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mBleCallback != null) {
                mBleCallback.onNotifyData(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful write reaches the listener; any other status ends here without a
            // call.
            if (status == BluetoothGatt.GATT_SUCCESS && mBleCallback != null) {
                mBleCallback.onWriteSuccess();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * @return false when the phone has no Bluetooth adapter
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service leaves the adapter null, and then connect returns false.
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public void setBleCallback(GattCallBack callback) {
        mBleCallback = callback;
    }

    /**
     * Starts a GATT connection to the device; the result comes through the callback.
     */
    public boolean connect(String address) {
        // Nothing is closed or reported when the adapter or address is missing.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // A new connection replaces any earlier one.
        disconnect();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Told before connecting, so that it can never come after the connected state.
        notifyState(ConnectState.STATE_CONNECTING);
        // autoConnect false asks for a direct connection now; a true result only means the attempt
        // started, and the outcome arrives through onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Ends the connection, if there is one, and frees it.
     */
    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
        // close frees the client; clearing the field then makes every accessor below give null or
        // false until the next connect.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * @return null when the device offers no such service or characteristic
     */
    public BluetoothGattCharacteristic getBluetoothGattCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /**
     * Turns notification on or off locally and on the device, through the characteristic's
     * client configuration descriptor.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // The local switch comes first; if it fails, the descriptor on the device is left as it
        // is.
        if (mBluetoothGatt == null || characteristic == null
                || !mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enabled
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Returns whether the descriptor write was started; the device's answer to it is not
        // forwarded by this class.
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(byte[] value, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        // The value rides on the characteristic object; a successful write later reaches
        // onWriteSuccess through onCharacteristicWrite.
        characteristic.setValue(value);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private void notifyState(ConnectState state) {
        if (mBleCallback != null) {
            mBleCallback.onDeviceStateChange(state);
        }
    }
}
