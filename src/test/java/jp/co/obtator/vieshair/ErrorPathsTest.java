/*
 * Robolectric tests that drive MainActivity through its failure cases: Bluetooth off, location
 * permission missing, location providers off, no earphone found and a dropped link. Each test sets
 * up the fault, makes the simulated Earphone available with place() at the point the scenario
 * needs it, and builds the screen. It then answers the system request or dialog the screen raises
 * and checks that the activity either finishes or connects. A connection is judged only by the
 * earphone having received something. setUp runs AppDriver.hostReady before every test and gives
 * each test a fresh Earphone.
 */
package jp.co.obtator.vieshair;

import static jp.co.obtator.vieshair.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import earphone.Earphone;
import jp.co.obtator.vieshair.activity.MainActivity;

/**
 * What the main screen does when the phone or the earphone is not ready.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
    /**
     * The same array is passed to denyPermissions and grantPermissions and as the permissions
     * argument of onRequestPermissionsResult, so index 0 of the result always lines up with the
     * one permission asked for.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private Earphone earphone;

    @Before
    public void setUp() {
        AppDriver.hostReady();
        // Created but not yet placed; each test calls place() where the earphone should become
        // findable, and the no-earphone test delays that until after the error dialog.
        earphone = new Earphone("00:11:22:33:44:55", -60);
    }

    /**
     * Each call builds and resumes a new activity instance, which lets one test run the refusing
     * path and then the granting path on separate screens.
     */
    private static ActivityController<MainActivity> mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Polls until the earphone has received at least one message, giving up after the 6000 limit
     * passed to waitUntil.
     */
    private void waitForConnection() {
        waitUntil("the connection", 6000, () -> earphone.received.size() > 0);
    }

    /**
     * getLatestAlertDialog can still return a dismissed dialog, so the isShowing filter makes null
     * mean that nothing is on screen, which the assertNull checks rely on.
     */
    private static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Idling the main looper runs whatever the click posted, so its effects are visible to the
     * next assertion.
     */
    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bluetoothOffAsksToTurnItOnThenScansOrCloses() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Disabled before the screen is built, so the check made while the activity starts sees
        // Bluetooth off and asks to enable it.
        shadowOf(adapter).setEnabled(false);
        earphone.place();

        Activity refused = mainScreen().get();
        ShadowActivity.IntentForResult request = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Cancelling the enable request must close the screen rather than leave it waiting.
        shadowOf(refused).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        Activity granted = mainScreen().get();
        request = shadowOf(granted).getNextStartedActivityForResult();
        // The adapter is switched on before RESULT_OK is delivered, so anything the screen checks
        // on that result finds Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        shadowOf(granted).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitForConnection();
        assertFalse(granted.isFinishing());
    }

    @Test
    public void aMissingLocationPermissionIsAskedForThenScansOrCloses() {
        // Denied on the application, so the screen's permission check at startup fails and it asks
        // for fine location.
        shadowOf(AppDriver.app()).denyPermissions(LOCATION);
        earphone.place();

        Activity denied = mainScreen().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The result is delivered directly, with the request code taken from the recorded request
        // so it matches what the activity sent.
        denied.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        Activity granted = mainScreen().get();
        request = shadowOf(granted).getLastRequestedPermission();
        // Granted before the result arrives, so a later permission check agrees with the
        // PERMISSION_GRANTED result.
        shadowOf(AppDriver.app()).grantPermissions(LOCATION);
        granted.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForConnection();
    }

    @Test
    public void locationOffShowsTheDialogAndScansOnReturn() {
        LocationManager location = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are turned off, so no location source is available when
        // the screen starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        earphone.place();

        ActivityController<MainActivity> controller = mainScreen();
        AlertDialog dialog = shownAlert();
        assertEquals(AppDriver.app().getString(R.string.location_required_message),
                shadowOf(dialog).getMessage().toString());
        // Pressing OK on the dialog must open the system location settings.
        pressOk(dialog);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Only GPS is turned back on; pause then resume stands in for returning from the settings
        // screen, and that alone must start the scan.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller.pause().resume();
        waitForConnection();
    }

    @Test
    public void noEarphoneEndsInTheErrorDialogWhoseOkScansAgain() {
        mainScreen();
        // After 8000 of idling there is still no dialog; the next wait allows 4000 more, so the
        // dialog must first appear within that window.
        AppDriver.idle(8000);
        assertNull(shownAlert());
        waitUntil("the error dialog", 4000, () -> shownAlert() != null);
        assertEquals(AppDriver.app().getString(R.string.error_dialog), shadowOf(shownAlert()).getMessage().toString());

        // The earphone is placed before OK is pressed, so the scan that OK starts can find it.
        earphone.place();
        pressOk(shownAlert());
        waitForConnection();
    }

    @Test
    public void aDroppedLinkShowsTheErrorDialog() {
        earphone.place();
        mainScreen();
        waitForConnection();
        // A healthy connection must leave no dialog on screen after a short idle.
        AppDriver.idle(200);
        assertNull(shownAlert());

        // Losing the link must bring up the same error dialog as a failed scan within 100 of
        // idling.
        earphone.dropLink();
        AppDriver.idle(100);
        assertEquals(AppDriver.app().getString(R.string.error_dialog), shadowOf(shownAlert()).getMessage().toString());
    }
}
