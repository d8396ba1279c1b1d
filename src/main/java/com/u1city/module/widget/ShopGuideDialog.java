/*
 * Builds a black dialog without a title, holding a square ImageView four fifths of the screen
 * width on each side, above a save text button. Tapping the image dismisses the dialog. The long
 * press and the save button only call the listener set through setShopGuideDialog, passing this
 * dialog, and do nothing while no listener is set. setQRString loads the url as an image through
 * Universal Image Loader and returns the dialog for chaining.
 */
package com.u1city.module.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The shop guide's picture, enlarged. A tap closes it; a long press or the save button hands
 * the dialog to the owner (which offers to save the picture).
 */
public class ShopGuideDialog extends Dialog {

    /**
     * longClick answers a long press on the picture; settings answers the save button.
     */
    public interface DialogShopGuide {
        void longClick(ShopGuideDialog dialog);

        void settings(ShopGuideDialog dialog);
    }

    private final ImageView imageView;
    private DialogShopGuide listener;

    public ShopGuideDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        // Side length in pixels, e.g. 864 on a 1080-wide screen.
        int size = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(size, size));
        TextView save = new TextView(activity);
        save.setText("保存图片");
        save.setTextColor(Color.WHITE);
        // Vertical padding in raw pixels, not dp.
        save.setPadding(0, 24, 0, 24);
        save.setGravity(android.view.Gravity.CENTER);
        root.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCanceledOnTouchOutside(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.longClick(ShopGuideDialog.this);
                }
                // Returning true consumes the long press, so the tap handler does not also dismiss
                // the dialog.
                return true;
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.settings(ShopGuideDialog.this);
                }
            }
        });
    }

    public void setShopGuideDialog(DialogShopGuide listener) {
        this.listener = listener;
    }

    /** Loads the picture at url into the dialog. */
    public ShopGuideDialog setQRString(String url) {
        // Without an initialised loader the picture stays empty.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        return this;
    }
}
