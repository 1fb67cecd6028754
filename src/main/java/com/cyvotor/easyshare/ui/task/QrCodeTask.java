/*
 * Encodes a string into a 250 dp QR code bitmap in the background and delivers it to a callback on
 * the main thread. When a FileThumbnail is stored under the user_info preference key, its bitmap
 * is passed to the encoder as a logo; otherwise the code is generated without one. Both branches
 * use the same size and foreground color.
 */
package com.cyvotor.easyshare.ui.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.cyvotor.easyshare.ui.entry.FileThumbnail;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.AppContext;

/**
 * @ClassName: QrCodeTask
 */
public class QrCodeTask extends AsyncTask<Void, Void, Bitmap> {
    private String content;
    private ResultCallback<Bitmap> callback;

    public QrCodeTask(String content, ResultCallback<Bitmap> callback) {
        this.content = content;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return generateQrCode(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    protected Bitmap generateQrCode(Void... params) {
        if (isCancelled()) {
            return null;
        }
        FileThumbnail fileThumbnail = SharedPrefs.getObject("user_info");
        if (fileThumbnail != null) {
            // dp2px converts 250 dp to pixels for the current display density, so the bitmap's
            // pixel size differs from device to device.
            return QRCodeEncoder.syncEncodeQRCode(content, BGAQRCodeUtil.dp2px(AppContext.getContext(), 250), Color.parseColor("#201B1B"), fileThumbnail.loadBitmap());
        }
        return QRCodeEncoder.syncEncodeQRCode(content, BGAQRCodeUtil.dp2px(AppContext.getContext(), 250), Color.parseColor("#201B1B"));
    }

    protected void deliverResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        callback.onResult(bitmap);
    }
}
