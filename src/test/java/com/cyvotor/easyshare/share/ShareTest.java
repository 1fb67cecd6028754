package com.cyvotor.easyshare.share;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotor.easyshare.ui.activities.BluetoothShareActivity;
import com.cyvotor.easyshare.ui.activities.GPShareActivity;
import com.cyvotor.easyshare.ui.activities.ShareActivity;
import com.cyvotor.easyshare.ui.activities.WebTransferActivity;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** ShareActivity's three ways to pass the app on, and the screens beside them. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShareActivity openShare() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private byte[] apkBytes() throws Exception {
        // The installed APK, which every share path must hand over byte for byte.
        return Files.readAllBytes(new File(app.getPackageResourcePath()).toPath());
    }

    /** The chooser holds an ACTION_SEND to the Bluetooth app whose stream is the APK's content URI. */
    private void assertSendsApkByBluetooth(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.bluetooth", send.getPackage());
        // Without the read grant the Bluetooth app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.diditransfer.tools.provider", uri.getAuthority());
        // The bytes are read through the app's own provider, by the URI the intent carries.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(apkBytes(), in.readAllBytes());
        }
    }

    @Test
    public void bluetoothSendsTheApkToTheBluetoothApp() throws Exception {
        ShareActivity share = openShare();
        share.findViewById(R.id.bluetooth_share).performClick();
        // A confirm dialog comes before the chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertSendsApkByBluetooth(shadowOf(share).getNextStartedActivity());
        // After confirming, the dialog must be dismissed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bluetoothScreenSendsTheApkToo() throws Exception {
        BluetoothShareActivity screen = Robolectric.buildActivity(BluetoothShareActivity.class).setup().get();
        screen.findViewById(R.id.bluetooth_btn).performClick();
        assertSendsApkByBluetooth(shadowOf(screen).getNextStartedActivity());
    }

    private void installShareTarget(String pkg, String activity, String label) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = activity;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Only activities with CATEGORY_DEFAULT answer implicit activity intents.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a constant, so this checked exception should never be thrown; it is
            // rethrown as an AssertionError.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
    }

    @Test
    public void shareMoreListsTargetsInOrderAndSendsTheStoreLink() {
        // The install order differs from the expected order below, so the order shown comes from
        // the app.
        installShareTarget("com.facebook.katana", "com.facebook.katana.Other", "Facebook other");
        installShareTarget("com.facebook.orca", "com.facebook.orca.Share", "Messenger");
        installShareTarget("com.whatsapp", "com.whatsapp.Share", "WhatsApp");
        installShareTarget("com.facebook.katana",
                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "Facebook");
        ShareActivity share = openShare();
        share.findViewById(R.id.share_more).performClick();
        // The target list fills in through the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        // Only the first page of the pager is read.
        GridView grid = (GridView) pager.getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        // The listed apps by their priority, then the others (a listed package's other activity too).
        assertEquals(Arrays.asList("WhatsApp", "Facebook", "Messenger", "Facebook other"), shown);

        // Position 2 is Messenger in the order asserted above.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.facebook.orca", "com.facebook.orca.Share"), sent.getComponent());
        // The referrer is URL-encoded: "utm_source%3DSHARE" stands for "utm_source=SHARE".
        assertEquals(app.getString(R.string.share_text_content)
                        + "https://play.google.com/store/apps/details?id=com.cyvotor.easyshare&referrer=utm_source%3DSHARE",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wifiShareServesTheApkUntilTheScreenCloses() throws Exception {
        // This makes the shown address 127.0.0.1.
        System.setProperty("easyshare.host", "127.0.0.1");
        ShareActivity share = openShare();
        share.findViewById(R.id.wifi_share).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(WebTransferActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<WebTransferActivity> screen = Robolectric.buildActivity(WebTransferActivity.class, next).setup();
        String address = ((TextView) screen.get().findViewById(R.id.web_address)).getText().toString();
        assertEquals("http://127.0.0.1:8080", address);
        HttpURLConnection get = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = get.getInputStream()) {
            assertEquals(200, get.getResponseCode());
            assertArrayEquals(apkBytes(), in.readAllBytes());
        }

        screen.pause().stop().destroy();
        try {
            // Only a refused connection counts as closed; any other error fails the test.
            new Socket("127.0.0.1", 8080).close();
            fail("the server still answers after the screen closed");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void gpSharePageGoesBack() {
        Activity page = Robolectric.buildActivity(GPShareActivity.class).setup().get();
        // The title shows which page opened.
        assertEquals(app.getString(R.string.via_qrcode_share),
                ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
