package com.cyvotor.easyshare.history;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.datatransfer.history.HistoryDatabase;
import com.cyvotor.easyshare.model.TransferDefs.FileType;
import com.cyvotor.easyshare.ui.activities.FolderActivity;
import com.cyvotor.easyshare.ui.activities.HistoryActivity;
import com.cyvotor.easyshare.ui.activities.TransferMainActivity;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.util.StoragePaths;
import com.diditransfer.tools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.cyvotor.easyshare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The received-files history, opened from the main screen's history button, over rows recorded in
 * historyDB the way the receive pipeline records them (HistoryDatabase.insertHistory).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row
public class HistoryTest {
    /**
     * One day in milliseconds. Files recorded with the same time and sender form one transfer, so
     * 20 * DAY and 21 * DAY make two transfers, and the later one is listed first.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorageAndEmptyHistory() throws Exception {
        // The installer singleton keeps the Application of the test that made it; one per test.
        Field installer = ApkInstaller.class.getDeclaredField("instance");
        installer.setAccessible(true);
        installer.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The files are written to and deleted from shared storage, which needs both permissions
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        HistoryDatabase db = HistoryDatabase.getInstance();
        db.openDatabase();
        // Removes rows left by earlier tests, so the counts below see only this test's records.
        db.deleteHistoryRecords(db.getHistory());
    }

    /** Writes a received file and records it, sent by user at time, as the pipeline does. */
    private static File record(FileEntry entry, FileType type, File file, long time, String user) throws Exception {
        // A folder is recorded as it is, and only plain files get content written.
        if (!file.isDirectory()) {
            file.getParentFile().mkdirs();
            // The content is "data of " plus the name, so the size depends on the name. For
            // example, notes.txt holds 17 bytes.
            Files.write(file.toPath(), ("data of " + file.getName()).getBytes());
        }
        entry.setFileType(type);
        entry.isDirectory = file.isDirectory();
        // The id is the time plus the name's hash, so files in one transfer get distinct ids as
        // long as their hashes differ.
        entry.fileId = time + file.getName().hashCode();
        entry.setModifiedTime(time);
        entry.setPath(file.getPath());
        entry.setDisplayName(file.getName());
        // For a directory, File.length() does not give the size of its contents.
        entry.setSize(file.length());
        // insertHistory returns false when the row was not stored.
        assertTrue(HistoryDatabase.getInstance().insertHistory(entry, user));
        return file;
    }

    private HistoryActivity openHistory() throws Exception {
        TransferMainActivity main = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        main.findViewById(R.id.history).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        // Built from the very intent the main screen started, as the launcher would deliver it.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerview);
        // Rows load asynchronously, so the test waits until the list is shown and has children.
        TestServer.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return history;
    }

    /**
     * Searches only the rows laid out right now, which is why the screen qualifier makes the
     * screen tall.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " is not listed in " + texts(list));
    }

    @Test
    public void historyListsTwoTransfersByKindAndDeletesOneFile() throws Exception {
        record(new AppFileEntry(), FileType.APK, new File(StoragePaths.getAppsDir(), "game.apk"), 20 * DAY, "Alice");
        record(new ImageEntry(), FileType.IMAGE, new File(StoragePaths.getPicturesDir(), "beach.jpg"), 20 * DAY, "Alice");
        File notes = record(new DocumentEntry(), FileType.DOCUMENT, new File(StoragePaths.getFilesDir(), "notes.txt"), 21 * DAY, "Bob");

        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerview);
        List<String> shown = texts(list);
        // newest transfer first, each with its sender, a header per kind and the files
        List<String> order = Arrays.asList("From Bob", "Documents (1)", "notes.txt",
                "From Alice", "Apps (1)", "game.apk", "Photos (1)");
        int last = -1;
        for (String text : order) {
            // Each expected text must appear after the one before it, and other texts may sit
            // between them. indexOf takes the first match.
            assertTrue(text + " after " + last + " in " + shown, shown.indexOf(text) > last);
            last = shown.indexOf(text);
        }
        assertEquals(1, countImageTiles(list)); // beach.jpg as a picture tile

        // Switches to edit mode, where tapping a row's list selects it for deletion.
        history.findViewById(R.id.edit).performClick();
        row(list, "notes.txt").findViewById(R.id.transfer_list).performClick();
        history.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Nothing is deleted until the dialog is confirmed.
        confirm.findViewById(R.id.continue_button).performClick();
        // Waits for the dialog to close and the reloaded list to show again.
        TestServer.await(() -> !confirm.isShowing() && list.getVisibility() == View.VISIBLE);

        // The file on storage is removed, not only its row.
        assertFalse(notes.exists());
        assertEquals(2, HistoryDatabase.getInstance().getHistory().size()); // game.apk and beach.jpg stay
        shown = texts(list);
        assertFalse(shown.contains("notes.txt"));
        // A transfer whose only file is deleted loses its sender header too.
        assertFalse(shown.contains("From Bob"));
        assertTrue(shown.contains("game.apk"));
    }

    /**
     * Counts rows that hold an image preview. Rows of other kinds have none, and a picture row is
     * found this way rather than by its name.
     */
    private static int countImageTiles(RecyclerView list) {
        int tiles = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.image_preview) != null) tiles++;
        }
        return tiles;
    }

    @Test
    public void aReceivedFolderOpensInFolderActivityWithItsEntries() throws Exception {
        File holiday = new File(StoragePaths.getFilesDir(), "Holiday");
        // A folder with a subfolder and a plain file, so both kinds are listed.
        new File(holiday, "maps").mkdirs();
        Files.write(new File(holiday, "plan.txt").toPath(), "plan".getBytes());
        Files.write(new File(holiday, "maps/city.png").toPath(), "png".getBytes());
        // The folder itself is the recorded entry, and record() writes nothing into it.
        record(new DocumentEntry(), FileType.DOCUMENT, holiday, 22 * DAY, "Carol");

        HistoryActivity history = openHistory();
        row(history.findViewById(R.id.recyclerview), "Holiday").findViewById(R.id.operate_btn).performClick();
        // The folder screen is started through the Application, not the history activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), open.getComponent().getClassName());

        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        RecyclerView files = folder.findViewById(R.id.recycle_list);
        TestServer.await(() -> files.getChildCount() > 0);
        assertEquals("Holiday", ((TextView) folder.findViewById(R.id.toolbar_title)).getText().toString());
        // The file shows its size, and "plan" is 4 bytes. The subfolder shows no size.
        assertEquals(Arrays.asList("maps", "plan.txt", "4 B"), texts(files));
    }

    @Test
    public void aReceivedApkInstallsThroughTheFileProvider() throws Exception {
        AppFileEntry apk = new AppFileEntry();
        // Matches the package name that the archive info below reports.
        apk.setPackageName("org.example.game");
        File apkFile = record(apk, FileType.APK, new File(StoragePaths.getAppsDir(), "game.apk"), 22 * DAY, "Carol");
        // the device's package parser reads the archive as this package, not installed here
        PackageInfo archive = new PackageInfo();
        archive.packageName = "org.example.game";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "org.example.game";
        // Registering archive info for this path is what lets the package manager read the APK
        // here.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkFile.getPath(), archive);

        HistoryActivity history = openHistory();
        View button = row(history.findViewById(R.id.recyclerview), "game.apk").findViewById(R.id.operate_btn);
        // The package is not installed, so the row offers install.
        assertEquals(app.getString(R.string.install), ((TextView) button).getText().toString());
        button.performClick();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent uses a content: URI from the app's provider, so the installer reads
        // the file through the granted permission.
        assertEquals("content://com.diditransfer.tools.provider/external/trailblazer/EasyShare/apps/game.apk",
                install.getData().toString());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
