/*
 * Keeps one shared instance that lists the apps accepting image sends and turns them into ordered
 * share targets. loadTargets queries the package manager and replaces resolvedTargets.
 * getSortedTargets then ranks those entries against a fixed table of preferred packages and
 * activities, rebuilding and returning the shared targets list. share sends a plain-text
 * invitation to the chosen activity. loadTargets must run first, or getSortedTargets works on an
 * empty or stale list.
 */
package com.cyvotor.easyshare.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.diditransfer.tools.R;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.ApkLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareManager {
    /**
     * Rebuilt by each getSortedTargets call and returned directly, so a list returned earlier
     * changes with it.
     */
    private List<ShareTarget> targets = new ArrayList<>();
    private List<ShareTarget> resolvedTargets = new ArrayList<>();

    /**
     * Lazy singleton with double-checked locking; volatile makes the fully built instance visible
     * to threads that skip the lock.
     */
    private volatile static ShareManager instance = null;

    public static ShareManager getInstance() {
        if (instance == null)
            synchronized (ShareManager.class) {
                if (instance == null)
                    instance = new ShareManager();
            }
        return instance;

    }

    private ShareManager() {
    }

    public void loadTargets() {
        PackageManager pm = AppContext.get().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("image/*");

        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        // Clearing first makes repeated loads replace the list rather than append to it; each load
        // creates new ShareTarget objects with the default priority 100.
        resolvedTargets.clear();
        for (int i = 0; i < infos.size(); i++) {
            ShareTarget t = new ShareTarget();
            ResolveInfo info = infos.get(i);
            t.label = info.loadLabel(pm).toString();
            t.icon = info.loadIcon(pm);
            t.packageName = info.activityInfo.packageName;
            t.activityName = info.activityInfo.name;
            resolvedTargets.add(t);
        }
    }

    public List<ShareTarget> getSortedTargets() {
        // Takes each preferred entry in table order and scans the resolved copy for its package.
        // An entry without an activity name takes the first resolved activity of that package and
        // stops. An entry with an activity name takes every resolved activity of exactly that
        // name. Each match gets the entry's priority, written onto the ShareTarget object that the
        // shallow copy shares with resolvedTargets.
        List<ShareTarget> defaultTargets = getDefaultTargets();
        List<ShareTarget> result = new ArrayList<>(resolvedTargets);
        targets.clear();
        for (int i = 0; i < defaultTargets.size(); i++) {
            for (int j = 0; j < result.size(); j++) {
                if (defaultTargets.get(i).packageName.equals(result.get(j).packageName)) {
                    if (TextUtils.isEmpty(defaultTargets.get(i).activityName)) {
                        ShareTarget target = result.get(j);
                        target.priority = defaultTargets.get(i).priority;
                        targets.add(target);
                        break;
                    } else if (defaultTargets.get(i).activityName.equals(result.get(j).activityName)) {
                        ShareTarget target = result.get(j);
                        target.priority = defaultTargets.get(i).priority;
                        targets.add(target);
                    }
                }
            }
        }
        // ShareTarget keeps the inherited identity equality, so removeAll drops exactly the
        // matched objects; the rest keep priority 100 and are appended after them.
        result.removeAll(targets);
        targets.addAll(result);
        // Sorts by ascending priority, and Collections.sort is stable, so ties keep their
        // insertion order. Example: matches with priorities 1 and 3 plus two unmatched apps give
        // 1, 3, then both unmatched apps in package-manager order.
        Collections.sort(targets, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget lhs, ShareTarget rhs) {
                return compareTargets(lhs, rhs);
            }

            public int compareTargets(ShareTarget lhs, ShareTarget rhs) {
                if (lhs.priority == rhs.priority) {
                    return 0;
                }
                return lhs.priority > rhs.priority ? 1 : -1;
            }
        });
        return targets;
    }

    public void share(ShareTarget target) {
        shareTo(target);
    }

    public void shareTo(ShareTarget target) {
        // Returns silently when the package is not installed.
        if (!ApkLocator.isInstalled(target.packageName)) {
            return;
        }
        String shareContent = AppContext.get().getResources().getString(R.string.share_text_content)
                + "https://play.google.com/store/apps/details?id=com.cyvotor.easyshare&referrer=utm_source%3DSHARE";
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            ComponentName componentName = new ComponentName(target.packageName, target.activityName);
            share.setComponent(componentName);
            share.setClassName(target.packageName, target.activityName);
            share.putExtra(Intent.EXTRA_TEXT, shareContent);
            share.putExtra("Kdescription", shareContent);
            share.putExtra("sms_body", shareContent);
            // This flag is needed to launch an activity from a context that is not an Activity;
            // any failure to start is caught and only printed.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.get().startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A lower number sorts earlier. The same package may appear several times with different
     * activity names and priorities, and two entries can share a priority.
     */
    public List<ShareTarget> getDefaultTargets() {
        List<ShareTarget> targets = new ArrayList<>();
        targets.add(new ShareTarget("com.whatsapp", 1));
        targets.add(new ShareTarget("com.facebook.katana", 2, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
        targets.add(new ShareTarget("com.facebook.orca", 3));
        targets.add(new ShareTarget("com.instagram.android", 4));
        targets.add(new ShareTarget("com.facebook.lite", 5));
        targets.add(new ShareTarget("com.twitter.android", 6));
        targets.add(new ShareTarget("com.facebook.mlite", 7));
        targets.add(new ShareTarget("jp.naver.line.android", 8, "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity"));
        targets.add(new ShareTarget("jp.naver.line.android", 8, "jp.naver.line.android.activity.selectchat.SelectChatActivity"));
        targets.add(new ShareTarget("com.facebook.katana", 9, "com.facebook.inspiration.shortcut.InspirationCameraExternalShareActivity"));
        targets.add(new ShareTarget("com.facebook.katana", 10, "com.facebook.timeline.stagingground.Fb4aProfilePictureShareActivityAlias"));
        targets.add(new ShareTarget("jp.naver.line.android", 11, "com.linecorp.linekeep.ui.KeepSaveActivity"));
        targets.add(new ShareTarget("com.snapchat.android", 12));
        targets.add(new ShareTarget("com.kakao.talk", 13));
        targets.add(new ShareTarget("com.imo.android.imoim", 14));
        return targets;
    }
}
