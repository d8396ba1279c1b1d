/*
 * Builds a dialog without a title whose only content is an indeterminate ProgressBar; the back key
 * can dismiss it.
 */
package com.u1city.module.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while a screen waits for its data.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(true);
    }
}
