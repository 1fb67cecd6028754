package com.cyvotor.easyshare.transfer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cyvotor.easyshare.Screens;
import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.datatransfer.ReceiveDataCenter;
import com.cyvotor.easyshare.ui.activities.ReceiveActivity;
import com.cyvotor.easyshare.ui.activities.ReceiveQrcodeActivity;
import com.cyvotor.easyshare.ui.activities.TransferMainActivity;
import com.cyvotor.easyshare.ui.adapter.base.TransferRecyclerAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The receiving phone of ScreensTest (its own JVM, see Phone): taps Receive on the home screen,
 * draws the QR screen to a PNG and says where it is, then follows the app to ReceiveActivity and
 * says the files that screen lists once both have arrived.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReceiverScreens.LocalOnlyHotspot.class)
public class ReceiverScreens {

    /**
     * Robolectric's WifiManager never answers startLocalOnlyHotspot; this keeps the request so
     * the test can answer it as the platform does, with a hotspot it named itself.
     */
    @Implements(WifiManager.class)
    public static class LocalOnlyHotspot extends ShadowWifiManager {
        /**
         * Written on the app's thread and polled from the test's, hence volatile.
         */
        static volatile WifiManager.LocalOnlyHotspotCallback callback;
        static volatile Handler handler;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // With no handler given, callbacks go to the main looper, as the platform does.
            LocalOnlyHotspot.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
            LocalOnlyHotspot.callback = callback;
        }
    }

    @Test
    public void receive() throws Exception {
        Phone.listen();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app does not stop on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 524288 free blocks, enough room for the two files.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);

        TransferMainActivity home = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        home.findViewById(R.id.file_receive).performClick();
        Phone.passChecklist(home);
        Activity qrScreen = Phone.follow(home, ReceiveQrcodeActivity.class);

        // the platform brings the local-only hotspot up and names it
        TestServer.await("the hotspot request", () -> LocalOnlyHotspot.callback != null, 30);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The reservation is an inner class of WifiManager, so it is built on the instance.
        // ScreensTest decodes this SSID and passphrase from the drawn code, so the two must stay
        // in step.
        WifiManager.LocalOnlyHotspotReservation reservation = wifi.new LocalOnlyHotspotReservation(
                new SoftApConfiguration.Builder().setSsid("AndroidShare_4821")
                        .setPassphrase("q7Lm2xWv9pKd", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build());
        // Posted to the handler the app asked for, so onStarted runs on the thread it expects.
        LocalOnlyHotspot.handler.post(() -> LocalOnlyHotspot.callback.onStarted(reservation));
        ImageView code = qrScreen.findViewById(R.id.qrcode_img);
        // The code is drawn only after onStarted, so the PNG is taken once the image is set.
        TestServer.await("the QR code", () -> code.getDrawable() != null, 30);
        Phone.say("QR " + Screens.draw(qrScreen.getWindow().getDecorView(), "receiver-1-qrcode"));

        // the sender joins: the QR screen hands over to ReceiveActivity
        Activity receiving = Phone.follow(qrScreen, ReceiveActivity.class);
        RecyclerView list = receiving.findViewById(R.id.recycle_list);
        List<String> listed = new ArrayList<>();
        // Both conditions, so the screen is drawn only when the data and the list agree on two
        // files.
        TestServer.await("the files", () -> ReceiveDataCenter.getInstance().transferStatus.fileCount == 2
                && listed(list, listed).size() == 2, 90);
        // Lets the list settle before the screen is drawn.
        Phone.idle(500);
        Screens.draw(receiving.getWindow().getDecorView(), "receiver-2-receive");
        Phone.say("LISTED " + listed);
        Phone.heard(60);
    }

    /**
     * Refills the caller's list in place so the await lambda can reuse one list; rows without an
     * entry are skipped.
     */
    private static List<String> listed(RecyclerView list, List<String> names) {
        names.clear();
        for (AdapterItem item : ((TransferRecyclerAdapter) list.getAdapter()).getItems()) {
            if (item.entry != null) {
                names.add(item.entry.getDisplayName());
            }
        }
        return names;
    }
}
