/*
 * Scans for BLE devices that advertise GattAttributes.SERVICE_ID and delivers them as one list
 * through an RxJava Observable. scan() first checks the adapter, the Bluetooth state and location
 * permission and services, and returns an error Observable with a numeric BleScanException code if
 * any check fails. Subscribing arms a timeout timer, stores the subscriber and starts the LE scan.
 * Matches build up in a map keyed by device address. The first callback after SCAN_PERIOD that
 * finds at least one stored match emits the list, and otherwise timeout() does. stopScan() nulls
 * the map, timer and subscriber, and late callbacks take that as a signal to do nothing.
 */
package jp.co.obtator.vieshair.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.obtator.vieshair.ble.define.GattAttributes;
import jp.co.obtator.vieshair.ble.exception.BleScanException;
import jp.co.obtator.vieshair.ble.model.ScanResult;
import jp.co.obtator.vieshair.ble.util.BleUtils;
import jp.co.obtator.vieshair.ble.util.LocationServicesStatus;
import jp.co.obtator.vieshair.util.Constants;
import jp.co.obtator.vieshair.util.LogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class BleScanImpl extends BleScan {

    /**
     * Milliseconds after mStartScanTime before a scan callback may emit what has been collected.
     */
    private static final long SCAN_PERIOD = 2000;
    /**
     * Overall limit in milliseconds after which timeout() ends the scan, whatever has been found.
     */
    private static final long SCAN_TIMEOUT = Constants.SCAN_TIMEOUT;

    /**
     * Reported by isScanning. It is set true on entry to scan() and cleared by stopScan() and by
     * the missing-adapter path.
     */
    private boolean mScanning = false;

    /**
     * Keyed by device address, so a repeat sighting replaces the earlier entry. stopScan() nulls
     * it and scan() recreates it.
     */
    private Map<String, ScanResult> mScanResults = new HashMap<>();
    private Subscriber<? super List<ScanResult>> mScanSubscriber;

    private BluetoothAdapter mBluetoothAdapter;
    private LocationServicesStatus mLocationServiceStatus;
    private Subscription mTimeoutScanSubscription;

    /**
     * Taken when scan() is called, not on subscription, so a late subscribe shortens the
     * collection period. stopScan() resets it to 0.
     */
    private long mStartScanTime;

    /**
     * Runs for each advertisement the adapter reports; it stores matches and decides whether
     * collection is over.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                        byte[] scanRecord) {
                    // Shares the lock with timeout() and stopScan(), which run on other threads.
                    synchronized (BleScanImpl.this) {
                        // Results may still arrive after stopScan() released everything
                        if (allReleased()) {
                            LogUtil.info("All info is released when stopScan()! Not continue consider the result to avoid crash!");
                            return;
                        }
                        if (isUUIDServiceMatched(scanRecord)) {
                            ScanResult scanResult = new ScanResult(device, rssi, scanRecord);
                            mScanResults.put(device.getAddress(), scanResult);
                        }

                        // Example: scan() at t=0 and a callback at t=2500 with one stored match
                        // emits and stops. At t=1500 the callback only logs. With an empty map at
                        // t=2500 the scan continues until timeout.
                        if(scanTimeFull()) {
                            if (mScanResults.size() > 0){
                                List<ScanResult> scanResults = makeResultToReturn();
                                LogUtil.info("Found some earphones, and full period time! Notify result to upper layer!");
                                mScanSubscriber.onNext(scanResults);
                                // stopScan() is synchronized on this same object; Java monitors
                                // are reentrant, so calling it while holding the lock does not
                                // block.
                                stopScan();
                            }else{
                                LogUtil.info("Full period time! No decive found! Continue scan!");
                            }
                        }else{
                            LogUtil.info("I found some of your around here. But I still wait to scan full period time to see all of you. I would like to choose the strongest...");
                        }
                    }
                }
            };

    /**
     * The adapter is null on devices without Bluetooth; scan() checks for that before using it.
     */
    BleScanImpl(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mLocationServiceStatus = new LocationServicesStatus(context,
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Compares string forms case-insensitively. A null UUID list or null entries yield false.
     */
    private boolean isUUIDServiceMatched(byte[] scanRecord) {
        List<UUID> advertisedUUIDs = BleUtils.extractUUIDs(scanRecord);
        boolean result = false;

        if (advertisedUUIDs != null) {
            Iterator<UUID> uuidIterator = advertisedUUIDs.iterator();
            while (uuidIterator.hasNext()) {
                UUID uuid = uuidIterator.next();
                if (uuid != null && (GattAttributes.SERVICE_ID.toString().equalsIgnoreCase(uuid.toString()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isLocationAccessRequiredButDisabled() {
        return mLocationServiceStatus.isLocationProviderRequired()
                && !mLocationServiceStatus.isLocationProviderEnabled();
    }

    /**
     * True if any of the three is null. Subscription sets all three before the scan starts, and
     * stopScan() nulls them all.
     */
    private boolean allReleased() {
        return (mScanResults == null)
                || (mScanSubscriber == null)
                || (mTimeoutScanSubscription == null);
    }

    private boolean isLocationPermissionRequiredButMissing() {
        return mLocationServiceStatus.isLocationProviderRequired()
                && !mLocationServiceStatus.isLocationPermissionApproved();
    }

    private boolean scanTimeFull() {
        return System.currentTimeMillis() - mStartScanTime >= SCAN_PERIOD;
    }

    @Override
    public synchronized void stopScan() {
        LogUtil.info("Stop scan!!!!");
        mScanning = false;
        // Precondition: the adapter is non-null, which is why the missing-adapter path in scan()
        // does not call this method.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        mStartScanTime = 0;
        // Each release is null-guarded, so repeated calls only stop the adapter scan again.
        if (mScanResults != null) {
            mScanResults.clear();
            mScanResults = null;
        }

        if (mTimeoutScanSubscription != null) {
            mTimeoutScanSubscription.unsubscribe();
            mTimeoutScanSubscription = null;
        }

        if (mScanSubscriber != null) {
            // Unsubscribing detaches the consumer without sending onCompleted, so a consumer sees
            // either one list or an error.
            mScanSubscriber.unsubscribe();
            mScanSubscriber = null;
        }
    }

    /**
     * Preconditions are checked when scan() is called, not on subscription; the radio scan starts
     * only when the returned Observable is subscribed.
     */
    @Override
    public Observable<List<ScanResult>> scan() {
        // Set before the checks; each error path clears it again.
        mScanning = true;
        LogUtil.info("Start scanning....");

        // Check if the bluetooth is supported and enabled
        if (mBluetoothAdapter == null) {
            // bluetooth not available; there is no scan for stopScan to stop
            mScanning = false;
            return Observable.error(new BleScanException(0));
        } else if (!mBluetoothAdapter.isEnabled()) {
            stopScan();
            // bluetooth not enabled
            return Observable.error(new BleScanException(2));
        }

        // Location permission checking, where required
        if (isLocationPermissionRequiredButMissing()) {
            stopScan();
            // location permission missing
            return Observable.error(new BleScanException(3));
        }

        if (isLocationAccessRequiredButDisabled()) {
            stopScan();
            // location services disabled
            return Observable.error(new BleScanException(4));
        }

        // A fresh map is needed because a prior stopScan(), including those on the error paths
        // above, leaves it null.
        mScanResults = new HashMap<>();
        mStartScanTime = System.currentTimeMillis();
        // All is good, scan now
        return Observable.create(new Observable.OnSubscribe<List<ScanResult>>() {
            @Override
            public void call(Subscriber<? super List<ScanResult>> subscriber) {
                // Timer, subscriber and adapter scan are set up in this order so that
                // allReleased() is false by the first callback.
                waitToTimeout();
                mScanSubscriber = subscriber;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        });
    }

    private void waitToTimeout() {
        // The timer of an earlier scan that has not stopped would end this one early.
        if (mTimeoutScanSubscription != null) {
            mTimeoutScanSubscription.unsubscribe();
        }
        // Observable.timer fires once, by default on RxJava's computation scheduler, so timeout()
        // runs off the scan callback thread and needs the lock.
        mTimeoutScanSubscription = Observable.timer(SCAN_TIMEOUT,
                TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                timeout();
            }
        });
    }

    /**
     * Emits the collected list if there is one, otherwise signals error code 5, and then releases
     * everything.
     */
    private synchronized void timeout() {
        // The scan may have ended with results while this waited for the lock.
        if (allReleased()) {
            return;
        }
        LogUtil.info("Timeout! Stop scanning!");

        // Empty results end the stream with error code 5.
        if (isNoDeviceFound()) {
            LogUtil.error("Timeout! I don't see any device");
            // no device seen
            mScanSubscriber.onError(new BleScanException(5));
        } else {
            if (mScanResults.size() > 0){
                mScanSubscriber.onNext(makeResultToReturn());
                stopScan();
            }
            LogUtil.info("Timeout! My phone, I found some of you around here! I think higher layer receive the good information! Please wait, we will have a good connection now...");
        }
        // Ends the scan on both paths. After the emit path it runs a second time, where only the
        // adapter stop has any effect.
        stopScan();
    }

    /**
     * Copies the stored results into a new list. The order follows HashMap iteration, not signal
     * strength or discovery time.
     */
    private List<ScanResult> makeResultToReturn() {
        List<ScanResult> results = new ArrayList<>();
        Set<Map.Entry<String, ScanResult>> resultSet = mScanResults.entrySet();
        for(Map.Entry<String, ScanResult> result : resultSet){
            LogUtil.debug("Mac:" + result.getValue().getDevice().getAddress());
            LogUtil.debug("Name:" + result.getValue().getDevice().getName());
            results.add(result.getValue());
        }
        return results;
    }

    /**
     * A null map counts as no device found, as after stopScan().
     */
    private boolean isNoDeviceFound() {
        return (mScanResults == null) || mScanResults.isEmpty();
    }

    @Override
    public boolean isScanning() {
        return mScanning;
    }
}
