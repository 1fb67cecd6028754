/*
 * Runs the QR encoding in doInBackground and passes the bitmap to the callback from onPostExecute
 * on the main thread. The code is 250 dp wide and uses one fixed dark color. If a FileThumbnail is
 * stored under "user_info" in SharedPrefs, its bitmap is embedded as the logo; otherwise a plain
 * code is drawn.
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
 * Builds a QR bitmap for the text "ssid:password" off the main thread.
 */
public class PasswordQrCodeTask extends AsyncTask<Void, Void, Bitmap> {

    private ResultCallback<Bitmap> callback;

    private String ssid;
    private String password;
    public PasswordQrCodeTask(String ssid, String password, ResultCallback<Bitmap> callback) {
        this.ssid = ssid;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return generateQrCode(params);
    }

    protected Bitmap generateQrCode(Void... params) {
        // A cancelled task returns null here, and because AsyncTask then calls onCancelled rather
        // than onPostExecute, the callback is not run.
        if (isCancelled()) {
            return null;
        }

        Bitmap bitmap;
        FileThumbnail thumbnail = SharedPrefs.getObject("user_info");

        if (thumbnail != null) {
            //生成带icon
            bitmap = QRCodeEncoder.syncEncodeQRCode(ssid + ":" + password, BGAQRCodeUtil.dp2px(AppContext.getInstance(), 250.0F), Color.parseColor("#201B1B"),
                    thumbnail.loadBitmap());
        } else {
            // dp2px turns 250 dp into pixels for the screen density, so the code has the same
            // physical size on every device.
            bitmap = QRCodeEncoder.syncEncodeQRCode(ssid + ":" + password, BGAQRCodeUtil.dp2px(AppContext.getInstance(), 250.0F), Color.parseColor("#201B1B"));
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }

    protected void deliverResult(Bitmap result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
