/*
 * Stores user-chosen preset names in preferences and routes to the firmware update screen.
 * savePresetNameChange writes under the preset's defaultKey, and opening the firmware view is
 * handed to the router.
 */
package jp.co.obtator.vieshair.presenter;

import android.content.Context;

import jp.co.obtator.vieshair.ble.define.data.Preset;
import jp.co.obtator.vieshair.mvpview.SettingMVPView;
import jp.co.obtator.vieshair.router.SettingRouter;
import jp.co.obtator.vieshair.util.PreferenceUtils;
import jp.co.obtator.vieshair.util.StringUtil;

public class SettingPresenterImpl implements SettingPresenter {
    private SettingRouter mRouter;
    private Context mContext;

    public SettingPresenterImpl(Context context, SettingMVPView mvpView, SettingRouter router) {
        mContext = context;
        mRouter = router;
    }

    @Override
    public void savePresetNameChange(Preset preset, final String newName) {
        // A null preset writes nothing.
        if (preset != null) {
            // When StringUtil.isEmpty reports the new name empty, the preset's defaultName is
            // written instead, which resets a renamed preset to its default name.
            if (StringUtil.isEmpty(newName)) {
                PreferenceUtils.writeString(mContext, preset.defaultKey,
                        preset.defaultName);
            } else {
                PreferenceUtils.writeString(mContext, preset.defaultKey,
                        newName);
            }
        }
    }

    @Override
    public void displayUpdateFirmwareView() {
        // Navigation is left entirely to the router.
        mRouter.showUpdateFirmwareView();
    }

}
