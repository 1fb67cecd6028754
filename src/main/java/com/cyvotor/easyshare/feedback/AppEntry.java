/*
 * Plain data holder for a selectable app: icon, label, launch component and checked state.
 */
package com.cyvotor.easyshare.feedback;

import android.graphics.drawable.Drawable;

public class AppEntry {

    public Drawable icon;
    public String label;
    public String packageName;
    public String className;

    public boolean checked;
}
