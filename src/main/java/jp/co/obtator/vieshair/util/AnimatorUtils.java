package jp.co.obtator.vieshair.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimatorUtils {

    public interface OnAnimatorEndListener {
        void onEnd();
    }

    private AnimatorUtils() {
    }

    /**
     * Calls the listener once the animator has ended; register it before the animation starts.
     */
    public static void handlerEndTimeFor(Animator animator, final OnAnimatorEndListener listener) {
        // onAnimationEnd also runs after cancel, so the listener is called for a cancelled
        // animation too. The listener is never removed, so each later run calls it again.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }
        });
    }
}
