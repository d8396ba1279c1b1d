/*
 * Builds a row of equal-width toggle tabs, each tied to its own drop-down window. Checking a tab
 * closes every other open window, may ask a callback to load that window's first menu, then shows
 * the window; unchecking a tab dismisses its window. All tab listeners share the list of windows.
 * The outside-touch setting is read each time a window opens, so windowTouchIntercepte affects
 * only later openings.
 */
package com.u1city.module.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of toggle tabs, each opening its drop-down window; opening one closes the others.
 */
public class ExpandTabView extends LinearLayout {

    /** Asked to load the menu data when a tab that needs it opens with an empty menu. */
    public interface IRefreshCallBack {
        void refreshData();
    }

    private final List<DefaultExpandPopWindow> windows = new ArrayList<DefaultExpandPopWindow>();
    private boolean touchOutsideCloses;

    public ExpandTabView(Context context) {
        super(context);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates a tab (the layout's root is a ToggleButton) showing text. */
    public ToggleButton newTab(int layoutResId, String text) {
        // Inflated with this view as parent so the layout's params apply, but not attached; addTab
        // attaches it.
        ToggleButton tab = (ToggleButton) LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        tab.setText(text);
        // The same text for the on and off states keeps the label fixed when the tab toggles.
        tab.setTextOn(text);
        tab.setTextOff(text);
        return tab;
    }

    /**
     * Adds a tab and its window. With loadOnOpen, opening the tab while its menu is empty asks
     * the callback to load the menu data.
     */
    public void addTab(ToggleButton tab, final DefaultExpandPopWindow window, final boolean loadOnOpen, final IRefreshCallBack callBack) {
        // Zero width with weight 1 splits the row equally, so three tabs each take a third.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        windows.add(window);
        tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!checked) {
                    window.dismiss();
                    return;
                }
                // Only windows that are showing are dismissed; their tabs' checked state is not
                // changed here.
                for (DefaultExpandPopWindow other : windows) {
                    if (other != window && other.isShowing()) {
                        other.dismiss();
                    }
                }
                // The load request comes before show(), and only when hasFirstMenuItems() reports
                // an empty first menu.
                if (loadOnOpen && callBack != null && !window.hasFirstMenuItems()) {
                    callBack.refreshData();
                }
                // Both flags take the current value of touchOutsideCloses, set at each opening
                // rather than once in addTab.
                window.setOutsideTouchable(touchOutsideCloses);
                window.setFocusable(touchOutsideCloses);
                window.show();
            }
        });
    }

    /** From now on a touch outside an open window closes it. */
    public void windowTouchIntercepte() {
        touchOutsideCloses = true;
    }
}
