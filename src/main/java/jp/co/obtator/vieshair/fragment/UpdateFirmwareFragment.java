/*
 * Full-screen dialog for updating the device firmware. onCreate reads an optional VersionInfo from
 * the arguments and builds a presenter that receives this fragment as its view. initView then asks
 * that presenter to format the version text. The setVersionInfo, showViewWhen*, progress and
 * hideBtnDone methods switch the texts, the Done button and the progress area. Done presses and
 * the FWUp/FWArea responses relayed by SettingFragment all go to the presenter. Dismissing the
 * dialog shows the main activity's tab bar again.
 */
package jp.co.obtator.vieshair.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.activity.MainActivity;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.mvpview.UpdateFirmwareMVPView;
import jp.co.obtator.vieshair.presenter.UpdateFirmwarePresenter;
import jp.co.obtator.vieshair.presenter.UpdateFirmwarePresenterImp;
import jp.co.obtator.vieshair.util.Utils;

public class UpdateFirmwareFragment extends DialogFragment implements UpdateFirmwareMVPView, View.OnClickListener {
    /**
     * Argument key under which SettingFragment passes the serialized VersionInfo.
     */
    public static final String KEY_VERSION_INFO = "KEY_VERSION_INFO";
    private UpdateFirmwarePresenter mUpdateFirmwarePresenter;
    private LinearLayout mProgressLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressTv, mVersionInfoTv, mUpdateInfoTv;
    private Button mDoneBtn, mBackBtn;
    private VersionInfo mVersionInfoModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set before the dialog is created, which is why it is set here
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVersionInfoModel = (VersionInfo) bundle.getSerializable(KEY_VERSION_INFO);
        }
        // The presenter is built here, before onCreateView, because initView calls it immediately.
        mUpdateFirmwarePresenter = new UpdateFirmwarePresenterImp(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_firmware, null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog can return null when this fragment is not shown as a dialog. Otherwise the
            // flag lets the window draw under a translucent status bar.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initView(View view) {
        mVersionInfoTv = Utils.findViewById(view, R.id.fragment_update_firmware_version_tv);
        mUpdateInfoTv = Utils.findViewById(view, R.id.fragment_update_update_message_tv);
        mBackBtn = Utils.findViewById(view, R.id.fragment_update_firmware_back_btn);
        mDoneBtn = Utils.findViewById(view, R.id.fragment_update_firmware_done_btn);
        mProgressLayout = Utils.findViewById(view, R.id.fragment_update_firmware_progress_rl);
        mProgressBar = Utils.findViewById(view, R.id.fragment_update_firmware_progress_pb);
        mProgressTv = Utils.findViewById(view, R.id.fragment_update_firmware_progress_tv);
        mUpdateFirmwarePresenter.setVersionInfoText(mVersionInfoModel);
        mBackBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
    }

    @Override
    public void setVersionInfo(String versionInfo) {
        // Locale.US keeps the number formatting fixed regardless of the device language.
        String version = String.format(Locale.US, getString(R.string.setting_firmware_version), versionInfo);
        mVersionInfoTv.setText(version);
        mVersionInfoTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showViewWhenConnect() {
        // These callbacks can arrive after the fragment is detached, when getString would throw
        // IllegalStateException. Each of them therefore does nothing unless the fragment is added.
        if (isAdded()) {
            mVersionInfoTv.setText(getString(R.string.setting_firmware_please_update));
            mUpdateInfoTv.setVisibility(View.INVISIBLE);
            mDoneBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showViewWhenDisconnect() {
        if (isAdded()) {
            mVersionInfoTv.setText(getString(R.string.setting_firmware_please_connect));
            mUpdateInfoTv.setVisibility(View.INVISIBLE);
            mDoneBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showViewWhenUpdateComplete() {
        if (isAdded()) {
            mVersionInfoTv.setText(getString(R.string.setting_firmware_update_complete));
            mUpdateInfoTv.setVisibility(View.INVISIBLE);
            mDoneBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showViewWhenUpdateNotNeed() {
        if (isAdded()) {
            mUpdateInfoTv.setText(getString(R.string.setting_firmware_update_not_need));
            mUpdateInfoTv.setVisibility(View.VISIBLE);
            mDoneBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showViewWhenUpdateAvailable(String updateVersion) {
        if (isAdded()) {
            String version = String.format(Locale.US, getString(R.string.setting_firmware_update_version), updateVersion);
            mUpdateInfoTv.setText(version);
            mUpdateInfoTv.setVisibility(View.VISIBLE);
            mDoneBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBtnDone() {
        if (isAdded()) {
            mDoneBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showProgressView() {
        if (isAdded()) {
            mProgressLayout.setVisibility(View.VISIBLE);
            // Clears the previous percentage so a stale value is not shown before the first
            // setProgress call.
            mProgressTv.setText("");
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressView() {
        if (isAdded()) {
            mProgressLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setProgress(int progress) {
        if (isAdded()) {
            // progress counts tenths: 537 gives a bar value of 53 (integer division) and passes
            // 53.7 to the percent format string.
            mProgressBar.setProgress(progress / 10);
            mProgressTv.setText(String.format(Locale.US, getString(R.string.setting_firmware_percent), (progress / 10.0)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // The click is handled only when Utils.startClickView(view) returns true. Holding the
            // view's lock serialises that check for the same view.
            synchronized (view) {
                if (Utils.startClickView(view)) {
                    onClickWithDelay(view);
                }
            }
        }
    }

    private void onClickWithDelay(View view) {
        switch (view.getId()) {
            case R.id.fragment_update_firmware_back_btn:
                // dismissAllowingStateLoss lets Back close the dialog even after the activity has
                // saved its state.
                dismissAllowingStateLoss();
                break;
            case R.id.fragment_update_firmware_done_btn:
                mUpdateFirmwarePresenter.onDonePress();
                break;
        }

    }

    /**
     * FWUp送信処理
     */
    @Override
    public void notifyFWUpSend(FwUpSend fwUpSend) {
        mUpdateFirmwarePresenter.getUpdateFWData(fwUpSend);
    }

    /**
     * FWArea受信処理
     */
    @Override
    public void notifyFwAreaSet(FwAreaSet fwAreaSet) {
        mUpdateFirmwarePresenter.getFwAreaSet(fwAreaSet);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss can run after the fragment is detached, when getActivity returns null.
        // Otherwise the host is assumed to be a MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showTabViewLayout();
        }
    }
}
