package jp.co.obtator.vieshair.animator;

import android.content.Context;

/**
 * Fades the EQ save button out: the fade-in run backwards.
 */
public class EQSettingSaveBtnFadeOutAnimator extends EQSettingSaveBtnFadeInAnimator {

    public EQSettingSaveBtnFadeOutAnimator(Context context) {
        super(context);
        // Replaces the 0 to 1 range set by the parent constructor. The short duration is kept.
        setFloatValues(1f, 0f);
    }
}
