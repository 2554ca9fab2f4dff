/*
 * Animates a view from fully transparent and one width to the left of its place, to opaque at its
 * place, over the platform's long animation time.
 */
package jp.co.obtator.vieshair.animator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * Slides the measured app name in from the left while fading it in.
 */
public class AppTextAnimator extends ValueAnimator {

    public AppTextAnimator(Context context) {
        setFloatValues(0f, 1f);
        setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    public void animate(final View view) {
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                view.setAlpha(fraction);
                // At fraction 0.5 on a 200 px wide view the shift is -100 px; at fraction 1 it is
                // 0.
                view.setTranslationX((fraction - 1f) * view.getWidth());
            }
        });
        start();
    }
}
