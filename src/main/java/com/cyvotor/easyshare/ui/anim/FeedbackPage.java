package com.cyvotor.easyshare.ui.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Page indicator animation: the dot of the newly selected page swells and settles back to its
 * size.
 */
public class FeedbackPage extends AnimatorBase {

    @Override
    public void animate(View target) {
        // Both axes run 1 → 1.5 → 1 together, so the dot grows evenly and ends at its normal size.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f, 1f));
    }
}
