/*
 * The constructor inflates the layout, sizes the window and gives both buttons a close listener.
 * The setters replace that listener, and the getters expose the views for texts and styling. A
 * replacement listener must call dismiss itself if the dialog should close.
 */
package com.android.laidianyi.widget;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.u1city.module.base.BaseActivity;

import app.zalletix.a15300.R;

/**
 * A question with two buttons ("取消" left, "确定" right). The caller sets the text and the
 * buttons' listeners; a button without a listener just closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    private final View customView;
    private final TextView titleView;
    private final TextView leftButton;
    private final TextView rightButton;

    public ConfirmDialog(BaseActivity activity) {
        // With MATCH_PARENT as the default, the dialog fills the available width.
        this(activity, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** @param widthPx the dialog's width in pixels */
    public ConfirmDialog(BaseActivity activity, int widthPx) {
        super(activity);
        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        customView = activity.getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        setContentView(customView);
        // Called after setContentView to size the window: the width as given and the height
        // wrapping the content.
        getWindow().setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) customView.findViewById(R.id.title);
        leftButton = (TextView) customView.findViewById(R.id.dialog_confirm_left_tv);
        rightButton = (TextView) customView.findViewById(R.id.dialog_confirm_right_tv);
        // This shared listener is the default for both buttons until a setter replaces it.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        leftButton.setOnClickListener(close);
        rightButton.setOnClickListener(close);
    }

    public View getCustomView() {
        return customView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        // Replaces the default close listener; null leaves the button with no action at all.
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        // Replaces the default close listener, so the given listener must dismiss the dialog
        // itself if it should close.
        rightButton.setOnClickListener(listener);
    }
}
