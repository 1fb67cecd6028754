package com.cyvotor.easyshare.config;

import android.os.Environment;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.analytics.DbStatisticsWorker;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.crash.CrashReporter;
import com.cyvotor.framework.utils.DirectoryUtils;
import com.cyvotor.easyshare.ui.entry.ConnectionConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
        server.setModuleData("getHotAppRecommendConfig",
                new JSONObject().put("applist", new JSONArray(Arrays.asList("org.example.one", "org.example.two"))));
    }

    @Test
    public void startFetchesTheRecommendedApps() throws Exception {
        TestServer.await(() -> RecommendAppManager.getInstance().loadApps().contains("org.example.one"));
        assertEquals(Arrays.asList("org.example.one", "org.example.two"), RecommendAppManager.getInstance().loadApps());
    }

    @Test
    public void updateCheckReportsTheServersUpdate() throws Exception {
        server.setModuleData("getUpdateConfig", new JSONObject().put("address", "market://details?id=x")
                .put("is_open_dialog", true).put("force_update", true).put("type", 1001)
                .put("interval_time", 60).put("update_info", "<b>new</b>"));
        AtomicReference<ConnectionConfig> update = new AtomicReference<>();
        CheckUpdateManager.getInstance().checkUpdate(new ServerApi.CheckUpdateRequest.CheckUpdateListener() {
            public void onUpdate(ConnectionConfig config) { update.set(config); }
            public void onNoUpdate() { }
            public void onUpdateFailed() { }
        });
        TestServer.await(() -> update.get() != null);
        assertTrue(update.get().isVisible());
        assertEquals(60, update.get().getPort());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        ServerApi.sendFeedback("me@example.org", "files stop at 99%", new UpdateCallback() {
            public void onNoUpdate() { result.set("sent"); }
            public void onUpdateFailed() { result.set("failed"); }
        });
        TestServer.await(() -> result.get() != null);
        assertEquals("sent", result.get());
        assertTrue(server.feedback().stream().anyMatch(f -> "files stop at 99%".equals(f.optString("message"))));
    }

    @Test
    public void statisticsSentWhileTheServerIsDownAreKeptAndSentLater() throws Exception {
        TestServer.stop();
        StatisticsQueue.getInstance().sendNormal("test", "offline_action", false);
        TestServer.await(() -> HistoryDatabase.getInstance().getStatistics().stream()
                .anyMatch(task -> "offline_action".equals(task.getAction())));
        server = TestServer.get();
        DbStatisticsWorker.getInstance().start();
        TestServer.await(() -> server.requests().stream().anyMatch(r -> "offline_action".equals(r.query.get("action"))));
        TestServer.await(() -> HistoryDatabase.getInstance().getStatistics().isEmpty());
    }

    @Test
    public void aSavedCrashIsUploadedOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.StoragePaths.crashDir);
        DirectoryUtils.writeText("5===easyshare===java.lang.IllegalStateException: boom", new File(dir, "crash_report"));
        for (int i = 0; i < 2; i++) {
            Thread upload = new Thread(CrashReporter::sendPendingReport);
            upload.start();
            upload.join();
        }
        long uploads = server.requests().stream().filter(r -> r.path.endsWith("/errorlog/crash.php")).count();
        assertEquals(1, uploads);
        assertTrue(server.requests().stream().anyMatch(r -> r.form.getOrDefault("LOGCAT", "").contains("boom")));
    }
}
