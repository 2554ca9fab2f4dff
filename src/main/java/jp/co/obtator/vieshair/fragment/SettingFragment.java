/*
 * Settings screen whose root layout is a custom SettingView. The fragment hands that view its
 * presenter and sends back presses to it. Version info from displaySetting is only stored;
 * showUpdateFirmwareView later passes it to a new UpdateFirmwareFragment dialog and hides the main
 * tab bar. FWUp and FWArea responses are relayed to that dialog once one has been created.
 */
package jp.co.obtator.vieshair.fragment;

import android.os.Bundle;
import android.view.View;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.activity.MainActivity;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.mvpview.SettingMVPView;
import jp.co.obtator.vieshair.presenter.SettingPresenter;
import jp.co.obtator.vieshair.presenter.SettingPresenterImpl;
import jp.co.obtator.vieshair.router.SettingRouter;
import jp.co.obtator.vieshair.view.SettingView;

/**
 * 設定画面
 */
public class SettingFragment extends BaseFragment implements SettingMVPView, SettingRouter {
    private SettingView mSettingView;
    private SettingPresenter mPresenter;
    private UpdateFirmwareFragment mUpdateFirmwareFragment;
    private VersionInfo mVersionInfo;

    @Override
    protected void initView(View view) {
        // The layout's root element must itself be a SettingView, or this cast throws
        // ClassCastException.
        mSettingView = (SettingView) view;
        mPresenter = new SettingPresenterImpl(getActivity(), this, this);
        mSettingView.setPresenter(mPresenter);
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public boolean onBackPress() {
        return mSettingView.onBackPress();
    }

    @Override
    public void updateUI() {
        // updateUI may be called before initView has run, when mSettingView is still null, so the
        // reset is skipped in that case.
        if (mSettingView != null) {
            mSettingView.reset();
        }
    }

    @Override
    public void showUpdateFirmwareView() {
        // Each call creates a new dialog and replaces the reference that the two notify methods
        // forward to.
        mUpdateFirmwareFragment = new UpdateFirmwareFragment();
        // Without version info the dialog gets no arguments, and its mVersionInfoModel stays null.
        if(mVersionInfo != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable(UpdateFirmwareFragment.KEY_VERSION_INFO, mVersionInfo);
            mUpdateFirmwareFragment.setArguments(bundle);
        }

        mUpdateFirmwareFragment.show(getFragmentManager(), null);

        ((MainActivity) mActivity).hideTabViewLayout();
    }

    @Override
    public void displaySetting(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;

    }


    @Override
    public void notifyFWUpSend(FwUpSend fwUpSend) {
        // Null only until showUpdateFirmwareView first runs. Before then, the response is dropped.
        if(mUpdateFirmwareFragment!= null){
            mUpdateFirmwareFragment.notifyFWUpSend(fwUpSend);
        }
    }

    @Override
    public void notifyFWAreaSet(FwAreaSet fwAreaSet) {
        if (mUpdateFirmwareFragment != null) {
            mUpdateFirmwareFragment.notifyFwAreaSet(fwAreaSet);
        }
    }

}
