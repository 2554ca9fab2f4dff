package jp.co.obtator.vieshair;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import earphone.Earphone;

/**
 * The start: runs the app under Robolectric as a phone does, with one stand-in earphone near, and
 * prints what each tab shows once connected. Run it with the README's start command; the test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppDriver.hostReady();
        // One earphone in range of the scan, at -60 dBm.
        Earphone earphone = new Earphone("00:11:22:33:44:55", -60).place();
        Activity main = AppDriver.launch();
        System.out.println("== " + main.getClass().getSimpleName() + " started, scanning");
        // Up to 11 s for the app to scan, connect and send its first frame.
        long end = System.currentTimeMillis() + 11000;
        // The list fills as the app writes to the earphone, so the first frame marks the
        // connection.
        while (earphone.received.isEmpty() && System.currentTimeMillis() < end) {
            AppDriver.idle(100);
        }
        // Half a second more for the replies to reach the screen.
        AppDriver.idle(500);
        System.out.println(earphone.received.isEmpty() ? "== not connected" : "== connected to " + earphone.address);
        // The main screen has four tabs.
        for (int tab = 0; tab < 4; tab++) {
            AppDriver.selectTab(main, tab);
            System.out.println("== tab " + tab + ": " + AppDriver.screenTexts(main));
        }
        // There is no latest dialog when none was ever shown.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog: " + AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
    }
}
