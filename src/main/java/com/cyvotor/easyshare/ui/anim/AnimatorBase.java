/*
 * Base for view animations built on one AnimatorSet. A subclass fills the set in animate; start
 * then resets the view, applies the timing settings and an optional listener, and runs the set on
 * the view. play is the public entry point and only calls start.
 */
package com.cyvotor.easyshare.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

public abstract class AnimatorBase {

    protected long duration = 200;
    private Interpolator interpolator;
    private AnimationListener listener;
    private long startDelay;

    /**
     * Subclasses add their animators here in animate, and the same set is reused on every play.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();

    protected void start(View target) {
        // Resetting first makes each run begin from an untransformed, fully opaque view instead of
        // wherever an earlier run left it.
        resetView(target);
        animate(target);
        // The duration is applied after animate so it overrides the child animators' durations.
        // The interpolator and delay change only when they are set, and a delay of zero or less
        // leaves the set's own.
        animatorSet.setDuration(duration);
        if (null != interpolator) {
            animatorSet.setInterpolator(interpolator);
        }
        if (0 < startDelay) {
            animatorSet.setStartDelay(startDelay);
        }
        if (null != listener) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onRepeat(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onCancel(animation);
                }
            });
        }
        animatorSet.setTarget(target);
        animatorSet.start();
    }

    public static void resetView(View target) {
        target.setAlpha(1);
        target.setScaleX(1);
        target.setScaleY(1);
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotation(0);
        target.setRotationY(0);
        target.setRotationX(0);
    }

    public AnimatorBase setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;

    }

    public abstract void animate(View target);

    public void play(View target) {
        start(target);
    }

    public interface AnimationListener {
        void onStart(Animator animator);

        void onRepeat(Animator animator);

        void onEnd(Animator animator);

        void onCancel(Animator animator);
    }
}
