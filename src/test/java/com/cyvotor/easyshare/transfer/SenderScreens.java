package com.cyvotor.easyshare.transfer;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvotor.easyshare.Screens;
import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.ui.activities.ScanActivity;
import com.cyvotor.easyshare.ui.activities.SendActivity;
import com.cyvotor.easyshare.ui.activities.TransferMainActivity;
import com.cyvotor.easyshare.ui.adapter.base.TransferRecyclerAdapter;
import com.cyvotor.easyshare.ui.adapter.data.AdapterItem;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sending phone of ScreensTest (its own JVM, see Phone): picks a picture and a document on
 * the home screen and taps Send; handed the receiver's QR picture, the scanner opens SendActivity,
 * which joins over 127.0.0.1 (Robolectric's ConnectivityManager stands in for the radio). It says
 * each row's progress once the send ends, then leaves the screen and says the dialog the home
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SenderScreens {

    @Test
    public void send() throws Exception {
        Phone.listen();
        System.setProperty("easyshare.host", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ActivityController<TransferMainActivity> homeController = Robolectric.buildActivity(TransferMainActivity.class).setup();
        TransferMainActivity home = homeController.get();
        // Send mode first, then the selection, then the send button.
        home.findViewById(R.id.file_send).performClick();
        // what ticking the two files in the Images and Files tabs puts in the selection
        EntryCache.getInstance().putEntries(Arrays.asList(Phone.picture(), Phone.document()));
        home.findViewById(R.id.send_files).performClick();
        Phone.passChecklist(home);
        ScanActivity scanner = Phone.follow(home, ScanActivity.class);
        Phone.say("SCANNING");

        // The coordinator's line is "scan <path>"; the prefix is stripped to read the receiver's
        // PNG.
        byte[] png = Files.readAllBytes(Paths.get(Phone.heard(120).replaceFirst("^scan ", "")));
        ((ZXingView) scanner.findViewById(R.id.zxingview)).decodeQRCode(BitmapFactory.decodeByteArray(png, 0, png.length));
        // Robolectric does not start the activity itself; the intent is taken here and used below.
        Intent send = shadowOf(scanner).getNextStartedActivity();
        // The regex keeps only the simple class name; "scanner closed" is added only if the
        // scanner finishes itself.
        Phone.say("SEND " + send.getComponent().getClassName().replaceAll(".*\\.", "") + " " + send.getStringExtra("ssid") + " "
                + send.getStringExtra("password") + (scanner.isFinishing() ? ", scanner closed" : ""));
        // Built from the scanner's own intent, so the SSID and password reach SendActivity as the
        // app passes them.
        ActivityController<SendActivity> sendController = Robolectric.buildActivity(SendActivity.class, send).setup();
        SendActivity sending = sendController.get();

        // Joined after SendActivity is up, so it is the screen that sees the network arrive.
        Phone.joinNetwork(app);
        // The success image shows once the send has ended, so the rows hold their final progress.
        TestServer.await("the result", () -> sending.findViewById(R.id.success_img).isShown(), 90);
        RecyclerView list = sending.findViewById(R.id.recycle_list);
        for (AdapterItem item : ((TransferRecyclerAdapter) list.getAdapter()).getItems()) {
            if (item.entry != null) {
                // a picture row counts down to 0, a file row up to 100 and then finishes
                Phone.say("ROW " + item.entry.getDisplayName() + " " + (item.type == 3
                        ? "picture " + item.imageProgress : "file " + item.fileProgress + " " + item.state));
            }
        }
        Screens.draw(sending.getWindow().getDecorView(), "sender-1-send");

        // back, confirm: the home screen shows the result
        sending.onBackPressed();
        Phone.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.diconncet_button).performClick();
        // SendActivity is torn down before home resumes, so the dialog read next is the one home
        // shows.
        sendController.pause().stop().destroy();
        homeController.resume();
        // Lets the home screen show its dialog before it is read.
        Phone.idle(500);
        Dialog result = ShadowDialog.getLatestDialog();
        Screens.draw(result.getWindow().getDecorView(), "sender-2-result");
        Phone.say("RESULT " + result.getClass().getSimpleName() + (result.isShowing() ? " showing " : " ")
                + ((TextView) result.findViewById(R.id.files)).getText() + " "
                + ((TextView) result.findViewById(R.id.files_size)).getText());
        Phone.heard(60);
    }
}
