/*
 * Base for dialogs built from a layout resource and a theme. Subclasses override the empty
 * initView and setListener hooks, which init runs in that order after setContentView, and handle
 * their own clicks through onClick.
 */
package com.u1city.module.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog on a layout and theme. The owner calls init() once: it sets the layout, then runs
 * initView() (find the views) and setListener().
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    private final int layoutResId;

    public BaseDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);
        this.layoutResId = layoutResId;
    }

    public void init() {
        // The layout must be set before initView, so that view lookups there find the inflated
        // views.
        setContentView(layoutResId);
        initView();
        setListener();
    }

    public void initView() {
    }

    public void setListener() {
    }

    /**
     * Empty by default; subclasses that register this dialog as a click listener override it.
     */
    @Override
    public void onClick(View v) {
    }
}
