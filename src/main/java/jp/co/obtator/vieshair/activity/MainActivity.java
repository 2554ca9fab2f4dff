/*
 * Hosts four tab pages in a ViewPager that moves in step with a TabHost, and acts as the view for
 * a presenter. initView builds the pager and tabs first, then creates the presenter and starts a
 * scan. The presenter calls back the display, notify and update methods, and each one forwards its
 * data to the matching fragment held by the adapter. Scan errors pass through a Handler so the
 * retry dialog is built on the main thread. A back press goes to the visible fragment first; if it
 * is not consumed, the presenter disconnects and the activity closes.
 */
package jp.co.obtator.vieshair.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.adapter.TabPagerAdapter;
import jp.co.obtator.vieshair.animator.AppTextAnimator;
import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.LedColorSetting;
import jp.co.obtator.vieshair.ble.define.data.VersionInfo;
import jp.co.obtator.vieshair.ble.response.FwAreaSet;
import jp.co.obtator.vieshair.ble.response.FwUpSend;
import jp.co.obtator.vieshair.fragment.BaseFragment;
import jp.co.obtator.vieshair.mvpview.MainMVPView;
import jp.co.obtator.vieshair.presenter.MainPresenter;
import jp.co.obtator.vieshair.presenter.MainPresenterImpl;
import jp.co.obtator.vieshair.router.MainRouter;
import jp.co.obtator.vieshair.util.LogUtil;
import jp.co.obtator.vieshair.util.Utils;
import jp.co.obtator.vieshair.view.AppNameView;
import jp.co.obtator.vieshair.view.MyTabFactory;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, MainMVPView {
    private static final String TAG = "[MainActivity]";
    /**
     * Codes for messages sent to mHandler; handleMessage acts only on SHOW_SCAN_ERROR_MSG, and any
     * other code passes through the switch with no effect.
     */
    interface HandlerMessage {
        int start = 1,
                SHOW_SCAN_ERROR_MSG = 2;
    }

    private ViewPager mViewPager;
    private TabHost mTabHost;
    private TabPagerAdapter mTabAdapter;
    private MainPresenter mPresenter;
    private AppNameView mAppNameTv;
    private RelativeLayout mTabViewLayout;

    /**
     * Constructed with the activity on the main thread and given no looper, so it binds to the
     * main looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerMessage.SHOW_SCAN_ERROR_MSG:
                    // The message can be handled after finish() has been called, and building a
                    // dialog on a closing activity would fail, so the request is only logged.
                    if (isFinishing()) {
                        LogUtil.info(TAG + " Request to show Scan error dialog but the Activity is finished = > not show!");
                        break;
                    }
                    showErrorDialog();
                    break;
            }
        }
    };

    /**
     * Passed to the presenter so it can close this screen without holding the activity directly;
     * closeScreen simply calls finish().
     */
    private MainRouter mRouter = new MainRouter() {
        @Override
        public void closeScreen() {
            finish();
        }

    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);

        mViewPager = Utils.findViewById(this, R.id.top_view_pager);
        mTabHost = Utils.findViewById(this, android.R.id.tabhost);
        mAppNameTv = Utils.findViewById(this, R.id.activity_main_app_name_tv);
        mTabViewLayout = Utils.findViewById(this, R.id.activity_main_tab_view_layout);
        // The adapter is set before the presenter is created, because every display and update
        // callback goes through mTabAdapter and would fail if it were still null.
        setViewPagerAdapter();

        initTab();

        mPresenter = new MainPresenterImpl(this, this, mRouter);
        mPresenter.scan();
        mPresenter.setAnimationForAppNameView();
    }

    private void setViewPagerAdapter() {
        mTabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTabAdapter);

        mViewPager.addOnPageChangeListener(this);

        // The four pages are at most three positions apart, so a limit of 4 keeps every page
        // alive. Fragments on hidden tabs therefore stay attached and can still take updates.
        mViewPager.setOffscreenPageLimit(4);
    }

    private void initTab() {
        mTabHost.setup();

        // Tabs get their index from the order they are added here. onTabChanged and onPageSelected
        // use that index directly as the pager position, so this order must match the adapter's
        // position constants.
        createTabSpec(getString(R.string.tab_led_color), R.drawable.tab_led_color_selected);
        createTabSpec(getString(R.string.tab_eq_setting), R.drawable.tab_eq_setting_selected);
        createTabSpec(getString(R.string.tab_pairing), R.drawable.tab_pairing_selected);
        createTabSpec(getString(R.string.tab_setting), R.drawable.tab_setting_selected);

        mTabHost.setOnTabChangedListener(this);
    }

    private void createTabSpec(String tabName, int tabIdRes) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabName);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_tab, null);

        ImageView tabIconView = view.findViewById(R.id.tab_icon);
        tabIconView.setImageDrawable(getResources().getDrawable(tabIdRes));

        tabSpec.setIndicator(view);
        // TabHost requires content for each spec, but the page the user actually sees comes from
        // the ViewPager.
        tabSpec.setContent(new MyTabFactory(this));

        mTabHost.addTab(tabSpec);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-Scan device
        mPresenter.scanDeviceWhenResume();
    }

    /**
     * When TabHost change selected index, the ViewPager will also change position.
     *
     * @param tabId unused.
     */
    @Override
    public void onTabChanged(String tabId) {
        // This does not loop: setCurrentItem fires onPageSelected, which calls setCurrentTab with
        // the same index, and TabHost ignores a tab that is already current.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * When the ViewPager selected another page, the TabHost follows it and the UI of the page is updated.
     */
    @Override
    public void onPageSelected(int position) {
        // getCurrentItem() equals position here, so the tab bar moves to the page that was just
        // selected, whether it was swiped or tapped.
        mTabHost.setCurrentTab(mViewPager.getCurrentItem());

        // Lets the presenter refresh the newly selected page, for example by calling the matching
        // update…UI method below.
        mPresenter.updateUIWhenTabChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void displayLEDColor(LedColorSetting ledColorSetting) {
        // The adapter's getters return the fragment instances the pager actually attached, so data
        // sent here reaches the page on screen.
        mTabAdapter.getLEDColorFragment().displayColorSetting(ledColorSetting);
    }

    @Override
    public void displayEQSetting(EQSettingData eqSettingData, boolean isInfoSet) {
        mTabAdapter.getEQSettingFragment().displayEQSettingValues(eqSettingData, isInfoSet);
    }

    @Override
    public void displayPairingStatus(String message, boolean isComplete) {
        mTabAdapter.getPairingFragment().displayPairingStatus(message,isComplete);
    }

    @Override
    public void displaySetting(VersionInfo versionInfo) {
        mTabAdapter.getSettingFragment().displaySetting(versionInfo);
    }

    @Override
    public void notifyFWUpSend(FwUpSend fwUpSend) {
        mTabAdapter.getSettingFragment().notifyFWUpSend(fwUpSend);
    }

    @Override
    public void notifyFWAreaSet(FwAreaSet fwAreaSet) {
        mTabAdapter.getSettingFragment().notifyFWAreaSet(fwAreaSet);
    }

    @Override
    public void updateLEDColorUI() {
        mTabAdapter.getLEDColorFragment().updateUI();
    }

    @Override
    public void updateEQSettingUI() {
        mTabAdapter.getEQSettingFragment().updateUI();
    }

    @Override
    public void updatePairingUI() {
        mTabAdapter.getPairingFragment().updateUI();
    }

    @Override
    public void updateSettingUI() {
        mTabAdapter.getSettingFragment().updateUI();
    }

    @Override
    public void showErrorMessage(String message) {
        // Posts a message instead of showing the dialog directly. The dialog is then built on the
        // main thread, and only if the activity is not finishing by then. It always shows the
        // fixed error_dialog text.
        mHandler.sendEmptyMessage(HandlerMessage.SHOW_SCAN_ERROR_MSG);
    }

    @Override
    public void onBackPressed() {
        int currentViewPos = mViewPager.getCurrentItem();
        // getItem returns the adapter's stored instance for this position, which is the fragment
        // currently shown, or null for a position outside the four tabs.
        BaseFragment currentViewedFrag = mTabAdapter.getItem(currentViewPos);

        boolean handleBackKey = false;
        if (currentViewedFrag != null) {
            // onBackPress returns true when the fragment has used the key itself, for example to
            // leave an inner view.
            handleBackKey = currentViewedFrag.onBackPress();
        }

        if (! handleBackKey) {
            // The presenter disconnects only when no fragment consumes the key; it runs before
            // super.onBackPressed() closes the activity.
            mPresenter.disconnect();
            super.onBackPressed();
        } else {
            LogUtil.info("Current fragment: " + currentViewedFrag.getClass().getName() + " handles Back key!");
        }
    }

    @Override
    public void displayAnimationForAppName() {
        // The animation waits until the app-name view has been measured, because its width and
        // height are zero before layout.
        Utils.waitForMeasure(mAppNameTv, new Utils.OnMeasuredCallback() {
            @Override
            public void onMeasured(View view, int width, int height) {
                AppTextAnimator animator = new AppTextAnimator(MainActivity.this);
                animator.animate(mAppNameTv);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The presenter matches requestCode against its own Bluetooth-enable request and decides
        // from resultCode whether to continue.
        mPresenter.checkBluetoothEnableAccept(requestCode,resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The presenter matches requestCode against its location-permission request and reads
        // grantResults to decide whether scanning can go on.
        mPresenter.checkLocationPermissionAccept(requestCode,grantResults);
    }

    private void showErrorDialog() {
        AlertDialog tryToScanAgainConfirmDialog = new AlertDialog.Builder(MainActivity.this).create();
        tryToScanAgainConfirmDialog.setMessage(getString(R.string.error_dialog));
        // The dialog cannot be cancelled, so the only way out is OK, which dismisses it and starts
        // a new scan.
        tryToScanAgainConfirmDialog.setCancelable(false);
        tryToScanAgainConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Scan again
                        mPresenter.scan();

                        dialog.dismiss();
                    }
                });
        tryToScanAgainConfirmDialog.show();
    }

    /**
     * Public so code that holds this activity can show or hide the tab bar area.
     */
    public void showTabViewLayout() {
        mTabViewLayout.setVisibility(View.VISIBLE);
    }

    public void hideTabViewLayout() {
        mTabViewLayout.setVisibility(View.GONE);
    }

    /**
     * Returns null if called before initView has created the presenter.
     */
    public MainPresenter getMainPresenter() {
        return mPresenter;
    }
}
