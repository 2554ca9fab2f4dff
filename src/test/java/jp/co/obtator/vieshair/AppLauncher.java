package jp.co.obtator.vieshair;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric as a phone does and prints what the screen shows.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppDriver.hostReady();
        Activity main = AppDriver.launch();
        System.out.println("== " + main.getClass().getSimpleName() + " started");
        AppDriver.idle(11000);
        System.out.println("== screen: " + AppDriver.screenTexts(main));
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog: " + AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
    }
}
