/*
 * Listener with one success method that takes a single ScanResult and four no-argument
 * notification methods.
 */
package jp.co.obtator.vieshair.ble.scan;

import jp.co.obtator.vieshair.ble.model.ScanResult;

public interface ScanCallBack {
    void onSuccess(ScanResult lastestResult);
    void onBleNotAvailable();
    void onBleDisable();
    void onLocationPermissionMissing();
    void onLocationServiceDisable();
}
