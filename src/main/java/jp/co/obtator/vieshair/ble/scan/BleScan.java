/*
 * Scan API whose scan() returns an Observable of found device lists; create() always builds a
 * BleScanImpl for the given Context.
 */
package jp.co.obtator.vieshair.ble.scan;

import android.content.Context;

import java.util.List;

import jp.co.obtator.vieshair.ble.model.ScanResult;

import rx.Observable;

public abstract class BleScan {

    public static BleScan create(Context context) {
        return new BleScanImpl(context);
    }

    public abstract Observable<List<ScanResult>> scan();
    public abstract void stopScan();

    public abstract boolean isScanning();
}
