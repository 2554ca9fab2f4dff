/*
 * Declares renaming a preset and opening the firmware update view.
 */
package jp.co.obtator.vieshair.presenter;

import jp.co.obtator.vieshair.ble.define.data.Preset;

public interface SettingPresenter {
    void savePresetNameChange(Preset preset, String newName);

    void displayUpdateFirmwareView();
}
