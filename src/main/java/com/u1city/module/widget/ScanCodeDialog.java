/*
 * Builds in code a white dialog without a title, holding a 240dp square ImageView with a hint text
 * below it. setQRString renders the given string through ZxingImageCreator at the same pixel size
 * and shows the bitmap. It returns the dialog, so the call can be chained with show.
 */
package com.u1city.module.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u1city.module.common.ZxingImageCreator;

/**
 * Shows a link as a QR code to scan ("share by QR code"). Tapping outside closes it.
 */
public class ScanCodeDialog extends Dialog {

    private final ImageView qrView;

    public ScanCodeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        qrView = new ImageView(context);
        root.addView(qrView, new LinearLayout.LayoutParams(dp(240), dp(240)));
        TextView hint = new TextView(context);
        hint.setText("扫一扫二维码，打开分享的页面");
        hint.setPadding(0, pad, 0, 0);
        root.addView(hint);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    private int dp(int dp) {
        // Converts dp to whole pixels, truncating: 16dp at density 1.5 gives 24.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /** Draws the link as the QR code shown. */
    public ScanCodeDialog setQRString(String url) {
        // The bitmap is requested at the same pixel size as the view's 240dp box.
        qrView.setImageBitmap(new ZxingImageCreator().createQRImage(url, dp(240)));
        return this;
    }
}
