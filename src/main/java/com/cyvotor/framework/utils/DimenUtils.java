package com.cyvotor.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between dp and pixels, and the screen size, from the context's display metrics.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    /**
     * dp in pixels, rounded to the nearest whole pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before truncating rounds to nearest: 10dp at density 1.5 is 15.0, giving 15;
        // 3dp at 2.75 is 8.25, giving 8.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Width in pixels of the current display area (changes with orientation).
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Usually excludes system bars, so it can be smaller than the physical resolution.
        return metrics.widthPixels;
    }

    /**
     * Height in pixels of the current display area (changes with orientation).
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
