/*
 * The constructors inflate the panel and set up the window. setData then fills the grid and can be
 * called again to replace its entries. The platform listener is read at tap time, so it can be set
 * before or after setData. Tapping a platform does not dismiss the dialog here; only the cancel
 * button does.
 */
package com.android.laidianyi.widget;

import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.CourseBean;
import com.u1city.module.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * The share panel at the bottom of the screen: a grid of the platforms given by setData (icon and
 * name), an optional title (simple HTML, e.g. coloured text) and reward tip, and a cancel button. Tapping a platform tells the
 * listener; the listener closes the panel.
 */
public class ShareDialog extends Dialog {

    /**
     * Kept to inflate the grid entries in setData.
     */
    private final BaseActivity activity;
    private final GridLayout platformGrid;
    private OnSharePlatformClick platformClickListener;

    public interface OnSharePlatformClick {
        void onPlatformClick(SHARE_MEDIA platform, CourseBean shareBean);
    }

    public ShareDialog(BaseActivity activity, boolean showShareTips) {
        // With a null title, the layout's own title text stays.
        this(activity, showShareTips, null);
    }

    public ShareDialog(BaseActivity activity, String title) {
        // A title without the reward tip.
        this(activity, false, title);
    }

    public ShareDialog(BaseActivity activity, boolean showShareTips, String title) {
        super(activity);
        this.activity = activity;
        // Requested before setContentView, because window features cannot be added once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = activity.getLayoutInflater().inflate(R.layout.dialog_share_platform, null);
        setContentView(root);
        Window window = getWindow();
        // Bottom gravity with full width makes the dialog sit along the screen's bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null or empty title leaves the layout's default; any other text is parsed as HTML, so
        // plain text shows as it is.
        if (title != null && title.length() > 0) {
            ((TextView) root.findViewById(R.id.dialog_share_title_tv)).setText(Html.fromHtml(title));
        }
        // GONE also removes the tip's space, so the grid moves up.
        root.findViewById(R.id.dialog_share_tips_tv).setVisibility(showShareTips ? View.VISIBLE : View.GONE);
        platformGrid = (GridLayout) root.findViewById(R.id.dialog_share_platform_grid);
        root.findViewById(R.id.dialog_share_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Shows one entry per platform, in the list's order. */
    public void setData(ArrayList<CourseBean> platforms) {
        // Clearing first makes setData replace the entries rather than append them; a null list
        // throws when the loop starts.
        platformGrid.removeAllViews();
        for (final CourseBean bean : platforms) {
            // attachToRoot false keeps the item's GridLayout params from its layout; the item is
            // added below.
            TextView item = (TextView) activity.getLayoutInflater().inflate(R.layout.item_share_platform, platformGrid, false);
            item.setText(bean.getName());
            // The icon is a drawable resource id, drawn above the name.
            item.setCompoundDrawablesWithIntrinsicBounds(0, bean.getIcon(), 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing and the panel stays open.
                    if (platformClickListener != null) {
                        platformClickListener.onPlatformClick(bean.getMedia(), bean);
                    }
                }
            });
            platformGrid.addView(item);
        }
    }

    public void setOnPlatformClickListener(OnSharePlatformClick listener) {
        platformClickListener = listener;
    }
}
