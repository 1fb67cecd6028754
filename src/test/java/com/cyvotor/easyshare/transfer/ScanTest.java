package com.cyvotor.easyshare.transfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvotor.easyshare.ui.activities.ScanActivity;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner handed a picture that is not a receiver's code (ScreensTest hands it a real one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @Test
    public void a_picture_without_a_code_or_with_another_apps_code_keeps_the_scanner_on_its_error() {
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class,
                new Intent().putExtra("scan_type", 0)).setup().get();
        ZXingView camera = scanner.findViewById(R.id.zxingview);
        String notCorrect = RuntimeEnvironment.getApplication().getString(R.string.txt_qrcode_not_correct);

        // An all-white picture holds no code at all.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain link and a standard Wi-Fi join code: readable codes, but not a receiver's.
        String[] otherCodes = {"https://example.com/app", "WIFI:S:HomeNet;T:WPA;P:secret123;;"};
        // i = -1 is the blank picture; 0 and 1 are the two other codes.
        for (int i = -1; i < otherCodes.length; i++) {
            // Cleared each round so the toast checked belongs to this picture.
            ShadowToast.reset();
            camera.decodeQRCode(i < 0 ? blank : QRCodeEncoder.syncEncodeQRCode(otherCodes[i], 300, Color.BLACK));
            String what = i < 0 ? "no code" : otherCodes[i];
            assertEquals(what, notCorrect, ShadowToast.getTextOfLatestToast());
            assertFalse(what, scanner.isFinishing());
            assertNull(what, shadowOf(scanner).getNextStartedActivity());
        }
        // After each rejection the camera must keep scanning, not stop on the first bad code.
        assertTrue("scanning goes on", camera.isSpotting());
    }
}
