/*
 * Loads a small thumbnail bitmap from a file or a bundled resource, sized toward a 56 dp square.
 * loadBitmap opens the source twice through openStream. A bounds-only decode measures it, a second
 * decode subsamples by an integer factor taken from the longer side, and a matrix then rescales
 * the result. openStream picks the content resolver for two built-in resource URIs and a plain
 * file stream otherwise, so uriString, not path, chooses the source. Errors are printed rather
 * than thrown, and both streams are closed in the finally block.
 */
package com.cyvotor.easyshare.ui.entry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.DimenUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class FileThumbnail implements Serializable {
    private String path;
    private String uriString;

    public FileThumbnail(String path) {
        this.path = path;
        // Starts with a bundled resource URI, so the thumbnail comes from that resource until
        // setUriString is called.
        uriString = "android.resource://com.cyvotor.easyshare/2131230950";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public Bitmap loadBitmap() {
        Bitmap bitmap = null;
        InputStream instream = null;
        InputStream decodeInstream = null;
        try {
            instream = openStream();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inDither = true;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // First decode reads only the dimensions into opt; no bitmap is allocated
            // and the stream is reopened below.
            BitmapFactory.decodeStream(instream, null, opt);

            int width = opt.outWidth;
            int height = opt.outHeight;

            float targetHeight;
            float targetWidth;
            // The decoder sets outWidth and outHeight to -1 when it can't read the header, so an
            // unreadable source returns null here.
            if (width != -1 && height != -1) {
                targetHeight = DimenUtils.dpToPx(AppContext.getContext(), 56);
                targetWidth = DimenUtils.dpToPx(AppContext.getContext(), 56);
                // Integer subsample from the longer side; for example, a 1000x500 image with a 168
                // px target (56 dp at 3x density) gives 1000/168, truncated to 5. A square image
                // matches neither branch and keeps scale 1.
                int scale = 1;
                if (width > height && width > targetWidth) {
                    scale = (int) (width / targetWidth);
                } else if (width < height && height > targetHeight) {
                    scale = (int) (height / targetHeight);
                }

                // Keeps inSampleSize at least 1 before it is passed to the decoder.
                if (scale <= 0) {
                    scale = 1;
                }
                BitmapFactory.Options newOpt = new BitmapFactory.Options();
                newOpt.inSampleSize = scale;
                newOpt.inDither = true;
                newOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A fresh stream is needed because the bounds decode has already consumed the
                // first one.
                decodeInstream = openStream();
                bitmap = BitmapFactory.decodeStream(decodeInstream, null, newOpt);
                // Subsampling rarely lands exactly on the target, so a matrix then scales both
                // sides to targetWidth; for example, a 200x100 bitmap scales by 0.84 and 1.68 to
                // 168x168, so the aspect ratio is not kept.
                if (bitmap != null && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
                    Matrix matrix = new Matrix();
                    float sw = targetWidth / (float) bitmap.getWidth();
                    float sh = targetWidth / (float) bitmap.getHeight();
                    matrix.postScale(sw, sh);
                    Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, false);
                    return tmpBitmap;
                } else {
                    return bitmap;
                }

            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Running in finally, the closes also cover the early returns above.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (decodeInstream != null) {
                try {
                    decodeInstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private InputStream openStream() {
        // A missing file or resource is printed and gives null instead of throwing.
        try {
            // Bundled resource URIs go through the content resolver, anything else is read as a file path
            return "android.resource://com.cyvotor.easyshare/2131230950".equals(uriString) ||
                    "android.resource://com.cyvotor.easyshare/2131230994".equals(uriString) ?
                    AppContext.getContext().getContentResolver()
                            .openInputStream(Uri.parse(uriString)) :
                    new FileInputStream(uriString);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
