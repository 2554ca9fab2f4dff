package earphone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for the Bluetooth LE earphone, which is a device and is not rebuilt here. It plays the
 * earphone under Robolectric's Bluetooth shadows: it advertises while the app scans, accepts the
 * GATT connection, and answers the app's command frames from a small state of its own, as the
 * app's protocol (ble/api, ble/define/param, ble/response) describes the device.
 */
public class Earphone {
    public static final UUID SERVICE = UUID.fromString("0000BADE-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000BADF-0000-1000-8000-00805F9B34FB");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** Flags, then the complete list of 16-bit service UUIDs: 0xBADE. */
    private static final byte[] SCAN_RECORD = {2, 0x01, 0x06, 3, 0x03, (byte) 0xDE, (byte) 0xBA, 0};
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private static final int AREA_PROGRAM = 2;
    private static final int STATE_IDLE = 2;
    private static final int STATE_CONNECTED = 4;

    public final String address;
    private final int rssi;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;

    // The earphone's state, as its status frame carries it.
    public byte ledColor = 0x05;
    public final byte[] freqs = {0x01, 0x04, 0x08};
    public final byte[] gains = {0x06, 0x06, 0x06};
    public byte mode = 0x02;
    public byte txState = STATE_IDLE;
    public byte rxState = STATE_IDLE;
    public final byte[] version = {1, 0, 3};

    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** The data bytes of each firmware line the app sent, in order. */
    public final ByteArrayOutputStream flashed = new ByteArrayOutputStream();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private int updateLine = -1;
    private byte[] lineAddress;

    public Earphone(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Switches the earphone on: it advertises and accepts connections. */
    public Earphone place() {
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(this::advertise);
        return this;
    }

    /** Drops the link, as when the earphone goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    public byte[] lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, SCAN_RECORD);
        }
        handler.postDelayed(this::advertise, ADVERTISING_INTERVAL_MS);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
                final byte[] frame = written.getValue().clone();
                handler.post(() -> receive(frame));
                app.onCharacteristicWrite(gatt, written, status);
            }
        });
        handler.post(() -> shadow.notifyConnection(address));
    }

    private void receive(byte[] frame) {
        received.add(frame);
        switch (frame[0]) {
            case (byte) 0xE1: // Led_Set
                ledColor = frame[2];
                break;
            case (byte) 0xE2: // EQ_Set
                System.arraycopy(frame, 2, freqs, 0, 3);
                System.arraycopy(frame, 5, gains, 0, 3);
                break;
            case (byte) 0xE3: // Pairing_Set: the pairing of the current mode moves on
                if (mode == 0x04) {
                    rxState = next(rxState);
                } else {
                    txState = next(txState);
                }
                break;
            case (byte) 0xE5: // FW_Up_Req: ask for the program area
                send(new byte[]{(byte) 0xF2, 1, AREA_PROGRAM});
                return;
            case (byte) 0xE6: // FW_Area_Info: the area's start line
                updateLine = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
                askLine(1);
                return;
            case (byte) 0xE4: // FW_Up_Data_Receive
                takeFirmware(frame);
                return;
            default: // Info_Set, and anything else: just the status
                break;
        }
        send(status());
    }

    private static byte next(byte state) {
        return state >= STATE_IDLE && state < STATE_CONNECTED ? (byte) (state + 1) : state;
    }

    private byte[] status() {
        return new byte[]{(byte) 0xF0, 14, ledColor, freqs[0], freqs[1], freqs[2], gains[0], gains[1], gains[2],
                mode, txState, rxState, version[0], version[1], version[2], 1};
    }

    private void askLine(int subId) {
        send(new byte[]{(byte) 0xF1, 4, AREA_PROGRAM, (byte) (updateLine >> 8), (byte) updateLine, (byte) subId});
    }

    /**
     * Keeps a packet of the line asked for: sub id, 3 address bytes, at most 14 data bytes. A
     * packet that does not check out stops the update; sub id 3 ends it.
     */
    private void takeFirmware(byte[] frame) {
        int subId = frame[2];
        if (subId == 3) {
            updateLine = -1;
            version[2] = 4;
            return;
        }
        byte[] address = Arrays.copyOfRange(frame, 3, 6);
        int dataLength = frame.length - 6;
        boolean sameLine = subId == 1 || Arrays.equals(address, lineAddress);
        if ((frame[1] & 0xFF) != frame.length - 2 || dataLength > 14 || !sameLine) {
            return;
        }
        lineAddress = address;
        flashed.write(frame, 6, dataLength);
        if (subId == 1) {
            askLine(2);
        } else {
            updateLine++;
            askLine(1);
        }
    }

    private void send(byte[] frame) {
        characteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, characteristic, frame);
    }
}
