/*
 * The dialog's whole content is one ImageView built in code, with tap-to-close. setPicUrl loads a
 * picture into that view and can be called again to show another picture in the same dialog.
 */
package com.android.laidianyi.widget;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;

/**
 * Shows one refund-evidence picture enlarged; a tap closes it.
 */
public class ReimbursedDialog extends Dialog {

    private final ImageView imageView;

    public ReimbursedDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(activity);
        // With adjustViewBounds the view's height follows the picture's aspect ratio, so the
        // wrap-content height fits the picture at full width.
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The width fills the dialog and the height wraps the picture.
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Loads the picture at {@code url}; returns this dialog so that show() can follow. */
    public ReimbursedDialog setPicUrl(String url) {
        // The tag records the last url requested for this view.
        imageView.setTag(url);
        ImageLoader.getInstance().displayImage(url, imageView);
        return this;
    }
}
