/*
 * Base adapter for the file and transfer lists. Each instance subscribes to EntryCache when it is
 * constructed, and detach drops that subscription along with the RecyclerView's internal observer.
 * It builds Glide request options and loads thumbnails by file type. It maps entries to action
 * labels and to open, install, update or launch behaviour through ApkInstaller and FileUtils,
 * reporting each action to an optional TransferActionListener first. By default it has no items.
 * Its footer logic treats the last position as a 100dp blank spacer, so subclasses that show a
 * footer must count one slot beyond their data.
 */
package com.cyvotor.easyshare.ui.adapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.model.TransferDefs;
import com.cyvotor.easyshare.ui.adapter.data.ElementFactory;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.adapter.viewholder.TransferViewHolder;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.FileEntry;
import com.cyvotor.easyshare.ui.install.ApkInstaller;
import com.cyvotor.easyshare.util.file.FileUtils;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.DimenUtils;
import com.cyvotor.framework.utils.FieldReflector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFileAdapter<I extends RecyclerView.ViewHolder> extends RecyclerView.Adapter implements EntryCache.EntryObserver {
    public boolean[] checkedStates;
    /**
     * Optional receiver of open, play, install, update and launch notifications. Each call site
     * skips it when it is null.
     */
    protected TransferActionListener listener;

    public boolean checkable;

    /**
     * Set by subclasses. findViewHolder and detach both do nothing with the view when it is null.
     */
    protected RecyclerView recyclerView;
    public String[] ignoredPackages = {"com.cyvotor.easyshare", "com.google.android.gms", "com.google.android.gsf", "com.google.android.instantapps.supervisor"};

    public BaseFileAdapter() {
        // Runs for every subclass instance, so each adapter is observing the cache before its own
        // constructor body starts.
        registerListener();
    }

    public void registerListener() {
        EntryCache.getInstance().addObserver(this);
    }

    /**
     * Does nothing by default. Subclasses that keep a list override it.
     */
    public void updateItems(ArrayList<LayoutElementParcelable> elementParcelables) {

    }

    /**
     * Drops both links that would keep this adapter in use: the data observer inside the
     * RecyclerView and the EntryCache subscription.
     */
    public void detach() {
        if (recyclerView != null) {
            // the RecyclerView's internal data observer is read by reflection
            final Object o = FieldReflector.getFieldValue(recyclerView, "mObserver");
            // A null or unexpected field value fails the instanceof test, so the unregister is
            // simply skipped.
            if (o instanceof RecyclerView.AdapterDataObserver) {
                unregisterAdapterDataObserver((RecyclerView.AdapterDataObserver) o);
            }
            // Clearing the view makes later findViewHolder calls return null.
            recyclerView = null;
        }

        EntryCache.getInstance().removeObserver(this);
    }

    public void setListener(TransferActionListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts positions from 0 to getItemCount() - 1, footer included. For example, 4 data rows
     * plus a footer give a count of 5, so positions 0 to 4 pass and 5 returns null.
     */
    public RecyclerView.ViewHolder findViewHolder(int position) {
        int range = getItemCount();
        if (recyclerView == null || position < 0 || position > --range) {
            return null;
        }
        RecyclerView.ViewHolder holder;
        holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // falls back to a holder taken from the pool and put back again
            RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
            // View type 0 is the ordinary row type from getItemViewType. The holder taken here is
            // not bound to the requested position, and a change made to it is overwritten at its
            // next bind.
            holder = pool.getRecycledView(0);
            if (holder != null) {
                try {
                    // An exception while returning the holder to the pool is only printed, and the
                    // holder is still returned.
                    pool.putRecycledView(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return holder;
    }

    /**
     * Caches the transformed image on disk and applies a center-crop with 20-pixel rounded
     * corners. Only type 6 gets a placeholder.
     */
    public static RequestOptions createIconOptions(int fileType) {
        RequestOptions options = new RequestOptions();
        // 6 is the APK file type
        if (fileType == 6) {
            options.placeholder(R.drawable.ic_file_apk);
        }
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        options.transform(new Transformation[]{new CenterCrop(), new RoundedCorners((20))});

        return options;
    }

    /**
     * The placeholder follows the entry's file type, and types other than image, video and APK get
     * none. The cache and transform match createIconOptions.
     */
    public static RequestOptions createPreviewOptions(FileEntry fileEntry) {
        RequestOptions options = new RequestOptions();
        if (fileEntry.getFileType() == TransferDefs.FileType.IMAGE) {
            options.placeholder(R.drawable.ic_img_default);
        } else if (fileEntry.getFileType() == TransferDefs.FileType.VIDEO) {
            options.placeholder(R.drawable.ic_video_default);
        } else if (fileEntry.getFileType() == TransferDefs.FileType.APK) {
            options.placeholder(R.drawable.ic_file_apk);
        }

        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        options.transform(new Transformation[]{new CenterCrop(), new RoundedCorners((20))});
        return options;
    }

    /**
     * Returns the button text. APKs, including documents whose path types as 6, get install,
     * update or open; other documents get open; audio and video get play. A null entry or any
     * other type gets an empty string.
     */
    protected String getActionLabel(Context context, FileEntry fileEntry) {
        String label = "";
        if (fileEntry == null) {
            return label;
        }
        String path;
        switch (fileEntry.getFileType()) {
            case DOCUMENT:
                path = fileEntry.getPath();
                // A document can still be an APK, which is detected from its path alone.
                if (ElementFactory.typeOf(path, fileEntry.isDirectory) == 6) {
                    String pkg = ApkInstaller.getInstance().getApkPackageName(path);
                    label = getInstallOrOpenLabel(context, fileEntry, pkg);
                } else {
                    label = context.getString(R.string.open);
                }
                break;
            case APK:
                label = getInstallOrOpenLabel(context, fileEntry, ((AppFileEntry) fileEntry).getPackageName());
                break;
            case VIDEO:
                label = context.getString(R.string.play);
                break;
            case AUDIO:
                label = context.getString(R.string.play);
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Returns update when the app is installed with a lower versionCode than the file, open when
     * it is installed and not older, and install when it is absent. For example, installed 12 and
     * file 15 give update, while 15 and 15 give open. The installed version is only queried when
     * the app is present.
     */
    private String getInstallOrOpenLabel(Context context, FileEntry fileEntry, String pkg) {
        boolean apkInstalled = ApkInstaller.getInstance().isInstalled(pkg);
        int versionCode;
        if (apkInstalled && ApkInstaller.getInstance().getInstalledVersionCode(pkg) < ApkInstaller.getInstance().getApkVersionCode(fileEntry.getPath())) {
            versionCode = R.string.txt_update;
        } else {
            versionCode = R.string.open;
        }
        return context.getString(apkInstalled ? versionCode : R.string.install);
    }

    /**
     * Every branch notifies the listener before acting. Audio opens with type 7 and video with
     * type 10; documents use the type derived from their path, with APKs routed to openApk and
     * type 9 reported as an image.
     */
    protected void openFile(Context context, FileEntry fileEntry) {
        File file = new File(fileEntry.getPath());
        switch (fileEntry.getFileType()) {
            case AUDIO:
                if (listener != null) {
                    listener.onPlayMusic(fileEntry);
                }
                FileUtils.openFile(file, context, 7);
                break;
            case VIDEO:
                if (listener != null) {
                    listener.onPlayVideo(fileEntry);
                }
                FileUtils.openFile(file, context, 10);
                break;
            case DOCUMENT:
                // The directory flag is passed along, so folders type differently from files with
                // the same path.
                int type = ElementFactory.typeOf(fileEntry.getPath(), fileEntry.isDirectory);
                if (type == 6) {
                    String pkg = ApkInstaller.getInstance().getApkPackageName(fileEntry.getPath());
                    openApk(context, fileEntry, pkg);
                } else if (type == 9) {
                    if (listener != null) {
                        listener.onOpenImage(fileEntry);
                    }

                    FileUtils.openFile(file, context, type);
                } else {
                    if (listener != null) {
                        listener.onOpenFile(fileEntry);
                    }

                    FileUtils.openFile(file, context, type);
                }
                break;
            case APK:
                openApk(context, fileEntry, ((AppFileEntry) fileEntry).getPackageName());
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same version comparison as getInstallOrOpenLabel, so the action matches the label
     * shown. Equal versions launch the installed app rather than reinstalling it.
     */
    private void openApk(Context context, FileEntry fileEntry, String pkg) {
        boolean install;
        int installedVersion;
        int apkVersion;

        if (ApkInstaller.getInstance().isInstalled(pkg)) {
            installedVersion = ApkInstaller.getInstance().getInstalledVersionCode(pkg);
            apkVersion = ApkInstaller.getInstance().getApkVersionCode(fileEntry.getPath());
            install = installedVersion < apkVersion;
            if (install) {
                if (listener != null) {
                    listener.onUpdateApp(fileEntry);
                }

                ApkInstaller.getInstance().install(fileEntry);
            } else {
                if (listener != null) {
                    listener.onLaunchApp(fileEntry);
                }

                ApkInstaller.getInstance().launchApp(pkg);
            }
        } else {
            if (listener != null) {
                listener.onInstallApp(fileEntry);
            }

            ApkInstaller.getInstance().install(fileEntry);
        }
    }

    /**
     * Loads into holder.transferLine by file type. APKs use the entry's own icon, or the parent
     * path when there is no icon; audio uses a fixed music drawable; video uses getPreviewPath.
     * Documents use the APK icon, an image or video preview, or a static icon for their type.
     */
    public void loadThumbnail(TransferViewHolder holder, FileEntry entry, Context context) {
        String path;
        DocumentEntry doc;
        int t;
        Drawable drawable;
        switch (entry.getFileType()) {
            case APK:
                drawable = null;
                if (entry instanceof AppFileEntry) {
                    drawable = ((AppFileEntry) entry).getIcon();
                }

                if (null != drawable) {
                    Glide.with(context).load(drawable).thumbnail(0.1f).into(holder.transferLine);
                } else {
                    Glide.with(context).load(entry.getParentPath()).apply(BaseFileAdapter.createPreviewOptions(entry)).thumbnail(0.1f).into(holder.transferLine);
                }
                break;
            case AUDIO:
                Glide.with(context).load(Integer.valueOf(R.drawable.ic_music_default)).thumbnail(0.1f).into(holder.transferLine);
                break;
            case VIDEO:
                path = this.getPreviewPath(entry);
                Glide.with(context).load(path).apply(BaseFileAdapter.createPreviewOptions(entry)).thumbnail(0.1f).into(holder.transferLine);
                break;
            case DOCUMENT:
                if (entry instanceof DocumentEntry) {
                    doc = (DocumentEntry) entry;
                    t = ElementFactory.typeOf(doc.getPath(), false);
                    if (t == 6) {
                        // The APK icon is read once and stored on the entry, so later binds reuse
                        // it.
                        if (doc.icon == null) {
                            doc.icon = ApkInstaller.getInstance().getApkIcon(entry.getPath());
                        }
                        Glide.with(context).load(doc.icon).apply(BaseFileAdapter.createIconOptions(6)).into(holder.transferLine);
                    } else {
                        switch (t) {
                            case 9:
                            case 10:
                                Glide.with(context).load(this.getPreviewPath(doc)).apply(BaseFileAdapter.createPreviewOptions(doc)).thumbnail(0.1f).into(holder.transferLine);
                                break;
                            default:
                                holder.transferLine.setImageResource(ElementFactory.iconFor(doc.getPath(), doc.isDirectory));
                                break;
                        }
                    }
                } else {
                    // A DOCUMENT entry that is not a DocumentEntry leaves the image as it was.
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Uses the parent path only when it is non-empty and exists on disk, otherwise the entry's own
     * path. For example, an empty parent, or one whose file was deleted, falls back to getPath().
     */
    public String getPreviewPath(FileEntry fileEntry) {
        String path = fileEntry.getParentPath();
        if (TextUtils.isEmpty(path)) {
            path = fileEntry.getPath();
        } else {
            File file = new File(path);
            if (!file.exists()) {
                path = fileEntry.getPath();
            }
        }
        return path;
    }

    /**
     * An entry counts as selected if the cache holds its own unique name or if containsAll reports
     * its children as held.
     */
    protected boolean isEntrySelected(DocumentEntry docEntry) {
        boolean b = EntryCache.getInstance().containsPath(docEntry.getUniqueName());
        if (!b) {
            b = EntryCache.getInstance().containsAll(docEntry.children);
        }
        return b;
    }

    @Override
    public int getItemCount() {
        // The base has no rows; subclasses that hold data override this.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {

    }

    /**
     * The observer callbacks from here down are empty. Subclasses override only the ones they
     * react to.
     */
    @Override
    public void onChanged() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Matches by unique name. The loop stops and returns false as soon as it meets a null element,
     * or at once if the entry's unique name is empty, so elements after a null are not checked.
     */
    public boolean containsEntry(FileEntry entry, List<? extends FileEntry> entries) {
        boolean contains = false;
        if (entry == null || entries == null || entries.isEmpty()) {
            return contains;
        }

        for (FileEntry files : entries) {
            if (!TextUtils.isEmpty(entry.getUniqueName()) && files != null) {
                if (entry.getUniqueName().equals(files.getUniqueName())) {
                    contains = true;
                    break;
                }
            } else {
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the first index whose unique name equals the entry's, or -1 for a null entry, an
     * empty list or no match.
     */
    public int indexOfEntry(FileEntry entry, List<? extends FileEntry> entries) {
        if (entry == null || entries.size() == 0) {
            return -1;
        }

        for (int i = 0; i < entries.size(); i++) {
            FileEntry current = entries.get(i);
            if (entry.getUniqueName().equals(current.getUniqueName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Trims the parent directory to start at "Android/obb", or else at "trailblazer", when the
     * marker occurs after index 0. For example, parent /sdcard/Android/obb/x gives Android/obb/x.
     * Otherwise it returns the whole parent, or an empty string for a null entry, an empty path or
     * a path with no parent.
     */
    public String getRelativeDirectory(FileEntry content) {
        if (content == null || TextUtils.isEmpty(content.getPath())) {
            return "";
        }
        String parent = new File(content.getPath()).getParent();
        if(parent==null||TextUtils.isEmpty(parent)){
            return "";
        }
        int start = -1;
        if (parent.contains("Android/obb")) {
            start = parent.indexOf("Android/obb");
        } else {
            start = parent.indexOf("trailblazer");
        }
        if (start > 0) {
            return parent.substring(start);
        } else {
            return parent;
        }
    }

    @Override
    public void onItemRemoved(FileEntry fileEntry) {

    }

    @Override
    public void onBatchAdded() {

    }

    @Override
    public void onItemAdded(FileEntry fileEntry) {

    }

    @Override
    public void onBatchRemoved() {

    }

    @Override
    public void onCleared() {

    }

    /**
     * Built in code from the application context, so it needs neither a layout resource nor a
     * parent view.
     */
    public RecyclerView.ViewHolder createFooterViewHolder() {
        RelativeLayout layout = new RelativeLayout(AppContext.getContext());
        // The footer is a blank 100dp tall spacer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(AppContext.getContext(), 100.0f));
        layout.setLayoutParams(params);
        return new FooterViewHolder(layout);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only the last position is the footer. Every other row is type 0, which findViewHolder's pool
     * fallback depends on.
     */
    @Override
    public int getItemViewType(int position) {
        // 123456 is the footer view type
        if (isFooterPosition(position)) {
            return 123456;
        }

        return 0;
    }

    /**
     * Relies on the subclass's getItemCount, so the last position is the footer only when that
     * count includes the extra slot.
     */
    public boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }
}
