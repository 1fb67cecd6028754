/*
 * Small working replacement for the BGAQRCode library's scanning view (cn.bingoogolapple.qrcode,
 * served by no registry), with only the members the app calls. There is no camera here: the
 * camera calls only switch the scan and its frame on and off, and an image handed to
 * decodeQRCode(Bitmap) stands in for the camera frames. It is decoded by the subclass and the result goes to the Delegate as a scan
 * result would.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    /**
     * Receives the scan results of a QRCodeView.
     */
    public interface Delegate {
        /**
         * A decoded code, or null when the image held none.
         */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError(Exception e);
    }

    protected Delegate mDelegate;
    private boolean spotting;
    private boolean rectShown;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStrokeWidth(BGAQRCodeUtil.dp2px(context, 2));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * This stub opens no camera, unlike the library's view, which starts the camera preview here.
     */
    public void startCamera() {
    }

    public void stopCamera() {
        spotting = false;
        rectShown = false;
        invalidate();
    }

    public void startSpot() {
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        rectShown = true;
        invalidate();
    }

    public boolean isSpotting() {
        return spotting;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * Decodes the given image in place of a camera frame and reports the text (null when no code
     * was found) to the delegate on the calling thread.
     */
    public void decodeQRCode(Bitmap bitmap) {
        String result = bitmap == null ? null : processBitmapData(bitmap);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * Returns the text of the code in the image, or null.
     */
    protected abstract String processBitmapData(Bitmap bitmap);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectShown) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }
}
