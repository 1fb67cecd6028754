/*
 * Mutable record for one share destination: label, icon, the package and activity to launch, and a
 * priority where lower sorts first; the default of 100 puts unranked targets after ranked ones.
 */
package com.cyvotor.easyshare.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {
    public String label;
    public Drawable icon;
    public String packageName;
    public String activityName;
    public int priority = 100;

    public ShareTarget() {
    }

    public ShareTarget(String packageName, int priority) {
        this.packageName = packageName;
        this.priority = priority;
    }

    public ShareTarget(String packageName, int priority, String activity) {
        this.packageName = packageName;
        this.activityName = activity;
        this.priority = priority;
    }
}
