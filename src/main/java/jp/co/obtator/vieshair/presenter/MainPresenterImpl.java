/*
 * Runs the BLE connection for the main screen and spreads the device's reported status across the
 * view. scan() subscribes to BleManager's scan stream and connects to each reported address,
 * registering this presenter as the response callback that BleManager then drives with connection,
 * discovery, info and firmware events. Notifications are set up once both the connected state and
 * service discovery have been reported, in either order, and an info request follows unless a
 * firmware update is flagged. Each valid info status is split into LED, EQ, pairing and version
 * updates. Scan errors become Bluetooth, permission or location prompts whose results come back
 * through checkBluetoothEnableAccept and checkLocationPermissionAccept.
 */
package jp.co.obtator.vieshair.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import jp.co.obtator.vieshair.BleApplication;
import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.api.BleApi;
import jp.co.obtator.vieshair.ble.api.BleApiImpl;
import jp.co.obtator.vieshair.ble.callback.ResponseUICallback;
import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;
import jp.co.obtator.vieshair.ble.define.ConnectState;
import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.Freq;
import jp.co.obtator.vieshair.ble.define.data.Gain;
import jp.co.obtator.vieshair.ble.define.data.LEDColor;
import jp.co.obtator.vieshair.ble.define.data.Pairing;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.exception.BleScanException;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.ble.repository.BleManager;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.ble.response.InfoStatus;
import jp.co.obtator.vieshair.mvpview.MainMVPView;
import jp.co.obtator.vieshair.router.MainRouter;
import jp.co.obtator.vieshair.util.Constants;
import jp.co.obtator.vieshair.util.LogUtil;
import jp.co.obtator.vieshair.util.PreferenceUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainPresenterImpl implements MainPresenter, ResponseUICallback {

    private static final String TAG = "[MainPresenterImpl] ";
    private MainRouter mRouter;
    private MainMVPView mMVPView;
    private Context mContext;
    private BleApi mBleApi;
    private BleManager mBleManager;
    /**
     * scan() is skipped only in the connected state, so a scan can still start while a connection
     * is in progress.
     */
    private ConnectState mConnectState = ConnectState.STATE_DISCONNECTED;
    /**
     * Set by onServiceDiscover and cleared by onDeviceDisconnect; together with mConnectState it
     * decides when notifications are set up.
     */
    private boolean mIsServiceDiscover = false;
    /**
     * Set true when a scan starts and set false only in requestLocationEnable;
     * scanDeviceWhenResume starts a scan only while it is false.
     */
    private boolean mIsScanning = false;
    /**
     * True from the moment this presenter sends an info request until the next valid info status
     * has been processed; its value travels to the view with the EQ display.
     */
    private boolean mIsInfoSet = false;
    /**
     * When true, the next notification setup skips the info request; that setup then resets it to
     * false.
     */
    private boolean mIsUpdateFW = false;
    /**
     * Gates showErrorDialog. setIsUpdateFw clears it, and onDeviceDisconnect sets it back to true
     * after its own dialog attempt, so one disconnect passes without a dialog.
     */
    private boolean mIsShowErrorDialog = true;

    public MainPresenterImpl(Context context, MainMVPView mainMVPView, MainRouter router) {
        mContext = context;
        mBleManager = BleApplication.getBleManager();
        mMVPView = mainMVPView;
        mRouter = router;
        mBleApi = new BleApiImpl();
    }

    @Override
    public void scan() {
        // Both subscribeOn and observeOn use the main thread, so connect and handleError run there
        // and can touch the view and start activities.
        if (mConnectState != ConnectState.STATE_CONNECTED) {
            mIsScanning = true;
            mBleManager.scanDevice()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String macAddress) {
                            LogUtil.debug("Device address: " + macAddress);
                            // connect runs for every address the scan stream emits.
                            connect(macAddress);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Only BleScanException gets a response; other throwables reach no
                            // further handling here.
                            if (throwable instanceof BleScanException) {
                                handleError((BleScanException) throwable);
                            }
                        }
                    });
        }
    }

    @Override
    public void disconnect() {
        LogUtil.info(TAG + "disconnect");
        mBleManager.disconnectDevice();
    }

    /**
     * The response callback is registered before connectDevice so state events from this
     * connection reach this presenter. A true result only means the attempt has started; the real
     * outcome arrives later through onDeviceConnected or onDeviceDisconnect. A false result shows
     * the error dialog, if mIsShowErrorDialog allows it.
     */
    private void connect(String macAddress) {
        LogUtil.debug("Start connect...");
        mBleManager.setResponseCallback(this);
        boolean connectResult = mBleManager.connectDevice(macAddress);
        if (connectResult) {
            LogUtil.debug("connectResult: true. Wait for connect state...");
        } else {
            showErrorDialog();
        }
    }

    private void handleError(BleScanException bleScanException) {
        // Reasons 1 and 2 both ask for Bluetooth to be enabled, 3 requests location permission, 4
        // points the user to location settings, and 5 or any other value shows the error dialog.
        switch (bleScanException.getReason()) {
            case 1:
                requestBluetoothEnable();
                LogUtil.error("handleBleScanException: Enable bluetooth and try again");
                break;
            case 2:
                requestBluetoothEnable();
                LogUtil.error("handleBleScanException: Bluetooth is not available");
                break;
            case 3:
                requestLocationPermission();
                LogUtil.error("handleBleScanException: On Android 6.0 location permission is required. Implement Runtime Permissions");
                break;
            case 4:
                requestLocationEnable();
                LogUtil.error("handleBleScanException: Location services needs to be enabled on Android 6.0");
                break;
            case 5:
                showErrorDialog();
                LogUtil.error("handleBleScanException: Scan timeout...It seems there is no device around here.");
                break;
            default:
                showErrorDialog();
                LogUtil.error("handleBleScanException: Unable to start scanning");
                break;
        }
    }

    @Override
    public void onInfoStatusCallBack(InfoStatus response) {
        // Invalid statuses are ignored entirely, so the view keeps its previous values and
        // mIsInfoSet stays as it was.
        if (response.isValidData()) {
            sendLEDColorResponse(response);
            // sendEQSettingResponse reads mIsInfoSet before it is reset below, so the EQ view
            // receives true only for the first valid status after this presenter's own info
            // request.
            sendEQSettingResponse(response);
            sendPairingResponse(response);
            sendSettingResponse(response);
            mIsInfoSet = false;
        }
    }

    private void sendLEDColorResponse(InfoStatus response) {
        byte ledColor = response.getLEDColor();
        // The raw colour byte is mapped to a colour through LEDColor before it reaches the view.
        mMVPView.displayLEDColor(LEDColor.getColorByValue(ledColor));
    }

    private void sendEQSettingResponse(InfoStatus response) {
        EQSettingData eqSettingData = new EQSettingData();
        // Raw band bytes are converted through Freq and Gain into the int values EQSettingData
        // holds, the same form the EQ presets store.
        eqSettingData.mFreq1 = Freq.getFreqByValue(response.getFreq1());
        eqSettingData.mFreq2 = Freq.getFreqByValue(response.getFreq2());
        eqSettingData.mFreq3 = Freq.getFreqByValue(response.getFreq3());

        eqSettingData.mGain1 = Gain.getGainByValue(response.getGain1());
        eqSettingData.mGain2 = Gain.getGainByValue(response.getGain2());
        eqSettingData.mGain3 = Gain.getGainByValue(response.getGain3());

        mMVPView.displayEQSetting(eqSettingData, mIsInfoSet);
    }

    private void sendPairingResponse(InfoStatus response) {
        byte responseMode = response.getMode();
        byte responseTxParingState = response.getTxPairingState();
        byte responseRxParingState = response.getRxPairingState();
        // Each raw byte is normalised through its enum lookup and back to that enum's value before
        // the status is chosen.
        byte mode = Pairing.Mode.getModeBy(responseMode).value;
        byte txPairingState = Pairing.TxParingState.getTxPairingStateBy(responseTxParingState).value;
        byte rxPairingState = Pairing.RxParingState.getRxPairingStateBy(responseRxParingState).value;
        Pairing.Status status;
        // The mode decides which state counts: for an rx mode the rx pairing state is used,
        // otherwise the tx pairing state. The chosen status supplies both the text resource and
        // the completion flag.
        if (Pairing.Status.isRxStatus(mode)) {
            status = Pairing.Status.getStatusBy(mode, rxPairingState);
        } else {
            status = Pairing.Status.getStatusBy(mode, txPairingState);
        }
        mMVPView.displayPairingStatus(mContext.getString(status.textResourceId), status.isComplete);
    }

    private void sendSettingResponse(InfoStatus response) {
        VersionInfo versionInfo = new VersionInfo();
        // Major, minor and revision are copied into a fresh VersionInfo for the settings view.
        versionInfo.mMajor = response.getMajor();
        versionInfo.mMinor = response.getMinor();
        versionInfo.mRevision = response.getRevision();
        mMVPView.displaySetting(versionInfo);
    }

    /**
     * Called from both onDeviceConnected and onServiceDiscover, and it acts only once both
     * conditions hold, so the order in which the two events arrive does not matter.
     */
    private void checkToSetupNotification() {
        if (mConnectState == ConnectState.STATE_CONNECTED && mIsServiceDiscover) {
            LogUtil.debug("Device is changed from [connecting] to [connected]! Start setup notification");
            // setupNotification is called before infoGet, so the response to the info request can
            // come back through the notification path.
            mBleManager.setupNotification();
            if (!mIsUpdateFW) {
                BLEWriteData bleWriteData = new BLEWriteData();
                bleWriteData.writeDataCallback = new WriteDataCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                };
                mBleApi.infoGet(bleWriteData);
                // The flag is set right after sending the request so the next valid info status is
                // marked as the answer to it.
                mIsInfoSet = true;
            }
            // Reset on every setup, so a firmware-update flag suppresses only one info request.
            mIsUpdateFW = false;
        }
    }

    private void requestBluetoothEnable() {
        // mContext must be an Activity here or the cast throws. The user's answer comes back
        // through checkBluetoothEnableAccept with REQUEST_ENABLE_BT.
        Activity activity = (Activity) mContext;
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableIntent, Constants.REQUEST_ENABLE_BT);
    }

    private void requestLocationEnable() {
        // Clearing mIsScanning lets a later scanDeviceWhenResume call start a new scan.
        mIsScanning = false;
        AlertDialog.Builder locationAlert = new AlertDialog.Builder(mContext);
        locationAlert.setMessage(mContext.getString(R.string.location_required_message));
        locationAlert.setPositiveButton(mContext.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = (Activity) mContext;
                        Intent enableIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(enableIntent);
                        dialog.dismiss();
                    }
                });
        locationAlert.show();
    }

    private void requestLocationPermission() {
        // The grant result comes back through checkLocationPermissionAccept with
        // REQUEST_PERMISSION_LOCATION.
        Activity activity = (Activity) mContext;
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                Constants.REQUEST_PERMISSION_LOCATION);
    }

    @Override
    public void onDeviceConnected() {
        LogUtil.info("Device is connected.");
        // The state is set before checkToSetupNotification so that check sees the connected state.
        mConnectState = ConnectState.STATE_CONNECTED;
        checkToSetupNotification();

        VersionInfo versionInfo = new VersionInfo();
        // A VersionInfo set to 0 is pushed to the settings view as soon as the link is up, before
        // any info status has arrived.
        versionInfo.setVersionNumber(0);
        mMVPView.displaySetting(versionInfo);
    }

    @Override
    public void onDeviceDisconnect() {
        LogUtil.info("Device is disconnected.");
        // Both connection flags are cleared first, so after a reconnect notifications are set up
        // only once connected and discovery are reported again.
        mIsServiceDiscover = false;
        mConnectState = ConnectState.STATE_DISCONNECTED;
        // The dialog depends on the flag as it stands, which setIsUpdateFw may have cleared;
        // re-arming it afterwards limits that suppression to this one disconnect.
        showErrorDialog();
        disconnect();
        mIsShowErrorDialog = true;
        VersionInfo versionInfo = new VersionInfo();
        // A VersionInfo set to -100 is pushed to the settings view when the link drops.
        versionInfo.setVersionNumber(-100);
        mMVPView.displaySetting(versionInfo);
    }

    @Override
    public void onDeviceConnecting() {
        LogUtil.info("Device is connecting...");
        // Only the state changes here; scan() still proceeds while connecting.
        mConnectState = ConnectState.STATE_CONNECTING;
    }

    @Override
    public void onServiceDiscover() {
        LogUtil.info("Service is discovered.");
        mIsServiceDiscover = true;
        checkToSetupNotification();
    }

    @Override
    public void onFWUpSendCallBack(FwUpSend response) {
        mMVPView.notifyFWUpSend(response);
    }

    @Override
    public void onFWAreaSetCallBack(FwAreaSet response) {
        mMVPView.notifyFWAreaSet(response);
    }

    @Override
    public void setAnimationForAppNameView() {
        // The flag is written before the animation starts, so later calls find true and skip it;
        // with nothing stored the default false lets the first call through.
        if (!PreferenceUtils.getBoolean(mContext, PreferenceUtils.KEY_APP_TEXT_ANIMATION_FIRST_TIME, false)) {
            PreferenceUtils.writeBoolean(mContext, PreferenceUtils.KEY_APP_TEXT_ANIMATION_FIRST_TIME, true);
            mMVPView.displayAnimationForAppName();
        }
    }

    @Override
    public void updateUIWhenTabChanged(int tabPos) {
        // Positions outside the four tab constants leave the view unchanged.
        switch (tabPos) {
            case Constants.TAB_LED_COLOR_POS:
                mMVPView.updateLEDColorUI();
                break;
            case Constants.TAB_EQ_SETTING_POS:
                mMVPView.updateEQSettingUI();
                break;
            case Constants.TAB_PAIRING_POS:
                mMVPView.updatePairingUI();
                break;
            case Constants.TAB_SETTING_POS:
                mMVPView.updateSettingUI();
                break;
            default:
                break;
        }
    }

    private void showErrorDialog() {
        // Every error dialog request in this class passes through this check, so
        // mIsShowErrorDialog silences all of them at once.
        if (mIsShowErrorDialog) {
            mMVPView.showErrorMessage("");
        }
    }

    @Override
    public void checkBluetoothEnableAccept(int requestCode, int resultCode) {
        // Results carrying other request codes are ignored. If the user declines to enable
        // Bluetooth, the screen closes instead of scanning.
        if (requestCode == Constants.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // User enables Bluetooth from dialog. Start scanning device.
                scan();
            } else {
                mRouter.closeScreen();
            }
        }
    }

    @Override
    public void checkLocationPermissionAccept(int requestCode, int[] results) {
        if (requestCode == Constants.REQUEST_PERMISSION_LOCATION) {
            // An empty results array counts as a denial and closes the screen, and so does any
            // first result other than PERMISSION_GRANTED.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                // User grants location access permission. Start scanning device.
                scan();
            } else {
                mRouter.closeScreen();
            }
        }
    }

    @Override
    public void scanDeviceWhenResume() {
        // scan device unless a scan has already been started
        if (!mIsScanning) {
            scan();
        }
    }

    @Override
    public void setIsUpdateFw(boolean isUpdateFW) {
        // Also switches off the error dialog until the next disconnect re-arms it, so the link
        // drop during an update shows no error.
        this.mIsUpdateFW = isUpdateFW;
        mIsShowErrorDialog = false;
    }

}
