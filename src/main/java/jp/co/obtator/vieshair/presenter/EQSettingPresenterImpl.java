/*
 * Sends EQ settings to the connected device over BLE and keeps three frequency and three gain
 * values per preset in SharedPreferences through PreferenceUtils. Each Preset supplies its own six
 * preference keys and six defaults, and saveEQSettingData, loadEQSettingData and getPreset all
 * address those same keys. A load after a save returns the saved values; before any save it
 * returns the preset's defaults. getPreset reverses the mapping by comparing given values against
 * what each preset would load.
 */
package jp.co.obtator.vieshair.presenter;

import android.content.Context;

import jp.co.obtator.vieshair.ble.api.BleApi;
import jp.co.obtator.vieshair.ble.api.BleApiImpl;
import jp.co.obtator.vieshair.ble.callback.WriteDataCallback;
import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.Preset;
import jp.co.obtator.vieshair.ble.model.BLEWriteData;
import jp.co.obtator.vieshair.mvpview.EQSettingMVPView;
import jp.co.obtator.vieshair.router.EQSettingRouter;
import jp.co.obtator.vieshair.util.PreferenceUtils;

public class EQSettingPresenterImpl implements EQSettingPresenter {
    private EQSettingMVPView mEQSettingMVPView;
    private BleApi mBleApi;
    private Context mContext;

    public EQSettingPresenterImpl(Context context, EQSettingMVPView EQSettingMVPView,
                                  EQSettingRouter router) {
        mContext = context;
        mEQSettingMVPView = EQSettingMVPView;
        // Each presenter instance creates its own BleApiImpl rather than sharing one.
        mBleApi = new BleApiImpl();
    }

    @Override
    public void settingEQPreset(EQSettingData eqSettingData) {
        // The callback is attached to the write descriptor before the request is handed to BleApi,
        // so it is in place when the write reports its result.
        BLEWriteData bleWriteData = new BLEWriteData();
        bleWriteData.writeDataCallback = new WriteDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        };
        mBleApi.eqPreset(eqSettingData, bleWriteData);
    }

    @Override
    public void saveEQSettingData(String presetName, EQSettingData eqSettingData) {
        // A null data object writes nothing, leaving any previously saved values for that preset
        // in place.
        if (eqSettingData != null) {
            // save to the SharedPreferences
            Preset preset = Preset.getByName(mContext, presetName);
            // The six writes are separate calls, one int per key, with each key taken from the
            // preset resolved by name above.
            PreferenceUtils.writeInt(mContext,
                    preset.freqKey1,
                    eqSettingData.mFreq1);
            PreferenceUtils.writeInt(mContext,
                    preset.freqKey2,
                    eqSettingData.mFreq2);
            PreferenceUtils.writeInt(mContext,
                    preset.freqKey3,
                    eqSettingData.mFreq3);

            PreferenceUtils.writeInt(mContext,
                    preset.gainKey1,
                    eqSettingData.mGain1);
            PreferenceUtils.writeInt(mContext,
                    preset.gainKey2,
                    eqSettingData.mGain2);
            PreferenceUtils.writeInt(mContext,
                    preset.gainKey3,
                    eqSettingData.mGain3);
        }
    }

    @Override
    public EQSettingData loadEQSettingData(Preset preset) {
        // A new EQSettingData is built on every call, so the caller can change the result without
        // touching stored values or other callers' objects.
        EQSettingData eqSettingData = new EQSettingData();

        // Each read falls back to the preset's matching default when the key holds nothing. For
        // example, for a preset that was never saved, all six returned fields equal that preset's
        // six default values.
        final int freq1 = PreferenceUtils.getInt(mContext,
                preset.freqKey1,
                preset.freq1DefaultValue);
        final int freq2 = PreferenceUtils.getInt(mContext,
                preset.freqKey2,
                preset.freq2DefaultValue);
        final int freq3 = PreferenceUtils.getInt(mContext,
                preset.freqKey3,
                preset.freq3DefaultValue);

        final int gain1 = PreferenceUtils.getInt(mContext,
                preset.gainKey1,
                preset.gain1DefaultValue);
        final int gain2 = PreferenceUtils.getInt(mContext,
                preset.gainKey2,
                preset.gain2DefaultValue);
        final int gain3 = PreferenceUtils.getInt(mContext,
                preset.gainKey3,
                preset.gain3DefaultValue);

        // The fields are filled only after all six reads, so the returned object always carries
        // one consistent set of stored-or-default values.
        eqSettingData.mFreq1 = freq1;
        eqSettingData.mFreq2 = freq2;
        eqSettingData.mFreq3 = freq3;
        eqSettingData.mGain1 = gain1;
        eqSettingData.mGain2 = gain2;
        eqSettingData.mGain3 = gain3;

        return eqSettingData;
    }

    @Override
    public Preset getPreset(EQSettingData eqSettingData) {
        // Presets are tried in Preset.values() order and the first full match wins, so when two
        // presets hold identical values the one declared earlier is returned.
        for (Preset preset : Preset.values()) {
            // The same stored-or-default lookup as loadEQSettingData is used, so an unsaved preset
            // matches data equal to its defaults.
            int freq1 = PreferenceUtils.getInt(mContext,
                    preset.freqKey1,
                    preset.freq1DefaultValue);
            int freq2 = PreferenceUtils.getInt(mContext,
                    preset.freqKey2,
                    preset.freq2DefaultValue);
            int freq3 = PreferenceUtils.getInt(mContext,
                    preset.freqKey3,
                    preset.freq3DefaultValue);

            int gain1 = PreferenceUtils.getInt(mContext,
                    preset.gainKey1,
                    preset.gain1DefaultValue);
            int gain2 = PreferenceUtils.getInt(mContext,
                    preset.gainKey2,
                    preset.gain2DefaultValue);
            int gain3 = PreferenceUtils.getInt(mContext,
                    preset.gainKey3,
                    preset.gain3DefaultValue);

            // All six values must be equal; a single differing gain, such as 3 against 4, rules
            // the preset out.
            if (freq1 == eqSettingData.mFreq1 && freq2 == eqSettingData.mFreq2
                    && freq3 == eqSettingData.mFreq3 && gain1 == eqSettingData.mGain1
                    && gain2 == eqSettingData.mGain2 && gain3 == eqSettingData.mGain3) {
                return preset;
            }
        }
        // When no preset matches, Preset0 is returned, so the caller gets a preset back instead of
        // null.
        return Preset.Preset0;
    }
}
