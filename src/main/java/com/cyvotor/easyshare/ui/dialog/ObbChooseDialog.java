/*
 * Shows a modal prompt for a single obb entry with icon, name, formatted size and a checkbox.
 * Confirming adds the element to EntryCache when the box is checked, and logs statistics either
 * way. Callers construct it and must call bind before show, because bind fills the views and
 * installs the confirm handler. Within this class, only that handler dismisses the dialog.
 */
package com.cyvotor.easyshare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.adapter.data.LayoutElementParcelable;
import com.cyvotor.easyshare.ui.cache.EntryCache;
import com.cyvotor.easyshare.ui.entry.AppFileEntry;
import com.cyvotor.easyshare.util.FileSizeFormatter;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;

public class ObbChooseDialog extends Dialog {

    private ImageView iconView;
    private TextView nameText;
    private TextView sizeText;
    private AppCompatCheckBox checkBox;
    private TextView confirmText;

    public ObbChooseDialog(Context context) {
        super(context, R.style.NotitleDialogStyle);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        if (window != null) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        // With both settings false, neither back presses nor outside taps close the dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_obb_choose_layout);
        iconView = (ImageView) findViewById(R.id.obb_icon);
        nameText = (TextView) findViewById(R.id.obb_name);
        sizeText = (TextView) findViewById(R.id.obb_size);
        checkBox = (AppCompatCheckBox) findViewById(R.id.obb_checkbox);
        confirmText = (TextView) findViewById(R.id.confirm);
    }

    public void bind(AppFileEntry entry, final LayoutElementParcelable element) {
        if (entry.getIcon() != null) {
            // When the icon has a constant state, a new drawable built from it is shown, so this
            // view does not share the entry's drawable instance. Otherwise the entry's drawable is
            // used directly.
            if (entry.getIcon().getConstantState() != null) {
                Drawable.ConstantState constantState = entry.getIcon().getConstantState();
                Drawable drawable = constantState.newDrawable();
                iconView.setImageDrawable(drawable);
            } else {
                iconView.setImageDrawable(entry.getIcon());
            }
        }
        nameText.setText(entry.getDisplayName());
        // The size shown is element.size passed through FileSizeFormatter.
        String format = FileSizeFormatter.format(element.size);
        sizeText.setText(format);

        // Each call to bind replaces the previous confirm handler, so the last bound element is
        // the one acted on.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at tap time. When checked, the element is cached and one
                // event is sent with element.title. Either way, a second event reports
                // obb_choose_ok or obb_unchoose_ok.
                if (checkBox.isChecked()) {
                    EntryCache.getInstance().putEntry(element);
                    StatisticsQueue.getInstance().sendWithEx1("choose", "choose_show_obb_ok", element.title, false);
                }
                StatisticsQueue.getInstance().sendNormal("choose", checkBox.isChecked() ? "obb_choose_ok" : "obb_unchoose_ok", false);
                dismiss();
            }
        });
    }
}
