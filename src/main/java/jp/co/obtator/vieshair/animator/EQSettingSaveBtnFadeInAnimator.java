/*
 * Runs a view's alpha from 0 to 1 over the platform's short animation time, starting as soon as
 * animate is called; the fade-out subclass only swaps the values to 1 and 0, so both use this
 * listener.
 */
package jp.co.obtator.vieshair.animator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * Fades the EQ save button in.
 */
public class EQSettingSaveBtnFadeInAnimator extends ValueAnimator {

    public EQSettingSaveBtnFadeInAnimator(Context context) {
        setFloatValues(0f, 1f);
        setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public void animate(final View view) {
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        start();
    }
}
