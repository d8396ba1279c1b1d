/*
 * Wraps swappable content in a title-less dialog with a close icon. setContent inflates a layout
 * into the content group, and getContentGroup lets the caller find and fill views in it before
 * showing.
 */
package com.android.laidianyi.widget;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.zalletix.a15300.R;

import com.u1city.module.base.BaseActivity;

/**
 * A dialog frame with a close button; its content is a layout that can be swapped before each
 * show.
 */
public class SimpleCloseableDialog extends Dialog {
    private ViewGroup contentGroup;

    public SimpleCloseableDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_closeable);
        contentGroup = (ViewGroup) findViewById(R.id.dialog_simple_closeable_content);
        findViewById(R.id.dialog_simple_closeable_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Replaces the content with a fresh copy of the layout. */
    public void setContent(int layoutRes) {
        // Removing first keeps one layout at a time; without it each call would stack another copy
        // under the last.
        contentGroup.removeAllViews();
        // attachToRoot true adds the inflated views straight into the group with the group's
        // layout params.
        LayoutInflater.from(getContext()).inflate(layoutRes, contentGroup, true);
    }

    public ViewGroup getContentGroup() {
        return contentGroup;
    }
}
