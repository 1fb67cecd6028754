/*
 * Abstract activity base that stores the platform FragmentManager in onCreate, after the
 * superclass setup, for subclasses that manage fragments.
 */
package com.cyvotor.easyshare.base;

import android.app.FragmentManager;
import android.os.Bundle;

import com.cyvotor.easyshare.ui.activities.base.BaseActivity;

public abstract class BaseFragmentActivity extends BaseActivity {

    protected FragmentManager fragmentManager; // 用于Fragment管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();

    }

}
