package com.cyvotor.easyshare.ui.view.customview.autofit;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size until its text fits on one line within the view's width; the size
 * the view had when attached is the largest it is given back.
 */
public class AutoFitHelper {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private final TextView textView;
    private final float maxTextSize;
    private final float minTextSize;

    private AutoFitHelper(TextView textView) {
        this.textView = textView;
        // This is the text size in pixels at attach time; refit never goes above it.
        this.maxTextSize = textView.getTextSize();
        // 8sp is converted with the display's scaling; at scaledDensity 2 that is 16px.
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                textView.getResources().getDisplayMetrics());
    }

    public static void attach(TextView textView) {
        final AutoFitHelper helper = new AutoFitHelper(textView);
        // With a single line, only the width decides whether the text fits.
        textView.setSingleLine(true);
        textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of width refits; height changes are ignored.
                if (right - left != oldRight - oldLeft) {
                    helper.refit();
                }
            }
        });
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                helper.refit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        helper.refit();
    }

    private void refit() {
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        // Before the first layout the width is 0, so attach's own refit does nothing. The layout
        // listener refits once a width exists.
        if (width <= 0) {
            return;
        }
        String text = textView.getText().toString();
        TextPaint paint = new TextPaint(textView.getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // The size steps down 1px at a time from the largest size. It stops at minTextSize even if
        // the text still overflows; for example, from 48px to 16px takes at most 32 steps.
        while (size > minTextSize && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Setting an unchanged size is skipped, which avoids a needless relayout.
        if (size != textView.getTextSize()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
