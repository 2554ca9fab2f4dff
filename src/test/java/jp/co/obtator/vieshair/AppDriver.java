package jp.co.obtator.vieshair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.obtator.vieshair.adapter.TabPagerAdapter;
import jp.co.obtator.vieshair.util.Constants;

/**
 * Drives the app as a phone does: the host's part (Bluetooth, location), the launcher, started
 * intents, and time passing for both the Rx timers (real threads) and the main looper.
 */
public final class AppDriver {
    /**
     * The size of one time step: waits and idles advance in steps of this length.
     */
    private static final long STEP_MS = 20;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Bluetooth on, location permission granted and location services on; the media player can
     * play the bundled sound (Robolectric's player needs to be told what a source holds).
     */
    public static void hostReady() {
        // Every source counts as 80 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS alone is enough, since either network or GPS counts as location on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts the launcher activity and follows the intent it starts. */
    public static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = start(launcher);
        Intent next = null;
        // The splash screen gets up to 5 s of real and looper time to start the next screen.
        long end = System.currentTimeMillis() + 5000;
        while (next == null && System.currentTimeMillis() < end) {
            idle(STEP_MS);
            // Taking the intent removes it, so each started intent is seen once.
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash screen started nothing");
        }
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // Resolved through the manifest, so both explicit and implicit intents work. An intent
        // that resolves to nothing throws here.
        String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
    }

    /** Presses and releases a finger at (x, y) of the view. */
    public static void touch(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up get the same time, so the press has no length.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs whatever the touch posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases a key on the view. */
    public static void key(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, after the click filter's time has passed. */
    public static void click(View view) {
        // Waits out the click filter first. Otherwise a second click on the same view within that
        // time would be dropped.
        idle(Constants.DURATION_CLICKABLE_FOR_VIEW);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects a tab of the main screen as a tap on its indicator does (Robolectric's TabHost keeps
     * the indicators out of the TabWidget).
     */
    public static void selectTab(Activity main, int index) {
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view as a frame of the screen does, and gives the picture. */
    public static Bitmap draw(View view) {
        // createBitmap throws for a view with zero width or height, such as one not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The dialog fragment the activity shows, or null. */
    public static DialogFragment shownDialog(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // The first added DialogFragment in the manager's order.
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** Lets ms pass in real time and on the main looper's clock. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                // The real sleep lets the Rx timer threads run, and the looper then moves by the
                // same step. At least one step runs even for ms 0, and the looper can end past ms:
                // ms 30 takes two steps, 40 ms.
                Thread.sleep(Math.min(STEP_MS, ms));
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, ms)));
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds, failing after ms. */
    public static void waitUntil(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so one that already holds passes even
            // with ms 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(STEP_MS);
        }
    }

    /** What the main screen shows: its own texts outside the pages, and the current page's. */
    public static List<String> screenTexts(Activity main) {
        ViewPager pager = main.findViewById(R.id.top_view_pager);
        List<String> texts = new ArrayList<>();
        // The pager is skipped so that only the current page's texts are taken; they are added
        // last.
        collect(main.getWindow().getDecorView(), pager, texts);
        texts.addAll(visibleTexts(((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()));
        return texts;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, null, texts);
        return texts;
    }

    private static void collect(View view, View skipped, List<String> texts) {
        // isShown is false when this view or any parent is not VISIBLE, so hidden subtrees are
        // left out.
        if (!view.isShown() || view == skipped) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), skipped, texts);
            }
        }
    }
}
