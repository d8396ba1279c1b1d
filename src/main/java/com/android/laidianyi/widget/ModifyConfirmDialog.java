/*
 * The constructor sets the layout, finds the three views and gives both buttons a close listener.
 * The text and listener setters change them afterwards. A listener that is set replaces the
 * closing, so it must dismiss the dialog itself.
 */
package com.android.laidianyi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.zalletix.a15300.R;

/**
 * A question with two buttons, "confirm" on the left and "keep" on the right; the caller sets
 * their texts and listeners. A button without a listener just closes the dialog.
 */
public class ModifyConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView confirmView;
    private final TextView keepView;

    public ModifyConfirmDialog(Activity activity) {
        super(activity);
        // This is requested before setContentView, because window features cannot be added once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_modify_confirm);
        // Dialog.findViewById searches the content set just above, so these lookups must follow
        // setContentView.
        titleView = (TextView) findViewById(R.id.dialog_modify_confirm_title_tv);
        confirmView = (TextView) findViewById(R.id.dialog_modify_confirm_confirm_tv);
        keepView = (TextView) findViewById(R.id.dialog_modify_confirm_keep_tv);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmView.setOnClickListener(close);
        keepView.setOnClickListener(close);
    }

    public void setCustomTitle(String title) {
        titleView.setText(title);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setKeepText(String text) {
        keepView.setText(text);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // Replaces closing; null leaves the button with no action.
        confirmView.setOnClickListener(listener);
    }

    public void setKeepListener(View.OnClickListener listener) {
        // Replaces closing; null leaves the button with no action.
        keepView.setOnClickListener(listener);
    }
}
