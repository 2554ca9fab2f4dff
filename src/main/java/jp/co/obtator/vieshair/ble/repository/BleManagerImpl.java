/*
 * Binds BluetoothLeService, picks a device address from scan results and runs a one-at-a-time
 * command queue whose replies arrive as notifications. writes() accepts commands only after
 * setupNotification has enabled notifications. checkSizeOfQueue starts the queue head on a
 * background thread when nothing is running and no write is outstanding. sendCMD writes the bytes
 * and schedules a result check after DELAY_TIME_SEND_CMD; onNotifyData triggers that check at once
 * and routes the reply by its first byte on the main looper. The check reports success or error,
 * clears the flags, removes the command and starts the next one. Service state events reach
 * ResponseUICallback through mHandler.
 */
package jp.co.obtator.vieshair.ble.repository;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.obtator.vieshair.BleApplication;
import jp.co.obtator.vieshair.ble.BluetoothLeService;
import jp.co.obtator.vieshair.ble.callback.GattCallBack;
import jp.co.obtator.vieshair.ble.callback.ResponseUICallback;
import jp.co.obtator.vieshair.ble.define.ConnectState;
import jp.co.obtator.vieshair.ble.define.GattAttributes;
import jp.co.obtator.vieshair.ble.define.param.DevToAppParamID;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.ble.model.ModelCache;
import jp.co.obtator.vieshair.ble.model.ScanResult;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.ble.response.InfoStatus;
import jp.co.obtator.vieshair.ble.scan.BleScan;
import jp.co.obtator.vieshair.ble.util.BleUtils;
import jp.co.obtator.vieshair.util.LogUtil;
import jp.co.obtator.vieshair.util.PreferenceUtils;
import jp.co.obtator.vieshair.util.Utils;

import rx.Observable;
import rx.functions.Func1;

/**
 * BLE操作のqueueの管理クラス
 */
class BleManagerImpl extends BleManager implements GattCallBack {

    /**
     * Values for msg.what that mHandler's switch dispatches on.
     */
    interface HandlerMessage {
        int start = 1;
        int STATE_CONNECTED = 2;
        int STATE_DISCONNECTED = 3;
        int STATE_CONNECTING = 4;
        int START_NEXT_COMMAND = 5;
    }
    /**
     * Milliseconds to wait for a notification before the command counts as unanswered and gets
     * onError.
     */
    private static final long DELAY_TIME_SEND_CMD = 1000;
    /**
     * The head is the command in flight. It is read with peek and stays queued until
     * checkResultOfDataWriting removes it.
     */
    private Queue<BLEWriteData> mBLECMDQueue = new LinkedList<>();
    private BluetoothLeService mBluetoothLeService;
    private List<BluetoothGattService> mBluetoothGattServices;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private ConnectState mConnectionState;
    private Context mContext;
    private ModelCache mCache;
    /**
     * Set false when a command is sent and true when any notification arrives. The result check
     * reads it to choose between onSuccess and onError.
     */
    private boolean mIsReceiveData = false;
    /**
     * True from sendCMDInBackground until the result check for that command has run.
     */
    private boolean mIsQueueRunning;
    private BLEWriteData mCurrentBLEWriteData;
    private ResponseUICallback mCallback;
    private BleScan mBleScan;
    /**
     * False while a characteristic write is outstanding. It is set true by onWriteSuccess, by each
     * result check and by a disconnect event; checkSizeOfQueue holds back while it is false.
     */
    private boolean mIsWriteSuccess = true;
    private Handler mUIResponseResultHandler;
    /**
     * Holds the result of enabling notifications. writes() drops commands while it is false, and
     * disconnectDevice resets it.
     */
    private boolean mIsSetupNotification = false;
    private static final String TAG = "BleManagerImpl:";

    /**
     * The first byte of a notification is compared with these three IDs to choose the response
     * type.
     */
    private static final byte FW_UP_SEND_COMMAND_ID = DevToAppParamID.Fw_Up_Send.commandID; // 分割送信
    private static final byte INFO_STATUS_COMMAND_ID = DevToAppParamID.Info_Status.commandID; // 状態管理
    private static final byte FW_AREA_SET = DevToAppParamID.Fw_Area_Set.commandID;

    //Create objects, then bind the BLE service via async
    BleManagerImpl() {
        // Notification parsing and UI callbacks are posted to the main looper, whatever thread
        // delivers the notification.
        mUIResponseResultHandler = new Handler(Looper.getMainLooper());
        mContext = BleApplication.getContext();
        mCache = BleApplication.getModelCache();
        mBleScan = BleScan.create(BleApplication.getContext());

        final Intent gattServiceIntent = new Intent(
                mContext,
                BluetoothLeService.class
        );
        // The binding completes asynchronously. mBluetoothLeService stays null until
        // onServiceConnected, so connectDevice, setupNotification and getSupportedGattServices
        // must not run before then.
        mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Get the mBluetoothGattServices of the ble server.
     *
     * @return mBluetoothGattServices
     */
    @Override
    public List<BluetoothGattService> getSupportedGattServices() {
        // Re-reads the list from the service on every call and overwrites the stored copy.
        mBluetoothGattServices = mBluetoothLeService.getSupportedGattServices();
        return mBluetoothGattServices;
    }

    //Scan device around when application running
    @Override
    public Observable<String> scanDevice() {
        // Each list of scan results emitted is mapped to the single address chosen by
        // getScanDeviceAddressFrom.
        return mBleScan
                .scan()
                .map(new Func1<List<ScanResult>, String>() {
                    @Override
                    public String call(List<ScanResult> results) {
                        return getScanDeviceAddressFrom(results);
                    }
                });
    }

    /**
     * この関数は、BLEデータ送信のコマンドを実行
     *
     * @param bleWriteData 送信データ
     */
    @Override
    public void writes(@NonNull BLEWriteData bleWriteData) {
        // Before notifications are enabled, the command is discarded and its callback is never
        // called.
        if (mIsSetupNotification) {
            // Only the newest request is kept. If A is running and B arrives, the queue becomes
            // [B]. A's check still reports through mCurrentBLEWriteData, its remove is a no-op,
            // and then B starts.
            if (Utils.isNotEmpty(mBLECMDQueue)) {
                LogUtil.info(TAG + " writes >> Clear queue before add new!");
                mBLECMDQueue.clear();
            }
            mBLECMDQueue.offer(bleWriteData);
            checkSizeOfQueue();
        }
    }

    /**
     * 実行中コマンドを確認します。
     * 実行中コマンドがない場合、次のコマンドを開始します。
     */
    private void checkSizeOfQueue() {
        // The checks run in order: a command awaiting its result, then an empty queue, then an
        // outstanding write. A command is sent only when all three pass.
        if (mIsQueueRunning) {
            LogUtil.info(TAG + " checkSizeOfQueue >> There is command is running => Please wait for the notify of current result!");
        } else if (Utils.isEmpty(mBLECMDQueue)) {
            LogUtil.info(TAG + " checkSizeOfQueue >> The command queue is empty! No command to send!");
        } else if (!mIsWriteSuccess) {
            LogUtil.info(TAG + " checkSizeOfQueue >> There is an another command is write! Please wait...");
        } else {
            // peek leaves the command queued, so the result check can remove that same object
            // later.
            final BLEWriteData bleWriteData = mBLECMDQueue.peek();
            sendCMDInBackground(bleWriteData);
        }
    }

    /**
     * writeのメソッドはBackground threadで行うため、別threadでコマンドの送信を行います。
     *
     * @param command : 送信コマンド
     */
    private void sendCMDInBackground(@NonNull final BLEWriteData command) {
        // Marked as running before the thread starts, so a second write made meanwhile waits.
        mIsQueueRunning = true;
        // sendCMD runs on a new thread. The delayed result check it posts still runs on mHandler's
        // looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCMD(command);
            }
        });

        thread.start();
    }

    /**
     * Looks the write characteristic up once and caches it until disconnectDevice clears it.
     * SERVICE_ID is tried first, then REVERSE_SERVICE_ID.
     */
    private void initWriteCharacteristic() {
        if (mWriteCharacteristic == null) {
            mWriteCharacteristic = mBluetoothLeService.getBluetoothGattCharacteristic(
                    GattAttributes.SERVICE_ID,
                    GattAttributes.WRITE_CHARACTERISTIC
            );

            if (mWriteCharacteristic == null) {
                mWriteCharacteristic = mBluetoothLeService.getBluetoothGattCharacteristic(
                        GattAttributes.REVERSE_SERVICE_ID,
                        GattAttributes.WRITE_CHARACTERISTIC
                );
            }
        }
    }

    /**
     * この関数はコマンドを送信し、返答の結果を待ちます
     */
    private void sendCMD(@NonNull final BLEWriteData bleWriteData) {
        // The flags and the current command are set before the write, so a fast reply that sets
        // mIsReceiveData afterwards is not overwritten.
        mIsReceiveData = false;
        mCurrentBLEWriteData = bleWriteData;
        mIsWriteSuccess = false;
        mBluetoothLeService.writeCharacteristic(
                bleWriteData.params,
                mWriteCharacteristic);
        // This timed check runs unless onNotifyData replaces it with an immediate one.
        mHandler.sendEmptyMessageDelayed(
                HandlerMessage.START_NEXT_COMMAND,
                DELAY_TIME_SEND_CMD);
    }

    /**
     * コマンドの返答の結果を確認します。
     * 返答がない場合、エラーを通知し、次のコマンドを開始します。
     */
    private void checkResultOfDataWriting() {
        // Every BLEWriteData given to writes() must carry a writeDataCallback. Otherwise this
        // throws on mHandler's thread when the check runs.
        if (mCurrentBLEWriteData == null || mCurrentBLEWriteData.writeDataCallback == null) {
            throw new UnsupportedOperationException(
                TAG
                    + " checkResultOfDataWriting >>"
                    + " The current command data is null. Please check logic again!");
        }

        LogUtil.debug(TAG + " checkResultOfDataWriting >> mIsReceiveData: " + mIsReceiveData);
        // A notification within 1000 ms gives onSuccess as soon as it arrives. With no
        // notification, onError is called after the full 1000 ms.
        if (mIsReceiveData) {
            // COMMAND RESPOND SUCCESS => NOTIFY THE RESULT TO UI
            mCurrentBLEWriteData.writeDataCallback.onSuccess();
        } else {
            LogUtil.info(TAG + "checkResultOfDataWriting>> Send CMD error. Nothing callback after 1s.");
            // COMMAND RESPOND NOTHING => NOTIFY THE CALLBACK TO UI
            mCurrentBLEWriteData.writeDataCallback.onError();
        }

        // The flags are cleared before the next send so that checkSizeOfQueue can proceed; a
        // write that failed never reports success, so its lock ends with the command.
        mIsQueueRunning = false;
        mIsWriteSuccess = true;
        // BLEWriteData defines no equals, so this removes this exact object. If writes() cleared
        // the queue in the meantime, nothing is removed.
        mBLECMDQueue.remove(mCurrentBLEWriteData);
        // Chains the next send, so the queue drains one command per result check.
        checkSizeOfQueue();
    }

    @Override
    public void setupNotification() {
        // The notification characteristic is looked up once, with the same fallback order as the
        // write characteristic, and cached until disconnect.
        if (mNotifyCharacteristic == null) {
            mNotifyCharacteristic = mBluetoothLeService.getBluetoothGattCharacteristic(
                    GattAttributes.SERVICE_ID,
                    GattAttributes.NOTIFICATION_CHARACTERISTIC);
            if (mNotifyCharacteristic == null) {
                mNotifyCharacteristic = mBluetoothLeService.getBluetoothGattCharacteristic(
                        GattAttributes.REVERSE_SERVICE_ID,
                        GattAttributes.NOTIFICATION_CHARACTERISTIC);
            }
        }

        // Its result decides whether writes() accepts commands.
        mIsSetupNotification = mBluetoothLeService.setCharacteristicNotification(
                mNotifyCharacteristic,
                true
        );

        // The write characteristic is resolved here, so sendCMD depends on setupNotification
        // having run for the current connection.
        initWriteCharacteristic();
    }

    //Connects to the GATT server hosted on the Bluetooth LE device.
    @Override
    public boolean connectDevice(String address) {
        // Returns the service's immediate result. Later connection progress arrives through
        // onDeviceStateChange.
        return mBluetoothLeService.connect(address);
    }

    @Override
    public void disconnectDevice() {
        LogUtil.info(TAG + "disconnectDevice");
        // An active scan is stopped before disconnecting.
        if (mBleScan != null && mBleScan.isScanning()) {
            mBleScan.stopScan();
        }
        mBluetoothLeService.disconnect();
        // Clearing these forces setupNotification to look the characteristics up again on the next
        // connection, and writes() refuses commands until it does.
        mIsSetupNotification = false;
        mNotifyCharacteristic = null;
        mWriteCharacteristic = null;
    }

    /**
     * Code manages Service lifecycle.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // The binder is cast to the service's LocalBinder to get the service object directly.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            LogUtil.debug("onServiceConnected. mBluetoothLeService: " + mBluetoothLeService);
            // This manager is registered for GATT events only when initialize() succeeds.
            // Otherwise no state, write or notification events reach it.
            if (!mBluetoothLeService.initialize()) {
                LogUtil.error(TAG + "Unable to initialize Bluetooth");
            } else {
                // Register this manager for the GATT events of the service.
                mBluetoothLeService.setBleCallback(BleManagerImpl.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.debug("onServiceDisconnected. mBluetoothLeService: " + mBluetoothLeService);
            // The callback is unregistered before the service reference is dropped.
            mBluetoothLeService.setBleCallback(null);
            mBluetoothLeService = null;
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread constructing this
     * object. Every result check and state callback runs there, one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerMessage.STATE_CONNECTED:
                    mCallback.onDeviceConnected();
                    break;
                case HandlerMessage.STATE_DISCONNECTED:
                    // Releases the outstanding-write block, because the interrupted write may
                    // never report onWriteSuccess.
                    mIsWriteSuccess = true;
                    mCallback.onDeviceDisconnect();
                    break;
                case HandlerMessage.STATE_CONNECTING:
                    mCallback.onDeviceConnecting();
                    break;
                // Both the delayed check from sendCMD and the immediate one from onNotifyData
                // arrive here.
                case HandlerMessage.START_NEXT_COMMAND:
                    checkResultOfDataWriting();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onWriteSuccess() {
        LogUtil.info(TAG + "onWriteSuccess");
        // Called when the service reports a completed write. It lets checkSizeOfQueue start
        // another command.
        mIsWriteSuccess = true;
    }

    @Override
    public void onNotifyData(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        LogUtil.debug(TAG + " onNotifyData >> Get the notify from BleService for onChanged!");

        // Sending START_NEXT_COMMAND at once ends the wait early instead of after the full delay;
        // the timed check is dropped, so the command is checked once.
        mIsReceiveData = true;
        mHandler.removeMessages(HandlerMessage.START_NEXT_COMMAND);
        mHandler.sendEmptyMessage(HandlerMessage.START_NEXT_COMMAND);
        // The value is read now, before posting, not later inside the runnable.
        final byte[] byteArrayData = characteristic.getValue();
        mUIResponseResultHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    // The first byte selects the response class; for example, a value starting
                    // with Fw_Up_Send's ID becomes an FwUpSend. An empty value would throw
                    // ArrayIndexOutOfBoundsException on the main thread.
                    final byte cmd = byteArrayData[0];
                    if (cmd == FW_UP_SEND_COMMAND_ID) {
                        final FwUpSend fwUpSend = new FwUpSend(byteArrayData);
                        mCallback.onFWUpSendCallBack(fwUpSend);
                    } else if (cmd == FW_AREA_SET) {
                        final FwAreaSet fwAreaSet = new FwAreaSet(byteArrayData);
                        mCallback.onFWAreaSetCallBack(fwAreaSet);
                    } else if (cmd == INFO_STATUS_COMMAND_ID) {
                        final InfoStatus infoStatus = new InfoStatus(byteArrayData);
                        mCallback.onInfoStatusCallBack(infoStatus);
                    } else {
                        LogUtil.info(
                            TAG
                                + " onNotifyData >> The notify data is not contained in Command list"
                                + " => Nothing to update on UI"
                        );
                    }
                }
            }
        );
    }

    //Describe the event of the ble device connect
    @Override
    public void onDeviceStateChange(ConnectState connectionState) {
        // Stores the latest state and relays each of the three handled states to mHandler's
        // thread. Other states are only stored.
        mConnectionState = connectionState;
        switch (mConnectionState) {
            case STATE_CONNECTED:
                mHandler.sendEmptyMessage(HandlerMessage.STATE_CONNECTED);
                break;
            case STATE_DISCONNECTED:
                mHandler.sendEmptyMessage(HandlerMessage.STATE_DISCONNECTED);
                break;
            case STATE_CONNECTING:
                mHandler.sendEmptyMessage(HandlerMessage.STATE_CONNECTING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        // Calls mCallback directly on the calling thread, not through either handler.
        mCallback.onServiceDiscover();
    }

    @Override
    public void setResponseCallback(@NonNull ResponseUICallback callback) {
        // Must be set before connection events or notifications arrive, because the handlers call
        // mCallback without a null check.
        mCallback = callback;
    }

    /**
     * スキャン結果の一覧から、優先な接続先のデバイスアドレスを取得する。
     * <p>
     * スキャン結果の一覧の中に、前回接続したデバイスがある場合、それを優先的に接続。
     * もし、前回接続したデバイスがない場合、最大RSSIのデバイスを優先的に接続し、
     * 次回使用する接続先デバイスアドレスを保存。
     * </p>
     *
     * @param results スキャン結果一覧。
     * @return 優先的に接続するデバイスアドレス
     */
    private String getScanDeviceAddressFrom(List<ScanResult> results) {
        // Defaults to an empty string when no address has been saved.
        String preConnectedDeviceAddress = PreferenceUtils.getString(
            mContext,
            PreferenceUtils.KEY_LAST_CONNECTED_DEVICE,
            ""
        );

        LogUtil.debug(TAG + " preConnectedDevice: " + preConnectedDeviceAddress);
        final ScanResult preConnectedDevice = BleUtils.getLastConnectedDevice(results, preConnectedDeviceAddress);
        ScanResult deviceToConnect = preConnectedDevice;

        // When the saved device is not in the results, the result from BleUtils.getMaxRssi is
        // chosen, cached in mCache and saved as the preferred address for the next scan.
        if (preConnectedDevice == null) {
            LogUtil.debug(TAG + " There is no previous connected device in the result list"
                + " => connect a new once which has the strongest rssi!");
            final ScanResult strongestRssiResult = BleUtils.getMaxRssi(results);
            deviceToConnect = strongestRssiResult;
            // mCache is updated only on this branch. Reconnecting to the previous device leaves
            // the cache as it was.
            mCache.saveDeviceInfo(strongestRssiResult);
            // CACHE THE ADDRESS OF THE DEVICE TO PREFERENCE
            PreferenceUtils.writeString(
                mContext,
                PreferenceUtils.KEY_LAST_CONNECTED_DEVICE,
                strongestRssiResult.getDevice().getAddress()
            );

        } else {
            LogUtil.debug(TAG
                + " There is info of previous connected device in results"
                + " => Connect it as highest priority! Previous address: "
                + preConnectedDeviceAddress
            );
        }

        return deviceToConnect.getDevice().getAddress();
    }
}
