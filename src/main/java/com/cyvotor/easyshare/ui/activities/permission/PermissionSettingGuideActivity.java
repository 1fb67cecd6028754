/*
 * Shows a guide screen started through launch with a type extra: type 1, also the default when the
 * extra is missing, shows the arrow and a prompt, any other type hides the arrow and clears the
 * text, and a touch anywhere closes it.
 */
package com.cyvotor.easyshare.ui.activities.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.diditransfer.tools.R;

public class PermissionSettingGuideActivity extends Activity {
    private TextView descText;

    /**
     * ctx may be any context; the type is read back in onCreate under key_type.
     */
    public static void launch(Context ctx, int type) {
        Intent intent = new Intent(ctx, PermissionSettingGuideActivity.class);
        intent.putExtra("key_type", type);
        // NEW_TASK lets launch be called with a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }
        int type = getIntent().getIntExtra("key_type", 1);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_usage_setting_guide);
        descText = findViewById(R.id.tv_desc);
        if (1 == type) {
            findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
            descText.setText(R.string.prompt_system_setting_permission_stop_permission);
        } else {
            findViewById(R.id.iv_arrow).setVisibility(View.GONE);
            descText.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Any touch event that reaches the activity finishes it and is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
