/*
 * Flies a copy of a drawable from a source view to a target view inside a RelativeLayout. fly adds
 * a temporary ImageView over the source, moves it along a parabola that ends at the target while
 * shrinking it to 30 percent over one second, and removes it when the animation ends.
 */
package com.cyvotor.easyshare.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlyAnimator {
    private RelativeLayout container;
    private View target;

    public FlyAnimator(RelativeLayout container, View target) {
        this.container = container;
        this.target = target;
    }

    public void fly(View view, Context context, Drawable drawable) {
        final ImageView goods = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                view.getWidth(), view.getHeight());
        goods.setImageDrawable(drawable);
        final int[] parentLocation = new int[2];
        container.getLocationInWindow(parentLocation);
        int[] startLocation = new int[2];
        view.getLocationInWindow(startLocation);
        int[] endLocation = new int[2];
        target.getLocationInWindow(endLocation);
        // Window coordinates become margins inside the container by subtracting the container's
        // position and padding, so the copy sits exactly over the source view.
        lp.leftMargin = startLocation[0] - parentLocation[0]
                - container.getPaddingLeft();
        lp.topMargin = startLocation[1] - parentLocation[1]
                - container.getPaddingTop();
        container.addView(goods, lp);
        float rx = 1f;
        // dx is the distance between the horizontal centres of source and target, and dy is the
        // distance between their top edges. rx is 1, so dx1 equals dx.
        float dx = endLocation[0] - startLocation[0] + target.getWidth() / 2 - view.getWidth() / 2;
        float dy = (float) (endLocation[1] - startLocation[1]);
        final float dx1 = dx / rx;
        // a is chosen so that y reaches dy when s is 1: going right, a/2 - dx = dy; going left,
        // a/2 + dx = dy. Example: dx 200 and dy 100 give a 600, so at s 0.5 the copy is at x 100,
        // y -25 (above its start), and at s 1 it is at 200, 100.
        float a = dx > 0 ? (dy + dx1 * rx) / rx / rx * 2 : (dy - dx1 * rx) / rx / rx * 2;//加速度
        final float a1 = a;
        AnimatorSet set1 = new AnimatorSet();
        set1.setDuration(1000);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
                "scaleX", 1f, 0.3f);
        PropertyValuesHolder alpha2 = PropertyValuesHolder.ofFloat(
                "scaleY", 1f, 0.3f);
        ObjectAnimator rotate = ObjectAnimator.ofPropertyValuesHolder(goods,
                alpha, alpha2);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(new PointF(0, 0));
        // The evaluator ignores the start and end values and uses only the fraction, so the single
        // PointF passed to setObjectValues only fixes the value type.
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue,
                                   Object endValue) {
                PointF point = computePoint(fraction, (PointF) startValue,
                        (PointF) endValue);
                return point;
            }

            public PointF computePoint(float s, PointF start, PointF end) {
                PointF po = new PointF();
                po.x = dx * rx * s;
                // For non-zero dx the linear term always starts the copy moving upward, so the arc
                // rises before it falls onto the target.
                if (dx > 0) {//右
                    po.y = a1 * rx * rx * s * s / 2 - dx1 * rx * s;
                } else {//左
                    po.y = a1 * rx * rx * s * s / 2 + dx1 * rx * s;
                }
                return po;
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                goods.setTranslationX(point.x);
                goods.setTranslationY(point.y);
            }
        });
        // Removing the copy when the set ends leaves the container as it was; the set's 1000 ms
        // covers both the path and the scale animator named rotate.
        set1.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                container.removeView(goods);
            }
        });
        set1.playTogether(valueAnimator, rotate);
        set1.start();
        valueAnimator.start();
    }
}
