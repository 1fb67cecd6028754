/*
 * Scans installed non-system apps into AppFileEntry objects and keeps them as a process-wide
 * cache. loadHotPackages fetches the recommended package names, and scanApps then rebuilds every
 * list: each app goes into hotApps or otherApps, and up to two groups are recorded, each with a
 * title that includes its count. removeApp edits the cached lists in place, and notifyListeners
 * lets registered AppListListener objects react. encodeIcon is a static helper that stores an icon
 * as a Base64 PNG on a FileEntry.
 */
package com.cyvotor.easyshare.ui.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.config.RecommendAppManager;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppListManager {
    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile AppListManager instance;
    private PackageManager packageManager;
    /**
     * Holds hotApps then otherApps, as the same list objects, so index i here pairs with index i
     * in groupTitles and edits made by removeApp show up in the groups too.
     */
    private List<List<AppFileEntry>> groups = new ArrayList<>();
    private List<AppFileEntry> otherApps = new ArrayList<>();
    private List<AppFileEntry> allApps = new ArrayList<>();
    private List<AppFileEntry> hotApps = new ArrayList<>();
    /**
     * Starts empty, so until loadHotPackages runs every scanned app lands in otherApps.
     */
    private List<String> hotPackages = new ArrayList<>();
    private List<String> groupTitles = new ArrayList<>();
    private List<AppListListener> listeners = new ArrayList<>();

    private AppListManager() {
    }

    public static AppListManager getInstance() {
        if (instance == null) {
            synchronized (AppListManager.class) {
                if (instance == null) {
                    instance = new AppListManager();
                }
            }
        }
        return instance;
    }

    public void loadHotPackages() {
        hotPackages = RecommendAppManager.getInstance().getApps();
    }

    public List<AppFileEntry> getAllApps() {
        // Returns a copy, unlike scanApps, which returns the live allApps list.
        return new ArrayList<>(allApps);
    }

    /**
     * synchronized, so a second scan or getGroups waits until the current rebuild finishes. All
     * five lists are cleared first, so results from an earlier scan never mix with the new ones.
     */
    public synchronized List<AppFileEntry> scanApps() {
        allApps.clear();
        hotApps.clear();
        otherApps.clear();
        groups.clear();
        groupTitles.clear();

        packageManager = TransferApplication.getAppContext().getPackageManager();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (ApplicationInfo app : installedApps) {
            // Apps with FLAG_SYSTEM set are skipped. Updated system apps keep that flag, so they
            // are skipped too.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                // 过滤系统应用
                continue;
            }

            AppFileEntry appEntry = toAppEntry(app);
            // toAppEntry returns null when the package vanished or has no public source path, so
            // such apps are left out of every list.
            if (appEntry == null)
                continue;
            if (hotPackages.contains(appEntry.getPackageName())) {
                hotApps.add(appEntry);
            } else {
                otherApps.add(appEntry);
            }
            allApps.add(appEntry);
        }

        if (!hotApps.isEmpty()) {
            // The count is inserted into the localized format string. For example, 3 hot apps fill
            // the string's placeholder with "3". Titles are not refreshed by removeApp, so they
            // keep the counts from the last scan.
            String title = String.format(TransferApplication.getAppContext().getString(R.string.hot_apps), String.valueOf(hotApps.size()));
            groupTitles.add(title);
            groups.add(hotApps);
        }

        if (!otherApps.isEmpty()) {
            String title = String.format(TransferApplication.getAppContext().getString(R.string.other_apps), String.valueOf(otherApps.size()));
            groupTitles.add(title);
            groups.add(otherApps);
        }

        return allApps;
    }

    public List<String> getGroupTitles() {
        return groupTitles;
    }

    /**
     * Returns the live list, not a copy.
     */
    public synchronized List<List<AppFileEntry>> getGroups() {
        return groups;
    }

    private AppFileEntry toAppEntry(ApplicationInfo app) {

        // Strips path-illegal characters from the label, for example "Notes: Pro?" becomes "Notes
        // Pro".
        String name = sanitizeName((String) app.loadLabel(packageManager));
        Drawable icon = app.loadIcon(packageManager);
        String packageName = app.packageName;
        String[] apkSplits = new String[0];
        String apkPath;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // splitSourceDirs is null when the app has no split APKs, which the size
                // calculation below allows for.
                apkSplits = packageManager.getApplicationInfo(app.packageName, 0).splitSourceDirs;
            }
            apkPath = packageManager.getApplicationInfo(app.packageName, 0).publicSourceDir;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (apkPath == null)
            return null;

        long size = 0;
        // The size sums the base APK and every split. For example, a 10 MB base with splits of 2
        // MB and 3 MB gives 15 MB. File.length yields 0 for a path that cannot be read.
        if (apkSplits != null && apkSplits.length > 0) {
            size += new File(apkPath).length();
            for (int i = 0; i < apkSplits.length; i++) {
                size += new File(apkSplits[i]).length();
            }
        } else {
            size = new File(apkPath).length();
        }
        AppFileEntry entry = new AppFileEntry(icon, name, packageName, size, apkPath, apkSplits);
        return entry;
    }

    /**
     * 去掉部分系统非法字符
     */
    public String sanitizeName(String name) {
        String xName = name;
        xName = xName.replace("\u00A0", "");// 不间断空格
        xName = xName.replace("?", "");
        xName = xName.replace("/", "");
        xName = xName.replace(":", "");
        xName = xName.replace("*", "");
        xName = xName.replace("|", "");
        xName = xName.replace(">", "");
        xName = xName.replace("<", "");
        xName = xName.replace("\\", "");
        xName = xName.replace("\"", "");
        return xName;
    }

    /**
     * Returns the drawable's own bitmap for a BitmapDrawable. An adaptive icon on API 26+ is
     * painted onto a new ARGB_8888 bitmap at its intrinsic size. For any other drawable, a blank
     * square of 48 dp is returned without drawing into it; at density 3.0 that is 144 by 144 px.
     */
    private static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable){
            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable)drawable;
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            Bitmap bitmap =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            adaptiveIconDrawable.setBounds(0, 0, width, height);
            adaptiveIconDrawable.draw(canvas);

            return bitmap;
        } else {
            final int defaultSize = (int)(TransferApplication.getInstance().getResources().getDisplayMetrics().density * 48);
            return Bitmap.createBitmap(defaultSize, defaultSize, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Leaves extraInfo unchanged when the icon is null or no usable bitmap comes back. PNG is
     * lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the output with line
     * breaks.
     */
    public static void encodeIcon(Drawable icon, FileEntry fileEntry) {
        if (icon != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                Bitmap bitmap = drawableToBitmap(icon);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    fileEntry.extraInfo = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                }

            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Listeners run synchronously in registration order. One that adds or removes a listener
     * inside onAppsChanged makes the for-each throw ConcurrentModificationException.
     */
    public void notifyListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            for (AppListListener listener : listeners) {
                listener.onAppsChanged();
            }
        }
    }

    /**
     * Listeners are not notified here; notifyListeners is a separate call.
     */
    public void removeApp(String packageName) {
        removeFromList(otherApps, packageName);
        removeFromList(hotApps, packageName);
        removeFromList(allApps, packageName);
    }

    /**
     * Stops after the first match, so a duplicate entry for the same package stays.
     * TextUtils.equals also matches two null package names.
     */
    private void removeFromList(List<AppFileEntry> collection, String packageName) {
        Iterator<AppFileEntry> it = collection.iterator();
        while (it.hasNext()) {
            AppFileEntry app = it.next();
            if (TextUtils.equals(app.getPackageName(), packageName)) {
                it.remove();
                break;
            }
        }
    }

    public void addListener(AppListListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AppListListener listener) {
        listeners.remove(listener);
    }

    public interface AppListListener {
        void onAppsChanged();
    }
}
