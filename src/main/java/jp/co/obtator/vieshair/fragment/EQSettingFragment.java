/*
 * Runs a three-band equalizer screen in which each band has a frequency button, which opens a
 * FreqListDialogFragment, and a vertical seek bar for its gain. Every frequency pick and every
 * gain callback builds an EQSettingData from the three selected Freq values and the three seek-bar
 * progress values, and sends it through the presenter's settingEQPreset. The view callbacks
 * displayEQSettingValues and updateUI refresh the preset name and, when asked, the band values.
 * Saving while one of the two default-named presets is shown first opens a preset list, and the
 * snapshot taken at save time waits in a field until a preset is chosen. A Handler sequences
 * background and save-button changes around that preset popup.
 */
package jp.co.obtator.vieshair.fragment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.activity.MainActivity;
import jp.co.obtator.vieshair.animator.EQSettingSaveBtnFadeInAnimator;
import jp.co.obtator.vieshair.animator.EQSettingSaveBtnFadeOutAnimator;
import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.Freq;
import jp.co.obtator.vieshair.ble.define.data.Preset;
import jp.co.obtator.vieshair.mvpview.EQSettingMVPView;
import jp.co.obtator.vieshair.presenter.EQSettingPresenter;
import jp.co.obtator.vieshair.presenter.EQSettingPresenterImpl;
import jp.co.obtator.vieshair.router.EQSettingRouter;
import jp.co.obtator.vieshair.util.AnimatorUtils;
import jp.co.obtator.vieshair.util.Constants;
import jp.co.obtator.vieshair.util.PreferenceUtils;
import jp.co.obtator.vieshair.util.Utils;
import jp.co.obtator.vieshair.view.PresetListSpinnerDialog;
import jp.co.obtator.vieshair.view.VerticalSeekBar;

public class EQSettingFragment extends BaseFragment implements EQSettingMVPView, EQSettingRouter,
        VerticalSeekBar.OnCustomSeekBarChangeListener {
    // Private constants --------------------------------------------------------------------------
    private static final long SAVE_BUTTON_SET_DELAY_TIME = 100L;

    /**
     * Milliseconds after the preset list opens before ERASE_UNDER_SPINNER_BG_MSG clears the layout
     * background.
     */
    private static final long BACKGROUND_SET_DELAY_TIME = 150L;

    /**
     * Message codes for mHandler; each one maps to one case in handleMessage.
     */
    private static final int ERASE_UNDER_SPINNER_BG_MSG = 1;

    private static final int RESET_UNDER_SPINNER_BG_MSG = 2;

    private static final int RESET_SAVE_BUTTON_MSG = 3;

    private static final String DEFAULT_PRESET_NAME = Preset.Preset0.defaultName;

    // Private variables --------------------------------------------------------------------------
    private boolean mIsFirstTime = true;

    /**
     * Set right after a frequency dialog is shown and cleared in that dialog's onDismiss callback,
     * so while one dialog is up, taps on any frequency button open no second one.
     */
    private boolean mIsFreqDialogShowing = false;

    /**
     * True from a save on a default-named preset until the preset list is dismissed. While it is
     * set, picking a preset stores mSaveEQSettingData under that preset instead of loading the
     * preset.
     */
    private boolean mIsSavePresetNone = false;

    private TextView mPresetNameTv;

    private Button mBtnFreq1;

    private Button mBtnFreq2;

    private Button mBtnFreq3;

    private VerticalSeekBar mBtnGain1;

    private VerticalSeekBar mBtnGain2;

    private VerticalSeekBar mBtnGain3;

    private ImageButton mBtnSave;

    private RelativeLayout mSettingLayout;

    /**
     * Selected frequency of each band. These stay null until initData or updateEQSettingValues
     * fills them, and initView uses that null to decide whether to load data. setCustomEQSetting
     * and doSaveEQSetting read their value, so they must be set before any gain, frequency or save
     * event.
     */
    private Freq mSelectedFreq1;

    private Freq mSelectedFreq2;

    private Freq mSelectedFreq3;

    private EQSettingPresenter mEQSettingPresenter;

    private String mPresetName;

    /**
     * Preference key of the current preset. The custom preset name is read under this key, and the
     * key is passed to the preset list dialogs.
     */
    private String mCurrentPresetKey;

    /**
     * Set only in updateUI, to every Preset value, and handed unchanged to both preset list
     * dialogs.
     */
    private Preset[] mListPreset;

    /**
     * Band values captured by doSaveEQSetting; doPresetSelected saves them when save mode picks
     * the target preset.
     */
    private EQSettingData mSaveEQSettingData;

    /**
     * A Handler made with no Looper argument posts to the Looper of the thread that creates the
     * fragment, so the view changes in handleMessage run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ERASE_UNDER_SPINNER_BG_MSG:
                    // erase BG
                    mSettingLayout.setBackground(null);
                    break;

                case RESET_UNDER_SPINNER_BG_MSG:
                    // reset
                    mSettingLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_50));
                    break;

                case RESET_SAVE_BUTTON_MSG:
                    // Runs SAVE_BUTTON_SET_DELAY_TIME after the preset list closes, bringing the
                    // button back with an animation.
                    fadeInSaveBtn();
                    break;

                default:
                    break;
            }
        }
    };

    // Override methods ---------------------------------------------------------------------------

    @Override
    protected void initView(View view) {
        mPresetNameTv = Utils.findViewById(view, R.id.eq_setting_freq_preset_name_item_tv);
        mBtnFreq1 = Utils.findViewById(view, R.id.eq_setting_freq_btn_freq1);
        mBtnFreq2 = Utils.findViewById(view, R.id.eq_setting_freq_btn_freq2);
        mBtnFreq3 = Utils.findViewById(view, R.id.eq_setting_freq_btn_freq3);
        mBtnGain1 = Utils.findViewById(view, R.id.eq_setting_freq_btn_gain1);
        mBtnGain2 = Utils.findViewById(view, R.id.eq_setting_freq_btn_gain2);
        mBtnGain3 = Utils.findViewById(view, R.id.eq_setting_freq_btn_gain3);
        mBtnSave = Utils.findViewById(view, R.id.eq_setting_btn_save);
        mSettingLayout = Utils.findViewById(view, R.id.eq_setting_relative_layout);

        // Data is only loaded while any band frequency is still unset. A view that is created
        // again keeps the frequencies picked earlier and shows them with the name; its seek bars
        // get their progress back from the saved view state.
        if (mSelectedFreq1 == null || mSelectedFreq2 == null || mSelectedFreq3 == null) {
            // initData writes into the views found above, so the lookups must come first.
            initData();
        } else {
            // mPresetName is still null if displayEQSettingValues never ran, so the default preset
            // name is shown instead.
            mPresetNameTv.setText(mPresetName != null ? mPresetName : DEFAULT_PRESET_NAME);
            mBtnFreq1.setText(Freq.getFreqNameByValue(mSelectedFreq1.value));
            mBtnFreq2.setText(Freq.getFreqNameByValue(mSelectedFreq2.value));
            mBtnFreq3.setText(Freq.getFreqNameByValue(mSelectedFreq3.value));
        }

        // Listeners are attached again on each view creation because the view objects are new each
        // time.
        initListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, top padding equal to the status bar height keeps the content below
            // the status bar.
            view.setPadding(0, Utils.getStatusBarHeight(mActivity), 0, 0);
        }

        // Each gain bar gets left and right padding of twice the eq_setting_vertical_padding
        // dimension; a 12 px dimension gives 24 px on each side.
        int seekbarPadding = mActivity.getResources().getDimensionPixelOffset(R.dimen.eq_setting_vertical_padding) * 2;
        mBtnGain1.setPadding(seekbarPadding, 0, seekbarPadding, 0);
        mBtnGain2.setPadding(seekbarPadding, 0, seekbarPadding, 0);
        mBtnGain3.setPadding(seekbarPadding, 0, seekbarPadding, 0);
    }

    /**
     * Starts from Preset0, shown under its default name.
     */
    private void initData() {
        // initialize data
        mEQSettingPresenter = new EQSettingPresenterImpl(getActivity(), this, this);

        // The presenter is created only here, and initData runs only while a band frequency is
        // null, so every later presenter call relies on this first pass.
        mPresetNameTv.setText(DEFAULT_PRESET_NAME);
        mCurrentPresetKey = Preset.Preset0.defaultKey;
        // The Freq fields are filled before the labels and gains, matching the order that
        // updateEQSettingValues uses.
        EQSettingData eqSettingData = mEQSettingPresenter.loadEQSettingData(Preset.Preset0);

        mSelectedFreq1 = Freq.getFreqByValue(eqSettingData.mFreq1);
        mSelectedFreq2 = Freq.getFreqByValue(eqSettingData.mFreq2);
        mSelectedFreq3 = Freq.getFreqByValue(eqSettingData.mFreq3);

        mBtnFreq1.setText(Freq.getFreqNameByValue(eqSettingData.mFreq1));
        mBtnFreq2.setText(Freq.getFreqNameByValue(eqSettingData.mFreq2));
        mBtnFreq3.setText(Freq.getFreqNameByValue(eqSettingData.mFreq3));
        mBtnGain1.setCustomProgress(eqSettingData.mGain1);
        mBtnGain2.setCustomProgress(eqSettingData.mGain2);
        mBtnGain3.setCustomProgress(eqSettingData.mGain3);
    }

    /**
     * Plays the fade-out animation on the save button and marks it INVISIBLE, keeping its layout
     * space, only once the animation ends.
     */
    private void fadeOutSaveBtn() {
        EQSettingSaveBtnFadeOutAnimator animator = new EQSettingSaveBtnFadeOutAnimator(getContext());
        AnimatorUtils.handlerEndTimeFor(animator, new AnimatorUtils.OnAnimatorEndListener() {
            @Override
            public void onEnd() {
                mBtnSave.setVisibility(View.INVISIBLE);
            }
        });
        animator.animate(mBtnSave);
    }

    /**
     * Mirror of fadeOutSaveBtn: marks the button VISIBLE when the fade-in ends. It is reached
     * through RESET_SAVE_BUTTON_MSG after the preset list closes.
     */
    private void fadeInSaveBtn() {
        EQSettingSaveBtnFadeInAnimator animator = new EQSettingSaveBtnFadeInAnimator(getContext());
        AnimatorUtils.handlerEndTimeFor(animator, new AnimatorUtils.OnAnimatorEndListener() {
            @Override
            public void onEnd() {
                mBtnSave.setVisibility(View.VISIBLE);
            }
        });
        animator.animate(mBtnSave);
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.fragment_eq_setting;
    }

    // Override interface methods -----------------------------------------------------------------
    @Override
    public void displayEQSettingValues(final EQSettingData eqSettingData, boolean isInfoSet) {
        // Only the first callback picks the preset from the device data and reads its stored name,
        // falling back to the preset's default name. Later calls reuse the cached name, so a name
        // changed elsewhere shows up only through updateUI.
        if (mIsFirstTime) {
            Preset preset = mEQSettingPresenter.getPreset(eqSettingData);
            mCurrentPresetKey = preset.defaultKey;
            mPresetName = PreferenceUtils.getString(getContext(), mCurrentPresetKey, preset.defaultName);
            mPresetNameTv.setText(mPresetName);
            mIsFirstTime = false;
        } else {
            mPresetNameTv.setText(mPresetName);
        }

        // 変更時にUIも変える、プリセットは最後に確認された時のデータを状態を保持する
        if (isInfoSet) {
            // Without isInfoSet only the name label is refreshed, and the band buttons, gains and
            // Freq fields keep their values.
            updateEQSettingValues(eqSettingData);
        }
    }

    /**
     * Button labels, gains and the selected Freq fields are updated together so that later sends
     * use what the screen shows. The Freq fields come first, because each gain set sends them.
     */
    private void updateEQSettingValues(EQSettingData eqSettingData) {
        mSelectedFreq1 = Freq.getFreqByValue(eqSettingData.mFreq1);
        mSelectedFreq2 = Freq.getFreqByValue(eqSettingData.mFreq2);
        mSelectedFreq3 = Freq.getFreqByValue(eqSettingData.mFreq3);

        mBtnFreq1.setText(Freq.getFreqNameByValue(eqSettingData.mFreq1));
        mBtnFreq2.setText(Freq.getFreqNameByValue(eqSettingData.mFreq2));
        mBtnFreq3.setText(Freq.getFreqNameByValue(eqSettingData.mFreq3));
        mBtnGain1.setCustomProgress(eqSettingData.mGain1);
        mBtnGain2.setCustomProgress(eqSettingData.mGain2);
        mBtnGain3.setCustomProgress(eqSettingData.mGain3);
    }

    private void initListener() {
        // プリセットの選択
        mPresetNameTv.setOnClickListener(this);

        // 微調整
        mBtnGain1.setOnCustomSeekBarChangeListener(this);
        mBtnGain2.setOnCustomSeekBarChangeListener(this);
        mBtnGain3.setOnCustomSeekBarChangeListener(this);

        // 周波数選択
        mBtnFreq1.setOnClickListener(this);
        mBtnFreq2.setOnClickListener(this);
        mBtnFreq3.setOnClickListener(this);

        // 保存ボタン
        mBtnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button darkens on press and clears on release or cancel. Saving happens only
                // on ACTION_UP, so a cancelled gesture saves nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBtnSave.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black_50));
                        break;

                    case MotionEvent.ACTION_UP:
                        mBtnSave.setColorFilter(ContextCompat.getColor(getActivity(), R.color.transparent));
                        doSaveEQSetting();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mBtnSave.setColorFilter(ContextCompat.getColor(getActivity(), R.color.transparent));
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Sends the current screen values to the device: the three selected frequencies plus each
     * bar's custom progress. It is called on every frequency pick and every gain callback, so one
     * drag sends once per progress callback.
     */
    private void setCustomEQSetting() {
        EQSettingData eqSettingData = new EQSettingData();
        eqSettingData.mFreq1 = mSelectedFreq1.value;
        eqSettingData.mFreq2 = mSelectedFreq2.value;
        eqSettingData.mFreq3 = mSelectedFreq3.value;
        eqSettingData.mGain1 = mBtnGain1.getCustomProgress();
        eqSettingData.mGain2 = mBtnGain2.getCustomProgress();
        eqSettingData.mGain3 = mBtnGain3.getCustomProgress();

        mEQSettingPresenter.settingEQPreset(eqSettingData);
    }

    @Override
    protected void onClickWithDelay(View view) {
        super.onClickWithDelay(view);
        // Frequency buttons pass their band constant and that band's current Freq, which the
        // dialog uses to choose its rows and highlight the current one.
        switch (view.getId()) {
            case R.id.eq_setting_freq_preset_name_item_tv:
                Utils.startClickView(view);
                showPresetListAll();
                break;

            case R.id.eq_setting_freq_btn_freq1:
                showFreqList(Constants.FREQ_1, mSelectedFreq1);
                break;

            case R.id.eq_setting_freq_btn_freq2:
                showFreqList(Constants.FREQ_2, mSelectedFreq2);
                break;

            case R.id.eq_setting_freq_btn_freq3:
                showFreqList(Constants.FREQ_3, mSelectedFreq3);
                break;

            default:
                break;
        }
    }

    @Override
    public void updateUI() {
        // プリセットの一覧を更新する
        if (mPresetNameTv != null) {
            mListPreset = Preset.values();

            // Uses the shown text as the default, so with no stored entry the label stays as it
            // is. The label and mPresetName change only when the stored name differs; for example,
            // shown "Preset A" and stored "My EQ" make both "My EQ".
            String currentPresetName = PreferenceUtils.getString(getActivity(), mCurrentPresetKey, mPresetNameTv.getText().toString());
            if (!currentPresetName.equals(mPresetNameTv.getText().toString())) {
                mPresetName = currentPresetName;
                mPresetNameTv.setText(mPresetName);
            }
        }
    }

    // Private methods ----------------------------------------------------------------------------
    private void showFreqList(final int freqType, Freq selectedFreq) {
        // Opens a frequency dialog only when none is showing. The dialog's callbacks route the
        // chosen Freq back to the band that opened it.
        if (!mIsFreqDialogShowing) {
            FreqListDialogFragment freqListDialogFragment = FreqListDialogFragment.newInstance(freqType, selectedFreq);
            freqListDialogFragment.setOnFreqItemSelectedListener(new FreqListDialogFragment.OnFreqItemSelectedListener() {
                @Override
                public void onItemSelected(Freq freq) {
                    doFreqItemSelected(freqType, freq);
                }

                @Override
                public void onDismiss() {
                    // Also runs after a selection, because the dialog dismisses itself after
                    // reporting the item, so the flag and the tab bar are always restored.
                    mIsFreqDialogShowing = false;
                    ((MainActivity) mActivity).showTabViewLayout();
                }
            });
            freqListDialogFragment.show(getFragmentManager(), null);

            // The tab bar stays hidden while the dialog is up and is shown again by the onDismiss
            // callback above.
            mIsFreqDialogShowing = true;

            ((MainActivity) mActivity).hideTabViewLayout();
        }
    }

    /**
     * Stores the choice for the given band and relabels that band's button, then sends the full
     * setting. An unknown freqType changes nothing on screen but still sends the current values.
     */
    private void doFreqItemSelected(int freqType, Freq freq) {
        switch (freqType) {
            case Constants.FREQ_1:
                mSelectedFreq1 = freq;
                mBtnFreq1.setText(Freq.getFreqNameByValue(freq.value));
                break;
            case Constants.FREQ_2:
                mSelectedFreq2 = freq;
                mBtnFreq2.setText(Freq.getFreqNameByValue(freq.value));
                break;
            case Constants.FREQ_3:
                mSelectedFreq3 = freq;
                mBtnFreq3.setText(Freq.getFreqNameByValue(freq.value));
                break;
            default:
                break;
        }
        setCustomEQSetting();
    }

    private void eraseBGPopupBehind() {
        // The background clears BACKGROUND_SET_DELAY_TIME later, while the save button starts
        // fading out at once.
        mHandler.sendEmptyMessageDelayed(ERASE_UNDER_SPINNER_BG_MSG, BACKGROUND_SET_DELAY_TIME);
        // 消す
        fadeOutSaveBtn();
    }

    /**
     * Opened by tapping the preset name. It anchors a PresetListSpinnerDialog to the name label
     * with the current key, the layout height and mListPreset, sends a selection to
     * doPresetSelected and sends dismissal to doDismissPresetSelected.
     */
    private void showPresetListAll() {
        eraseBGPopupBehind();
        // 全部表示
        PresetListSpinnerDialog dialog = new PresetListSpinnerDialog(getActivity());
        dialog.showAll(mPresetNameTv, mCurrentPresetKey, mSettingLayout.getHeight(), mListPreset, new PresetListSpinnerDialog.OnSpinnerCallBack() {
            @Override
            public void onSelectText(Preset preset) {
                doPresetSelected(preset);
            }

            @Override
            public void onDismiss() {
                doDismissPresetSelected();
            }
        });
    }

    /**
     * Same as showPresetListAll but with the dialog's show call; it is used only from
     * doSaveEQSetting, in save mode.
     */
    private void showPresetList() {
        eraseBGPopupBehind();
        // 保存できなかったデータ以外を表示
        PresetListSpinnerDialog dialog = new PresetListSpinnerDialog(getActivity());
        dialog.show(mPresetNameTv, mCurrentPresetKey, mSettingLayout.getHeight(), mListPreset, new PresetListSpinnerDialog.OnSpinnerCallBack() {
            @Override
            public void onSelectText(Preset preset) {
                doPresetSelected(preset);
            }

            @Override
            public void onDismiss() {
                doDismissPresetSelected();
            }
        });
    }

    private void doPresetSelected(Preset preset) {
        // Both branches first switch the current key and cached name to the chosen preset, with
        // the name read from preferences or, if none is stored, the preset's default name.
        mCurrentPresetKey = preset.defaultKey;
        mPresetName = PreferenceUtils.getString(mActivity, preset.defaultKey, preset.defaultName);
        if (mIsSavePresetNone) {
            // In save mode the snapshot is stored under the chosen preset's name, and nothing is
            // loaded or sent to the device.
            mEQSettingPresenter.saveEQSettingData(mPresetName, mSaveEQSettingData);
        } else {
            // イコライザーを変える
            EQSettingData eqSettingData = mEQSettingPresenter.loadEQSettingData(preset);
            // Outside save mode the chosen preset is loaded, shown, and sent to the device in that
            // order.
            updateEQSettingValues(eqSettingData);
            mEQSettingPresenter.settingEQPreset(eqSettingData);
        }
    }

    private void doDismissPresetSelected() {
        // Ends save mode on every dismissal, whether or not a preset was picked.
        mIsSavePresetNone = false;
        // The background is reset at once, the save button fades in SAVE_BUTTON_SET_DELAY_TIME
        // later, and the button and the name label are made visible now; doSaveEQSetting hid the
        // label.
        mHandler.sendEmptyMessage(RESET_UNDER_SPINNER_BG_MSG);
        mHandler.sendEmptyMessageDelayed(RESET_SAVE_BUTTON_MSG, SAVE_BUTTON_SET_DELAY_TIME);
        mBtnSave.setVisibility(View.VISIBLE);
        mPresetNameTv.setVisibility(View.VISIBLE);

        // 背景をリセット
        mSettingLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.black_50));
    }

    private void doSaveEQSetting() {
        // The preset is recognized by the label text, not by mCurrentPresetKey.
        String presetTv = mPresetNameTv.getText().toString();
        // Takes the snapshot before either branch so that save mode can store it after a preset is
        // picked.
        mSaveEQSettingData = new EQSettingData();
        mSaveEQSettingData.mFreq1 = mSelectedFreq1.value;
        mSaveEQSettingData.mFreq2 = mSelectedFreq2.value;
        mSaveEQSettingData.mFreq3 = mSelectedFreq3.value;
        mSaveEQSettingData.mGain1 = mBtnGain1.getCustomProgress();
        mSaveEQSettingData.mGain2 = mBtnGain2.getCustomProgress();
        mSaveEQSettingData.mGain3 = mBtnGain3.getCustomProgress();

        // A label equal to the default name of Preset0 or Preset1 starts save mode and opens the
        // preset list, with the label hidden under it; any other text is used directly as the save
        // name.
        if (TextUtils.equals(presetTv, Preset.Preset0.defaultName) || TextUtils.equals(presetTv, Preset.Preset1.defaultName)) {
            mIsSavePresetNone = true;
            showPresetList();
            mPresetNameTv.setVisibility(View.INVISIBLE);
        } else {
            mEQSettingPresenter.saveEQSettingData(presetTv, mSaveEQSettingData);
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // Any of the three gain bars sends the whole setting. fromUser is not checked, so every
        // progress callback sends, whatever its source.
        switch (seekBar.getId()) {
            case R.id.eq_setting_freq_btn_gain1:
            case R.id.eq_setting_freq_btn_gain2:
            case R.id.eq_setting_freq_btn_gain3:
                setCustomEQSetting();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        // When a drag ends, writes the bar's custom progress back through setCustomProgress.
        seekBar.setCustomProgress(seekBar.getCustomProgress());
    }
}
