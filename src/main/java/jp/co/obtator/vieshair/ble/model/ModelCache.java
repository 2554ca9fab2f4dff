/*
 * Abstract holder for one scan result. create() always returns a new ModelCacheImpl.
 */
package jp.co.obtator.vieshair.ble.model;

public abstract class ModelCache {
    public static ModelCache create() {
        return new ModelCacheImpl();
    }

    public abstract void saveDeviceInfo(ScanResult scanResult);

    public abstract ScanResult getDeviceResult();
}
