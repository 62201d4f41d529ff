/*
 * Stand-in for io.codetail.animation.SupportAnimator (CircularReveal backport library, not served by
 * any registry). Holds the reveal's parameters and, on start(), runs Android's own circular reveal
 * (android.view.ViewAnimationUtils) with them; reverse() gives the same reveal with the radii swapped.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SupportAnimator {

    /** Listener without the Animator argument, as the backport declares it. */
    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final View view;
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private Interpolator interpolator;
    private long duration = -1;
    private final List<AnimatorListener> listeners = new ArrayList<>();

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void addListener(AnimatorListener listener) {
        listeners.add(listener);
    }

    /** The closing reveal: same centre, interpolator and duration, radii swapped; no listeners. */
    public SupportAnimator reverse() {
        SupportAnimator reversed = new SupportAnimator(view, centerX, centerY, endRadius, startRadius);
        reversed.interpolator = interpolator;
        reversed.duration = duration;
        return reversed;
    }

    public void start() {
        Animator animator = android.view.ViewAnimationUtils.createCircularReveal(
                view, centerX, centerY, startRadius, endRadius);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        final List<AnimatorListener> targets = new ArrayList<>(listeners);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (AnimatorListener l : targets) l.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimatorListener l : targets) l.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (AnimatorListener l : targets) l.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (AnimatorListener l : targets) l.onAnimationRepeat();
            }
        });
        animator.start();
    }
}
