package com.cyvotor.easyshare.ui.view.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that spread out from the centre and fade, shown while a connection is being made.
 */
public class WaveView extends View {

    private static final int WAVE_COUNT = 3;
    private static final long WAVE_DURATION = 2400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2D97F1);
    }

    public void startWave() {
        // A second start while running is ignored, so there is never more than one animator.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(WAVE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // phase runs linearly from 0 to 1 every 2400 ms and then starts again.
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // stopWave sets animator to null, which makes onDraw draw nothing.
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest ring is limited by the shorter half-side, so rings never leave the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Each ring runs the same cycle, offset by an equal share of it.
            float fraction = (phase + (float) i / WAVE_COUNT) % 1f;
            // Alpha falls from 102 (0.4 × 255) at the centre to 0 at the edge. For example, at
            // phase 0.5, ring 1 has fraction 0.833, radius 0.833 × max and alpha 17.
            paint.setAlpha((int) (255 * (1f - fraction) * 0.4f));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }
}
