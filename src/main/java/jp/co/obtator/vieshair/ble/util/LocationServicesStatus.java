/*
 * Answers the three questions a BLE scan depends on from Android 6.0: whether location matters on
 * this version, whether fine location permission is granted, and whether a location provider is
 * on.
 */
package jp.co.obtator.vieshair.ble.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * From Android 6.0 a BLE scan finds nothing without the location permission and location services.
 */
public class LocationServicesStatus {
    private final Context mContext;
    private final LocationManager mLocationManager;

    public LocationServicesStatus(Context context, LocationManager locationManager) {
        mContext = context;
        mLocationManager = locationManager;
    }

    public boolean isLocationProviderRequired() {
        // True from API level 23, Android 6.0, up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isLocationPermissionApproved() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationProviderEnabled() {
        // Either the network or the GPS provider being on is enough.
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
