/*
 * Keeps only the most recently saved scan result, replacing it on each save. It returns null until
 * the first save.
 */
package jp.co.obtator.vieshair.ble.model;

public class ModelCacheImpl extends ModelCache {
    private ScanResult mScanResult;

    @Override
    public void saveDeviceInfo(ScanResult scanResult) {
        mScanResult = scanResult;
    }

    @Override
    public ScanResult getDeviceResult() {
        return mScanResult;
    }
}
