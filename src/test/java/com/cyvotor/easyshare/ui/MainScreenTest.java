package com.cyvotor.easyshare.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.ui.activities.TransferMainActivity;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.filesystem.FileParcelable;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.diditransfer.tools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.cyvotor.easyshare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen over what this run puts on the phone: an app installed through the package
 * manager, a picture, a video and a song in the media store, and a document in storage; driven
 * through its tabs, rows, check boxes and search box.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<TransferMainActivity> controller;
    private TransferMainActivity activity;
    private int shownTab = 2;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Before
    public void putFilesOnThePhoneAndStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        File root = Environment.getExternalStorageDirectory();

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Pocket Notes";
        app.applicationInfo.publicSourceDir = write(new File(root, "apps/notes.apk"), 3000).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, write(new File(root, "DCIM/beach_sunset.jpg"), 2000), "image/jpeg");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, write(new File(root, "Movies/holiday_clip.mp4"), 5000), "video/mp4");
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, write(new File(root, "Music/morning_song.mp3"), 4000), "audio/mpeg");
        media(MediaStore.Files.getContentUri("external"), write(new File(root, "Documents/report_2024.doc"), 1000), "application/msword");

        controller = Robolectric.buildActivity(TransferMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static void media(Uri uri, File file, String mime) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("mime_type", mime);
        row.put("_size", file.length());
        row.put("date_added", 1700000000L);
        row.put("date_modified", 1700000000L);
        row.put("duration", 60000);
        row.put("artist", "Someone");
        row.put("album", "Summer");
        row.put("album_id", 7);
        row.put("is_music", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    /** Runs the main looper until the lists' background loads have brought what is waited for. */
    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("never came: " + what + " " + texts(activity.getWindow().getDecorView()));
    }

    private static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The row (a view with the given id) that shows the text. */
    private static View row(View root, int id, String text) {
        for (View v : views(root, id)) {
            for (String t : texts(v)) if (t.contains(text)) return v;
        }
        throw new AssertionError("no row with " + text + " in " + texts(root));
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) views(root, id).get(0)).isChecked();
    }

    /** The shown tab's page. */
    private View page() {
        return page(shownTab);
    }

    private View page(int tab) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView();
    }

    private boolean shows(String text) {
        return shows(shownTab, text);
    }

    private boolean shows(int tab, String text) {
        for (String t : texts(page(tab))) if (t.contains(text)) return true;
        return false;
    }

    /** Taps the tab. */
    private void tab(int index) {
        ((View) ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).getCustomView().getParent()).performClick();
        shownTab = index;
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String selectedTitle(long size) {
        return String.format(activity.getString(R.string.choosed_files), FileSizeFormatter.format(size));
    }

    @Test
    public void eachTabListsWhatThePhoneHolds() throws Exception {
        tab(2);
        waitFor("the app", () -> shows("Pocket Notes"));
        tab(3);
        waitFor("the picture in its album", () -> shows("DCIM") && views(page(), R.id.image_preview).size() == 1);
        tab(1);
        waitFor("the video", () -> shows("holiday_clip.mp4"));
        tab(4);
        waitFor("the song, its artist and album", () -> shows("morning_song.mp3") && shows("Someone") && shows("Summer"));
        tab(0);
        waitFor("the document count", () -> shows("Documents (1)"));
        GridView kinds = page().findViewById(R.id.explore_grid_view);
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        waitFor("the document", () -> shows("report_2024.doc"));
        activity.onBackPressed();
        waitFor("the kinds again", () -> !shows("report_2024.doc"));
        page().findViewById(R.id.storage).performClick();
        waitFor("the storage folders", () -> shows("Movies") && shows("DCIM"));
    }

    @Test
    public void anArchiveAddedWhileTheEmptyArchivesListIsOpenShowsThereAndStaysAfterRotation() throws Exception {
        tab(0);
        waitFor("the document count", () -> shows("Documents (1)"));
        GridView kinds = page().findViewById(R.id.explore_grid_view);
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, views(page(), R.id.view_empty).get(0).getVisibility());

        Uri files = MediaStore.Files.getContentUri("external");
        media(files, write(new File(Environment.getExternalStorageDirectory(), "Download/trip_photos.zip"), 1500), "application/zip");
        activity.getContentResolver().notifyChange(files, null);
        controller.pause().resume();
        waitFor("the archive", () -> shows("trip_photos.zip"));

        controller.recreate();
        activity = controller.get();
        waitFor("the archive again", () -> shows("trip_photos.zip"));
        assertEquals("Archives", ((TextView) views(page(), R.id.doc_title).get(0)).getText().toString());
    }

    @Test
    public void aFileListedTwiceIsOneKeyWhateverItsSizeOrDate() {
        String path = new File(Environment.getExternalStorageDirectory(), "Documents/report_2024.doc").getPath();
        assertEquals(1, new HashSet<>(Arrays.asList(new FileParcelable(path),
                new FileParcelable(path, "rw", 1700000000L, 1000, false))).size());
    }

    @Test
    public void twoKindsCheckedAreTheSelectionAndTheDialogRemovesOne() throws Exception {
        tab(2);
        waitFor("the app", () -> shows("Pocket Notes"));
        ViewGroup flights = activity.findViewById(R.id.root_view);
        row(page(), R.id.app_info_list_layout, "Pocket Notes").performClick();
        assertEquals("the icon flies to the counter", 1, flights.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("and is gone when it lands", 0, flights.getChildCount());
        assertTrue(checked(row(page(), R.id.app_info_list_layout, "Pocket Notes"), R.id.app_checkbox));
        tab(3);
        waitFor("the picture", () -> views(page(), R.id.img_checkbox).size() == 1);
        views(page(), R.id.img_checkbox).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, EntryCache.getInstance().size());
        Button count = activity.findViewById(R.id.choose_file_count);
        assertEquals("2", count.getText().toString());
        count.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.hotpot_create);
        View rows = dialog.findViewById(R.id.dialog_recycler);
        waitFor("the size of both", () -> title.getText().toString().equals(selectedTitle(3000 + 2000)));
        assertEquals(2, views(rows, R.id.delete).size());

        View pictureRow = (View) row(rows, R.id.file_name, "beach_sunset.jpg").getParent().getParent();
        views(pictureRow, R.id.delete).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EntryCache.getInstance().size());
        assertEquals("1", count.getText().toString());
        assertEquals(selectedTitle(3000), title.getText().toString());
        assertEquals(Arrays.asList("Pocket Notes"), texts(rows).subList(0, 1));
        assertEquals(1, views(rows, R.id.delete).size());
        assertFalse("the picture is unchecked in its list", checked(page(), R.id.img_checkbox));
    }

    @Test
    public void searchFindsPartOfANameInItsKindAndAnEmptyWordNothing() throws Exception {
        waitFor("every list", () -> shows(0, "Documents (1)") && shows(1, "holiday_clip") && shows(2, "Pocket Notes")
                && shows(3, "DCIM") && shows(4, "morning_song"));
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View search = activity.findViewById(R.id.fragment_container);
        EditText input = search.findViewById(R.id.search_src_text);
        View results = search.findViewById(R.id.recyclerview);
        String[] kinds = activity.getResources().getStringArray(R.array.array_file_type);

        input.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(results).isEmpty());
        assertTrue(texts(search).contains(activity.getString(R.string.search_no_result)));

        String[][] found = {{"NOTES", kinds[0], "Pocket Notes"}, {"clip", kinds[2], "holiday_clip.mp4"},
                {"song", kinds[3], "morning_song.mp3"}, {"port_20", kinds[4], "report_2024.doc"}};
        for (String[] f : found) {
            input.setText(f[0]);
            // the kind's title with the count, the name and its size: nothing of another kind
            waitFor(f[0], () -> texts(results).size() == 3
                    && texts(results).subList(0, 2).equals(Arrays.asList(f[1] + " (1)", f[2])));
        }
        input.setText("sunset");
        waitFor("the picture", () -> texts(results).equals(Arrays.asList(kinds[1] + " (1)"))
                && views(results, R.id.image_preview).size() == 1);

        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_empty).getVisibility());
        assertTrue(texts(results).isEmpty());
        assertTrue(texts(search).contains(activity.getString(R.string.search_no_result)));
    }
}
