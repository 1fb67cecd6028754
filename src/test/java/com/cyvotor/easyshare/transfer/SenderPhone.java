package com.cyvotor.easyshare.transfer;

import android.app.Application;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.datatransfer.SendManager;
import com.cyvotor.easyshare.datatransfer.listener.TransferObserver;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.wifi.wifiap.WifiApFactory;
import com.cyvotor.easyshare.wifi.wifiap.listener.ClientCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The sending phone of PipelineTest (run in its own JVM, see Phone): once told "send", it joins
 * the receiver's hotspot through WifiApFactory as SendPresenter does (Robolectric's
 * ConnectivityManager stands in for the radio), then sends a picture and a document through
 * SendManager and says what its observer hears.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderPhone {
    /**
     * Both flags are set on callback threads and polled here, hence volatile.
     */
    private volatile boolean connected;
    private volatile boolean ended;

    @Test
    public void send() throws Exception {
        Phone.listen();
        // Makes the sender reach the receiver on this machine rather than on a hotspot address.
        System.setProperty("easyshare.host", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageEntry picture = Phone.picture();
        // The two entries need distinct ids.
        picture.fileId = 11;
        DocumentEntry document = Phone.document();
        document.fileId = 12;
        // Said before sending so PipelineTest can compare each source with what arrived.
        Phone.sayFiles("SOURCE", new File(Environment.getExternalStorageDirectory(), "DCIM"));
        Phone.sayFiles("SOURCE", new File(Environment.getExternalStorageDirectory(), "Documents"));
        SendManager.getInstance().addTaskListener(observer());
        Phone.say("READY");
        // Waits for the coordinator's "send".
        Phone.heard(60);
        LongSparseArray<List<? extends FileEntry>> selected = new LongSparseArray<>();
        // The selection is keyed by file-type ordinal, one list per type.
        selected.put(TransferDefs.FileType.IMAGE.ordinal(), Arrays.asList(picture));
        selected.put(TransferDefs.FileType.DOCUMENT.ordinal(), Arrays.asList(document));
        SendManager.getInstance().addEntries(selected);
        // 200000 + 70001 bytes; sending before the scan has sized both entries would start with
        // the wrong total.
        TestServer.await("the scan", () -> SendManager.getInstance().getTotalSize() == 270_001, 20);

        TransferTask circle = new TransferTask("DIRECT-rx-EasyShare", 19);
        circle.displayName = circle.peerName;
        circle.tag = "12345678";
        // The connect request comes first; joinNetwork then brings up the network it waits for.
        WifiApFactory.getInstance().getApCallback(app).connect(circle, clientCallback());
        Phone.joinNetwork(app);
        TestServer.await("the connection", () -> connected, 60);

        // as SendActivity does: the selection is queued, then the connection starts, and once it
        // is made (SendPresenter's 106) the send starts
        SendManager.getInstance().startSend(null);
        TestServer.await("the end", () -> ended, 60);
        Phone.heard(30);
    }

    /** Says the events of a send: each entry's start, progress and end, the totals, a pause. */
    private TransferObserver observer() {
        return Phone.listener(TransferObserver.class, (name, args) -> {
            StringBuilder line = new StringBuilder(name);
            for (Object arg : args) {
                // FileEntry args are written as their display name and ShareResult as
                // "count/bytes", e.g. "onSendEnd 2/270001".
                line.append(' ').append(arg instanceof FileEntry ? ((FileEntry) arg).getDisplayName()
                        : arg instanceof ShareResult ? ((ShareResult) arg).fileCount + "/" + ((ShareResult) arg).totalBytes
                        : arg);
            }
            Phone.say(line.toString());
            // onPause also ends the wait, since a refusing receiver never lets the send end.
            ended |= name.equals("onSendEnd") || name.equals("onPause");
        });
    }

    private ClientCallback clientCallback() {
        return Phone.listener(ClientCallback.class, (name, args) -> {
            // On success the FileMeta's path is said too.
            Phone.say("client " + name + (name.equals("onConnectSuccess") ? " " + ((FileMeta) args[0]).path : ""));
            connected |= name.equals("onConnectSuccess");
        });
    }
}
