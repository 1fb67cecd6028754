/*
 * Locks every subclassed screen to portrait in onCreate and records whether the activity has gone
 * through onDestroy, which callers read through isActivityDestroyed.
 */
package com.cyvotor.easyshare.ui.activities.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class BaseActivity extends AppCompatActivity {
    /**
     * Reset to false in onCreate and set to true only after super.onDestroy returns, so once
     * destroyed it reads true for the rest of the object's life.
     */
    private boolean destroyed = false;
    protected ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        destroyed = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        destroyed = true;

    }

    @Override
    public void setContentView(View view ) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID ) {
        super.setContentView(layoutResID);

    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

}
