/*
 * Stand-in for io.codetail.animation.ViewAnimationUtils (CircularReveal backport library, not served
 * by any registry): createCircularReveal gives a SupportAnimator that runs Android's own circular
 * reveal animator.
 */
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
