/*
 * Holds process-wide shared objects: onCreate stores the application context and creates one model
 * cache and one BLE manager, which other code reaches through the static getters; each getter
 * returns null until onCreate has run.
 */
package jp.co.obtator.vieshair;

import android.app.Application;
import android.content.Context;

import jp.co.obtator.vieshair.ble.model.ModelCache;
import jp.co.obtator.vieshair.ble.repository.BleManager;

public class BleApplication extends Application {
    private static Context sContext;
    private static ModelCache sModelCache;
    private static BleManager sBleManager;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before the cache and manager are created, so any call to
        // getContext() made while they are being created sees a non-null value.
        sContext = this;
        sModelCache = ModelCache.create();
        sBleManager = BleManager.create();
    }

    public static BleManager getBleManager() {
        return sBleManager;
    }

    public static ModelCache getModelCache() {
        return sModelCache;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
