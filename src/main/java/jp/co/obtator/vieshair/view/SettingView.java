/*
 * Shows a settings panel with three screens (main menu, preset list, preset-name editor) and keeps
 * a stack of modes so back navigation returns to the previous screen. Forward moves push a Mode
 * and redraw. onBackPress pops and redraws whatever is now on top. An Enter key in the editor
 * sends the new name to the presenter and then navigates back. The presenter must be set with
 * setPresenter before Enter or the firmware-update entry do anything.
 */
package jp.co.obtator.vieshair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

import jp.co.obtator.vieshair.R;
import jp.co.obtator.vieshair.ble.define.data.Preset;
import jp.co.obtator.vieshair.presenter.SettingPresenter;
import jp.co.obtator.vieshair.util.PreferenceUtils;
import jp.co.obtator.vieshair.util.Utils;

public class SettingView extends FrameLayout implements View.OnClickListener {

    private LinearLayout mMainMenuLn;
    private TextView mPresetSettingTv;
    private TextView mHardwareUpdateSettingTv;
    private TextView mAppVersionTv;
    private LinearLayout mPresetNameListLn;
    private EditText mPresetSettingEdt;
    private RelativeLayout mPresetListLayout;
    private SettingPresenter mPresenter;
    /**
     * Set when a list row is tapped and read when Enter is pressed, so it names the preset whose
     * text is being edited.
     */
    private Preset mSelectedPreset;
    /**
     * Navigation history. The bottom entry is always MENU, from the constructor or reset(), so the
     * stack is never empty after construction.
     */
    private Stack<Mode> mStackMode = new Stack<Mode>();

    public SettingView(Context context) {
        super(context);
    }

    public SettingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_view, this, true);
        mMainMenuLn = Utils.findViewById(this, R.id.setting_view_main_menu_ln);
        mPresetSettingTv = Utils.findViewById(this, R.id.setting_view_preset_name_setting_tv);
        mHardwareUpdateSettingTv = Utils.findViewById(this, R.id.setting_view_firmware_update_tv);
        mAppVersionTv = Utils.findViewById(this, R.id.setting_view_appli_version_tv);
        mPresetNameListLn = Utils.findViewById(this, R.id.setting_view_preset_name_list_ln);
        mPresetSettingEdt = Utils.findViewById(this, R.id.setting_view_preset_name_edt);
        mPresetListLayout = Utils.findViewById(this, R.id.setting_view_preset_name_list_layout);
        // Seeds the root mode so onBackPress can tell from a size of 1 that there is nothing left
        // to go back to.
        mStackMode.add(Mode.MENU);
        menuMode();
        mPresetSettingTv.setOnClickListener(this);
        mHardwareUpdateSettingTv.setOnClickListener(this);
        mPresetSettingEdt.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press saves once rather than again on
                // key-up. With no presenter, Enter falls through and the EditText gets it.
                if (mPresenter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String presetName = mPresetSettingEdt.getText().toString().trim();
                            // The name is trimmed first, so "  Hair  " is saved as "Hair". An
                            // empty or blank entry is passed on as "".
                            mPresenter.savePresetNameChange(mSelectedPreset, presetName);
                            Utils.hideKeyboard(context, mPresetSettingEdt);
                            // Returns from EDIT_PRESET to PRESET_LIST, which rebuilds the list so
                            // it shows the stored names again.
                            SettingView.this.onBackPress();
                            // Consumes Enter so the EditText does not insert a newline. Other keys
                            // return false and type normally.
                            return true;
                    }
                }
                return false;
            }
        });
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false when only MENU is left, so the caller can handle back itself. Example: [MENU,
     * PRESET_LIST, EDIT_PRESET] pops to PRESET_LIST and returns true. A second call pops to MENU,
     * and a third returns false.
     */
    public boolean onBackPress() {
        if (mStackMode.size() == 1) {
            return false;
        }
        mStackMode.pop();
        // The screen to show is the new top, not the popped entry.
        Mode mode = mStackMode.peek();
        switch (mode) {
            case MENU:
                menuMode();
                break;
            case PRESET_LIST:
                // Passing false redraws without pushing PRESET_LIST again, which would otherwise
                // grow the stack on every back press.
                presetListMode(false);
                break;
            default:
                return false;
        }
        return true;
    }

    private void setPresetListView() {
        // Clears earlier rows, because each entry into the list mode rebuilds it from scratch.
        mPresetNameListLn.removeAllViews();
        for (final Preset preset : Preset.values()) {
            final TextView presetNameTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.preset_spinner_item, null);
            // Preset0 and Preset1 are not listed for renaming.
            if (preset == Preset.Preset0 || preset == Preset.Preset1) {
                continue;
            }
            // Uses the stored custom name if there is one, falling back to the preset's default
            // name.
            String presetName = PreferenceUtils.getString(getContext(), preset.defaultKey, preset.defaultName);
            presetNameTv.setText(presetName);
            mPresetNameListLn.addView(presetNameTv);
            presetNameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectedPresetName = presetNameTv.getText().toString().trim();
                    editPresetMode(selectedPresetName, true);
                    // Captures the loop's preset in the listener, so each row edits its own
                    // preset.
                    mSelectedPreset = preset;
                }
            });
        }
    }

    /**
     * Hides the list and editor and shows every menu item. It is the root screen used at start, on
     * back, and by reset.
     */
    private void menuMode() {
        mMainMenuLn.setVisibility(View.VISIBLE);
        mPresetSettingTv.setVisibility(View.VISIBLE);
        mHardwareUpdateSettingTv.setVisibility(View.VISIBLE);
        mAppVersionTv.setVisibility(View.VISIBLE);
        mPresetListLayout.setVisibility(View.GONE);
        mPresetSettingEdt.setVisibility(View.GONE);
    }

    /**
     * isForward is true only for forward navigation, which pushes the mode. When a mode is
     * redisplayed on back, nothing is pushed.
     */
    private void editPresetMode(String preset, boolean isForward) {
        if (isForward) {
            mStackMode.push(Mode.EDIT_PRESET);
        }
        mPresetSettingEdt.setVisibility(View.VISIBLE);
        mPresetSettingEdt.setText(preset);
        // Places the cursor after the last character, so typing appends to the current name.
        mPresetSettingEdt.setSelection(preset.length());
        mPresetListLayout.setVisibility(View.GONE);
        mPresetSettingTv.setVisibility(View.GONE);
        Utils.showKeyboard(getContext(), mPresetSettingEdt);
    }

    @Override
    public void onClick(View v) {
        // Only the two menu entries are registered with this listener. Preset rows use their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.setting_view_preset_name_setting_tv:
                presetListMode(true);
                break;
            case R.id.setting_view_firmware_update_tv:
                if (mPresenter != null) {
                    mPresenter.displayUpdateFirmwareView();
                }
                break;
        }
    }

    /**
     * isForward true pushes PRESET_LIST. False only redraws, which the back path uses.
     */
    private void presetListMode(boolean isForward) {
        if (isForward) {
            mStackMode.push(Mode.PRESET_LIST);
        }
        setPresetListView();
        mPresetSettingTv.setVisibility(View.GONE);
        mHardwareUpdateSettingTv.setVisibility(View.GONE);
        mAppVersionTv.setVisibility(View.GONE);
        mPresetListLayout.setVisibility(View.VISIBLE);
        mPresetSettingEdt.setVisibility(View.GONE);
    }

    /**
     * Drops all history and returns to the main menu, whatever screen is showing.
     */
    public void reset() {
        mStackMode.clear();
        mStackMode.add(Mode.MENU);
        menuMode();
    }

    public void setPresenter(SettingPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Entries pushed on mStackMode. Only MENU and PRESET_LIST are ever redisplayed by onBackPress.
     */
    enum Mode {
        MENU, // Setting main menu.
        PRESET_LIST, // List preset.
        EDIT_PRESET // Edit preset name.
    }
}
