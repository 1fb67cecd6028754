/*
 * Builds a ready-to-show dialog that asks the user to share the app: the constructor inflates the
 * layout, colors part of the message and wires both buttons. Confirm passes the constructing
 * context to AppShareHelper.shareApp and then dismisses; cancel only dismisses.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.util.bluetooth.AppShareHelper;

public class BluetoothConnectDialog extends Dialog {

    private TextView cancelText;
    private TextView confirmText;
    private TextView contentText;
    public BluetoothConnectDialog(final Context context) {
        super(context);
        Window window = getWindow();
        if (window!=null){
            // The no-title feature is requested before setContentView below, because a window
            // rejects feature requests once content has been set.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_bluetooth_connect);
        confirmText = (TextView) findViewById(R.id.confirm);
        cancelText = (TextView) findViewById(R.id.cancel);
        contentText = (TextView) findViewById(R.id.content);
        String string = context.getString(R.string.bluetooth_dialog_content);
        // The color span runs from the first double quote to the end of the string. For example,
        // in Tap "Share" now the quote is at index 4, so everything from there on is colored. With
        // no quote the text is set plain.
        int index = string.indexOf("\"");
        if(index != -1){
            SpannableString spannableStr = new SpannableString(string);
            ForegroundColorSpan blueForeground = new ForegroundColorSpan(Color.parseColor("#2D97F1"));
            spannableStr.setSpan(blueForeground,index,string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(spannableStr);
        }else{
            contentText.setText(string);
        }
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context used here is the one captured from the constructor, not the dialog's
                // own context.
                AppShareHelper.shareApp(context);
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
