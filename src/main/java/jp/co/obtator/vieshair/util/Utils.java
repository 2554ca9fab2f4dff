/*
 * Static helpers for the app's views: typed view lookup, a callback once a view has a size, a
 * per-view click filter kept in static fields, collection emptiness, status-bar height, dip to
 * pixel conversion and the soft keyboard.
 */
package jp.co.obtator.vieshair.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Collection;

public class Utils {

    public interface OnMeasuredCallback {
        void onMeasured(View view, int width, int height);
    }

    /**
     * The view whose click was accepted last, and when, for startClickView.
     */
    private static View sLastClickedView;
    /**
     * Both filter fields are static, so the filter is shared by every screen of the process.
     */
    private static long sLastClickTime;

    private Utils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Calls back at once when the view already has its size, otherwise just before its first
     * draw after layout.
     */
    public static void waitForMeasure(final View view, final OnMeasuredCallback callback) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            callback.onMeasured(view, view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the callback runs once; returning true lets that draw go ahead.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                callback.onMeasured(view, view.getWidth(), view.getHeight());
                return true;
            }
        });
    }

    /**
     * Click filter: false when the same view was accepted less than
     * Constants.DURATION_CLICKABLE_FOR_VIEW ms ago.
     */
    public static boolean startClickView(View view) {
        // elapsedRealtime keeps counting during sleep and is not moved by wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        // Another view is accepted at once and takes over the timer; e.g. A at 0 ms then A at 100
        // ms is refused when the duration is over 100 ms, while B at 100 ms is accepted.
        if (view == sLastClickedView && now - sLastClickTime < Constants.DURATION_CLICKABLE_FOR_VIEW) {
            return false;
        }
        sLastClickedView = view;
        sLastClickTime = now;
        return true;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Looks the platform's own dimension up by name; 0 when the platform has none.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getPixelFromDip(Resources resources, int dip) {
        // At density 2.0, 10 dip gives 20 px; the cast drops any fraction, so density 1.5 and 1
        // dip give 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first so the input method has a view to type into.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
