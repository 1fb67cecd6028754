package com.cyvotor.easyshare.config;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.ui.activities.AboutUsActivity;
import com.cyvotor.easyshare.ui.activities.FeedbackActivity;
import com.cyvotor.easyshare.util.analytics.DbStatisticsWorker;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.analytics.UrlReportTask;
import com.cyvotor.easyshare.util.crash.CrashReporter;
import com.cyvotor.framework.utils.DirectoryUtils;
import com.diditransfer.tools.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void startFetchesTheServersRecommendedApps() throws Exception {
        JSONArray served = server.data().getJSONArray("applist");
        TestServer.await(() -> RecommendAppManager.getInstance().loadApps().contains(served.optString(0)));
        assertEquals(served.toString(), new JSONArray(RecommendAppManager.getInstance().loadApps()).toString());
    }

    @Test
    public void aboutScreenShowsTheServersUpdateAndAForcedOneCantBeDismissed() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.app_check_update).performClick();
        TestServer.await(() -> about.getString(R.string.check_for_update_latest).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject data = server.data();
        data.getJSONObject("release").put("version_code", 6).put("update_info", "Faster transfers");
        server.setData(data);
        ServerPrefs.saveCheckUpdateReqTime(0);
        SystemClock.sleep(1000); // FastClickUtils drops a second tap that comes too soon
        about.findViewById(R.id.app_check_update).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Faster transfers", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.dismiss();

        data.getJSONObject("release").put("force_update", true).put("update_info", "Required update");
        server.setData(data);
        ServerPrefs.saveCheckUpdateReqTime(0);
        SystemClock.sleep(1000); // FastClickUtils drops a second tap that comes too soon
        about.findViewById(R.id.app_check_update).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("Required update", ((TextView) forced.findViewById(R.id.content)).getText().toString());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.cancel).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackTypedOnTheScreenReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText message = feedback.findViewById(R.id.editor);
        message.setText("   ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());

        message.setText("files stop at 99%");
        ((EditText) feedback.findViewById(R.id.editor_contact)).setText("me@example.org");
        feedback.findViewById(R.id.btn_submit).performClick();
        TestServer.await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().stream().anyMatch(f -> "files stop at 99%".equals(f.optString("message"))
                && "me@example.org".equals(f.optString("contact"))));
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
    public void aSentStatisticDeletesItsOwnRowAndNotAnotherOfTheSameAction() {
        HistoryDatabase.getInstance().insertStatistics("test", "stored_action", false, "first");
        HistoryDatabase.getInstance().insertStatistics("test", "stored_action", false, "second");
        UrlReportTask first = HistoryDatabase.getInstance().getStatistics().stream()
                .filter(task -> "stored_action".equals(task.getAction())).findFirst().get();
        DbStatisticsWorker.getInstance().deleteStoredStatistic(first);
        assertEquals(Arrays.asList("second"), HistoryDatabase.getInstance().getStatistics().stream()
                .filter(task -> "stored_action".equals(task.getAction())).map(UrlReportTask::getExtra1)
                .collect(Collectors.toList()));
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
