/*
 * Declares the EQ tab's operations: sending a preset to the device, storing and reading per-preset
 * band values, and matching values to a preset.
 */
package jp.co.obtator.vieshair.presenter;

import jp.co.obtator.vieshair.ble.define.data.EQSettingData;
import jp.co.obtator.vieshair.ble.define.data.Preset;

public interface EQSettingPresenter {
    void settingEQPreset(EQSettingData data);

    void saveEQSettingData(String presetName, EQSettingData data);

    EQSettingData loadEQSettingData(Preset preset);

    Preset getPreset(EQSettingData data);
}
