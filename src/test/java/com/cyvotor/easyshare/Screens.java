package com.cyvotor.easyshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a screen shows: the texts of its visible views, and its picture.
 */
public final class Screens {

    /** Texts of the shown views under a view, in screen order, empty ones left out. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Only TextViews and their subclasses, such as buttons and edit fields, add text. Other
        // views contribute only through their children.
        if (view instanceof TextView && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Walks depth-first in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the view as it shows on screen into target/screens/name.png; returns the file. */
    public static File draw(View view, String name) throws IOException {
        if (view.getWidth() == 0) { // a window that was never laid out: as wide as the screen
            // The height is UNSPECIFIED, so the picture is as tall as the content asks for.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        File png = new File("target/screens", name + ".png");
        png.getParentFile().mkdirs();
        // createBitmap rejects a zero width or height, such as a window with no content.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the absolute path, so the printed path can be found from any directory.
        return png.getAbsoluteFile();
    }
}
