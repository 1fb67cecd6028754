package com.cyvotor.easyshare.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A translucent cover laid over an image preview. Progress is the covered share in percent, drawn
 * from the top: 100 hides the whole preview and 0 shows it clear.
 */
public class RectangleProgressBar extends View {

    private final Paint paint = new Paint();
    /**
     * The bar starts at 100, so the preview is fully covered until the first setProgress.
     */
    private int progress = 100;

    public RectangleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100; for example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0) {
            // The division is in float, so small views keep fractional heights. For example,
            // height 200 at progress 30 covers 0..60px.
            canvas.drawRect(0, 0, getWidth(), getHeight() * progress / 100f, paint);
        }
    }
}
