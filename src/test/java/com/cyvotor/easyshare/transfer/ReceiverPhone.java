package com.cyvotor.easyshare.transfer;

import android.app.Application;
import android.os.Environment;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.datatransfer.TransferCallbackManager;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.datatransfer.listener.TransferListener;
import com.cyvotor.easyshare.sdk.config.TransferItem;
import com.cyvotor.easyshare.sdk.wifi.hotspot.WifiApController;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ShareResult;
import com.cyvotor.easyshare.util.StoragePaths;
import com.cyvotor.easyshare.wifi.wifiap.listener.ApStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The receiving phone of PipelineTest (run in its own JVM, see Phone): starts the server the way
 * the app does, through TransferCallbackManager.startHotspot, and says what it hears until the
 * sender's end packet; then it says the rows of its historyDB. With -Dphone.room=none the storage
 * has no free space.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverPhone {
    /**
     * Set on the listener's thread and read by the await below, hence volatile.
     */
    private volatile boolean ended;

    @Test
    public void receive() throws Exception {
        Phone.listen();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (!"none".equals(System.getProperty("phone.room"))) {
            // 524288 of 1048576 blocks free, far more than the 270001 bytes sent. With "none"
            // nothing is registered and the storage reports no room.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        }
        // Only these four events are said; the rest are ignored.
        TransferCallbackManager.getInstance().addListener(Phone.listener(TransferListener.class, (name, args) -> {
            switch (name) {
                case "onFileComplete":
                    Phone.say("COMPLETE " + ((FileEntry) args[0]).getDisplayName());
                    break;
                case "onTaskUpdate":
                    ShareResult result = (ShareResult) args[0];
                    Phone.say("END " + result.fileCount + " files " + result.totalBytes + " bytes");
                    // The end packet ends the wait below, without the coordinator having to ask.
                    ended = true;
                    break;
                case "onTransferStart":
                case "onTransferFinish":
                    Phone.say(name);
                    break;
                default:
            }
        }));
        // The callbacks stay empty: readiness is checked by polling the NIO processor instead.
        TransferCallbackManager.getInstance().startHotspot(app, new ApStateListener() {
            @Override
            public void onServerReady(TransferItem serverInfo) {
            }

            @Override
            public void onServerFailed() {
            }
        });
        // READY is said only once the processor runs, since the sender connects right after it.
        TestServer.await("the server", () -> WifiApController.getInstance().getNioProcessor().isRunning(), 30);
        Phone.say("READY");
        // until the sender's end packet, or until the coordinator asks
        TestServer.await("the end", () -> ended || Phone.heardAnything(), 90);
        // The database is opened before it is read.
        HistoryDatabase.getInstance().openDatabase();
        for (FileEntry row : HistoryDatabase.getInstance().getHistory()) {
            // Paths are cut to the part under the app folder, e.g. "/pictures/beach.jpg", the form
            // PipelineTest expects.
            Phone.say("HISTORY " + row.getFileType() + " " + row.getPath().substring(StoragePaths.getAppDir().getPath().length()));
        }
        Phone.sayFiles("RECEIVED", StoragePaths.getAppDir());
        Phone.say("DONE");
        Phone.heard(30);
    }
}
