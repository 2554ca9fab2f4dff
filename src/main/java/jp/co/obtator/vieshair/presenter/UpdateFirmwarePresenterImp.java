/*
 * Drives the firmware update screen. It shows the device's version, starts an update when the
 * model reports one is due, and relays update steps between the model, the view and BleApi.
 * Outgoing BLE requests (the update request, area info and data blocks) all go through BleApi with
 * one shared BLEWriteData, whose write callback is this presenter. Incoming update responses are
 * handed to the model, and connection, progress and completion events become view changes.
 */
package jp.co.obtator.vieshair.presenter;

import android.app.Activity;
import android.os.Handler;

import jp.co.obtator.vieshair.activity.MainActivity;
import jp.co.obtator.vieshair.ble.api.BleApi;
import jp.co.obtator.vieshair.ble.api.BleApiImpl;
import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.mvpmodel.UpdateFirmwareMVPModel;
import jp.co.obtator.vieshair.mvpmodel.UpdateFirmwareMVPModelImp;
import jp.co.obtator.vieshair.mvpview.UpdateFirmwareMVPView;
import jp.co.obtator.vieshair.util.Constants;
import jp.co.obtator.vieshair.util.LogUtil;

public class UpdateFirmwarePresenterImp implements UpdateFirmwarePresenter, WriteDataCallback {
    /**
     * Milliseconds waited after sending the update request before the main presenter scans again.
     */
    private static final long DELAY_RETRY_SCAN = 5000;

    private Activity mActivity;
    private UpdateFirmwareMVPView mUpdateFirmwareMVPView;
    private UpdateFirmwareMVPModel mUpdateFirmwareMVPModel;
    private BleApi mBleApi;
    private BLEWriteData mFWWriteData;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the presenter.
     */
    private Handler mHandler = new Handler();

    public UpdateFirmwarePresenterImp(Activity activity, UpdateFirmwareMVPView updateFirmwareMVPView) {
        mActivity = activity;
        mUpdateFirmwareMVPView = updateFirmwareMVPView;
        // The model is given this presenter, and the model's update state decides what onDonePress
        // does.
        mUpdateFirmwareMVPModel = new UpdateFirmwareMVPModelImp(mActivity, this);
        mBleApi = new BleApiImpl();
        mFWWriteData = new BLEWriteData();
        // Write results for every request sent with mFWWriteData arrive at this presenter's
        // onSuccess and onError.
        mFWWriteData.writeDataCallback = this;
    }

    @Override
    public void setVersionInfoText(VersionInfo info) {
        if (info == null) {
            LogUtil.info("versionInfo = null. There is nothing to set!");
        } else {
            int major = info.mMajor;
            int minor = info.mMinor;
            int revision = info.mRevision;
            // Joins the three numbers with dots, so major 1, minor 2 and revision 3 show "1.2.3".
            // A null info changes neither the view nor the model.
            mUpdateFirmwareMVPView.setVersionInfo(major + Constants.SYMBOL_DOT + minor + Constants.SYMBOL_DOT + revision);

            mUpdateFirmwareMVPModel.setVersionInfo(info);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onDonePress() {
        boolean isUpdateVersion = mUpdateFirmwareMVPModel.isUpdateVersion();
        if (isUpdateVersion) {
            // Precondition: the activity passed to the constructor must be a MainActivity, or this
            // cast throws ClassCastException. If there is no main presenter, nothing happens and
            // nothing is logged.
            final MainPresenter mainPresenter = ((MainActivity) mActivity).getMainPresenter();

            if (mainPresenter != null) {
                // The update flag is set on the main presenter before the request goes out, and
                // the delayed scan below also runs through that presenter.
                mainPresenter.setIsUpdateFw(true);
                mUpdateFirmwareMVPView.showProgressView();
                mUpdateFirmwareMVPView.hideBtnDone();
                mUpdateFirmwareMVPModel.loadUpdateFile();
                mBleApi.fwUpReq(mFWWriteData);

                // Scan for the device again after a delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainPresenter.scan();
                    }
                }, DELAY_RETRY_SCAN);
            }
        } else {
            LogUtil.info("No need to update version! Stop executing!");
        }
    }

    @Override
    public void getUpdateFWData(FwUpSend fwUpSend) {
        mUpdateFirmwareMVPModel.getUpdateFWData(fwUpSend);
    }

    @Override
    public void getFwAreaSet(FwAreaSet result) {
        mUpdateFirmwareMVPModel.getUpdateAreaInfo(result);
    }

    @Override
    public void setUpdateProgress(int progress) {
        mUpdateFirmwareMVPView.setProgress(progress);
    }

    @Override
    public void sendAreaInfo(byte areaType, byte areaStartU, byte areaStartL) {
        mBleApi.fwUpAreaInfo(areaType, areaStartU, areaStartL, mFWWriteData);
    }

    @Override
    public void sendFwUpDataReceive(int size, byte[] fwData) {
        mBleApi.fwUpDataReceive(size, fwData, mFWWriteData);
    }

    @Override
    public void onConnect() {
        mUpdateFirmwareMVPView.showViewWhenConnect();
    }

    @Override
    public void onDisconnect() {
        mUpdateFirmwareMVPView.showViewWhenDisconnect();
    }

    @Override
    public void updateFinish() {
        mUpdateFirmwareMVPView.showViewWhenUpdateComplete();
    }

    @Override
    public void updateNotNeed() {
        mUpdateFirmwareMVPView.showViewWhenUpdateNotNeed();
    }

    @Override
    public void updateAvailable(String version) {
        mUpdateFirmwareMVPView.showViewWhenUpdateAvailable(version);
    }
}
