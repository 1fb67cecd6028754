/*
 * Reads package metadata from APK archives, checks what is installed, and installs either one APK
 * through the system installer screen or the files of a directory through a single
 * PackageInstaller session. The singleton is built on the context from AppContext, and the
 * PackageInstaller is only obtained on Lollipop and newer, so the session methods must only run
 * there. For a directory, installApks totals the file sizes, createInstallParams and createSession
 * open a full-install session, streamApk writes each file into it, and commitSession hands it to
 * the system. That order is required: create, write every file, then commit.
 */
package com.cyvotor.easyshare.ui.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.TransferApplication;
import com.cyvotor.easyshare.service.APKInstallService;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ApkInstaller {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static ApkInstaller instance;

    /**
     * Stays null below Lollipop, where the directory install path is never taken by install.
     */
    private PackageInstaller installer;
    private Context context;

    private ApkInstaller(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os
                .Build.VERSION_CODES.LOLLIPOP) {
            installer = context.getPackageManager().getPackageInstaller();
        }
        this.context = context;
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static ApkInstaller getInstance() {
        if (instance == null) {
            synchronized (ApkInstaller.class) {
                if (instance == null) {
                    instance = new ApkInstaller(AppContext.getInstance());
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when the file cannot be parsed as a package archive.
     */
    public String getApkPackageName(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        if (info == null) {
            return null;
        }

        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        return appInfo.packageName;
    }

    /**
     * Returns null for a file that is not a parsable archive.
     */
    public Drawable getApkIcon(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null)
            return null;
        ApplicationInfo applicationInfo = info.applicationInfo;
        // The ApplicationInfo parsed from an archive has no source directory, so both paths are
        // pointed at the file for loadIcon to read the archive's resources.
        applicationInfo.sourceDir = path;
        applicationInfo.publicSourceDir = path;

        return applicationInfo.loadIcon(pm);
    }

    /**
     * Flags 0 parse only the basic package info; an unparsable file yields 0, the same value as an
     * archive whose versionCode is 0.
     */
    public int getApkVersionCode(String path) {
        final PackageManager pm = context.getPackageManager();
        final PackageInfo pi = pm.getPackageArchiveInfo(path, 0);

        return pi == null ? 0 : pi.versionCode;
    }

    /**
     * 判断是否是一个有效apk
     *
     * @param context 上下文
     * @param path    apk 文件地址
     * @return true(是apk)
     */
    public boolean isValidApk(Context context, String path) {
        // Uses the context passed in, not the stored one.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return packageInfo != null;
    }

    /**
     * A package that is not installed makes getPackageInfo throw, which is printed and turned into
     * 0.
     */
    public int getInstalledVersionCode(String packageName) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * Every regular file in the directory is sent to installApks, whatever its extension, and
     * subdirectories are skipped.
     */
    public void installApksInDirectory(String path) {
        File dir = new File(path);
        File[] fileNames = dir.listFiles();
        // Only regular files are collected, and the array is trimmed to them before installApks.
        String[] apkPaths = new String[fileNames.length];
        try {
            int count = 0;
            for (int i = 0; i < fileNames.length; i++) {
                File file = fileNames[i];
                if (file.isFile()) {
                    apkPaths[count++] = file.getPath();
                }
            }

            installApks(Arrays.copyOf(apkPaths, count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInstalled(String packageName) {
        // Null or empty names return false without asking the PackageManager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * Writes every file of the list into one session, as a set of split APKs, and commits it;
     * returns the session id, or -1 if collecting the files or creating the session fails.
     */
    public int installApks(String[] paths) {
        long totalSize = 0;
        // Keyed by file name, which becomes the split name in the session; a second path with the
        // same file name replaces the first in both maps, while its length is still added to
        // totalSize.
        Map<String, Long> nameToSize = new HashMap<>();
        Map<String, String> nameToPath = new HashMap<>();

        try {
            for (String splitPath : paths) {
                File file = new File(splitPath);
                if (file.isFile()) {
                    final long len = file.length();
                    nameToSize.put(file.getName(), len);
                    nameToPath.put(file.getName(), splitPath);
                    // For example, files of 10 MB and 2 MB give totalSize 12 MB, which
                    // createInstallParams passes to setSize as the session's expected total.
                    totalSize += len;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        int sessionId = 0;
        InstallParams params = createInstallParams(totalSize);
        sessionId = createSession(params);
        // doCreateSession returns -1 when the installer throws IOException.
        if (sessionId == -1) {
            return -1;
        }
        // The value returned by streamApk is not checked, so the commit below still happens after
        // a failed write.
        for (Map.Entry<String, Long> entry : nameToSize.entrySet()) {
            streamApk(entry.getValue(), sessionId, entry.getKey(), nameToPath.get(entry.getKey()));
        }

        // The outcome of the install arrives later at APKInstallService, so the log below only
        // means the commit request was sent.
        commitSession(sessionId);
        Logger.log("ApkInstaller", new Object[]{"Success"});

        return sessionId;
    }

    public void launchApp(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any exception from resolving or starting the launch intent is logged and not
            // rethrown.
            Intent it = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(it);
        } catch (Exception e) {
            Logger.log("ApkInstaller", e.toString());
        }
    }

    public void install(FileEntry file) {
        Logger.log("ApkInstaller", new Object[]{"install path " + file.getPath() + " info " + file});
        File f = new File(file.getPath());
        // A missing path or a file that does not exist shows a toast and stops here.
        if (TextUtils.isEmpty(file.getPath()) || !f.exists()) {
            Toast.makeText(TransferApplication.getInstance(), context.getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
            return;
        }
        // On Lollipop and newer a directory goes through the session path; everything else opens
        // the system installer screen with the archive MIME type.
        if (android.os.Build.VERSION.SDK_INT >= android.os
                .Build.VERSION_CODES.LOLLIPOP && new File(file.getPath()).isDirectory()) {
            installApksInDirectory(file.getPath());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The stored context is not an Activity, so the activity has to start in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File mFile = new File(file.getPath());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Uri.fromFile(mFile);
            // From Android N on, a file URI handed to another app throws FileUriExposedException,
            // so a FileProvider content URI is used, and the read-permission flag lets the
            // installer open it.
            if (android.os.Build.VERSION.SDK_INT >= android.os
                    .Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.diditransfer.tools.provider", mFile);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    // install
    private int createSession(InstallParams params) {
        // The log line runs even when the id is -1 and creation failed.
        int sessionId = doCreateSession(params.params);
        Logger.log("ApkInstaller", new Object[]{"Success: created install session [" + sessionId + "]"});
        return sessionId;
    }

    private int doCreateSession(PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            // A null params object is only logged; it is still passed to createSession.
            if (params == null) Logger.log("ApkInstaller", new Object[]{"doCreateSession: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!param is null"});
            sessionId = installer.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sessionId;
    }

    private int streamApk(long len, int sessionId, String apkName, String apkPath) {
        return writeToSession(sessionId, apkPath, len, apkName, true);
    }

    /**
     * Copies one file into the session under apkName, starting at offset 0, and returns 0 on
     * success or 1 on IOException. A path of "-" or null is treated as having no file. For a real
     * file, len is replaced by its actual length, which is declared to openWrite.
     */
    private int writeToSession(int sessionId, String apkPath, long len, String apkName, boolean logProgress) {
        boolean fromStdin = "-".equals(apkPath);
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        try {
            if ((!fromStdin) && (apkPath != null)) {
                File file = new File(apkPath);
                if (file.isFile()) {
                    len = file.length();
                }
            } else {
                apkPath = null;
            }
            session = installer.openSession(sessionId);
            if (apkPath != null) {
                in = new FileInputStream(apkPath);
            }

            out = session.openWrite(apkName, 0, len);
            int total = 0;
            // Copies in 64 KB chunks and counts the bytes only for the log.
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }

            // fsync commits the written bytes to disk before the stream is closed and the session
            // is committed.
            session.fsync(out);
            if (logProgress) {
                Logger.log("ApkInstaller", new Object[]{"Success: streamed " + total + " bytes"});
            }
        } catch (IOException e1) {
            Logger.log("ApkInstaller", new Object[]{"Error: failed to write; " + e1.getMessage()});
            return 1;
        } finally {
            // Closing the Session here releases only this handle; the session stays open in the
            // installer and commitSession reopens it by id.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (session != null) session.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Returns 0 when the session cannot be reopened and 1 once commit has been called.
     */
    private int commitSession(int sessionId) {
        PackageInstaller.Session session = null;
        try {
            try {
                session = installer.openSession(sessionId);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }

            // The system delivers the install result by starting APKInstallService through this
            // PendingIntent, with request code 0 and no flags.
            session.commit(PendingIntent.getService(TransferApplication.getAppContext(), 0, new Intent(TransferApplication
                            .getAppContext(), APKInstallService.class), 0)
                    .getIntentSender());
            session.close();
            Logger.log("ApkInstaller", new Object[]{"install request sent"});
            Logger.log("ApkInstaller", new Object[]{"doCommitSession: " + installer.getMySessions()});
        } finally {
            if (session != null) session.close();
        }

        return 1;
    }

    private InstallParams createInstallParams(long size) {
        // MODE_FULL_INSTALL makes the session hold the complete set of APKs for the package
        // instead of adding splits to an installed one.
        PackageInstaller.SessionParams sessionParams =
                new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        InstallParams params = new InstallParams();

        setDontKillAppFlag(sessionParams);

        params.params = sessionParams;
        sessionParams.setSize(size);

        return params;
    }

    /**
     * Any reflection failure is printed and ignored, and the session then goes ahead without the
     * flag.
     */
    private void setDontKillAppFlag(PackageInstaller.SessionParams sessionParams)
    {
        try {
            // looked up reflectively, the method may be absent
            sessionParams.getClass().getMethod("setDontKillApp", boolean.class).invoke(sessionParams, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the SessionParams that createInstallParams builds and createSession reads.
     */
    private static class InstallParams {
        PackageInstaller.SessionParams params;
    }
}
