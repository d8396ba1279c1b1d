/*
 * Draws a coupon code two ways on top of BaseDialog, which takes the layout and style.
 * setStandCode sets the title for the coupon type and the code text, renders a QR image through
 * ZxingImageCreator and a Code 128 image through createBarImage, then shows the dialog. A code
 * that Code 128 can't encode still gets its QR image; only the bar view is hidden.
 */
package com.android.laidianyi.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.ZxingImageCreator;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.widget.BaseDialog;

/**
 * Shows a coupon's number as a QR code and a bar code, drawn on the device, for the clerk to scan
 * at checkout.
 */
public class StandardCodeDialog extends BaseDialog {

    private final BaseActivity activity;

    public StandardCodeDialog(BaseActivity activity) {
        super(activity, R.layout.dialog_integral_record_code, R.style.dialog_common);
        this.activity = activity;
        init();
    }

    @Override
    public void initView() {
        findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_dialog_tag)).setText("结算时向店员出示二维码，立即享受会员权益");
    }

    /**
     * Only the close icon is given this listener, so every click arriving here means close.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /** Draws the codes of {@code code} under the title of the coupon type, and shows the dialog. */
    public void setStandCode(int couponType, String code) {
        // Types 1 to 5 pick their own title; 0, negatives and 6 or more fall back to titles[0], so
        // no type can index past the array.
        String[] titles = {"券号", "代金券号", "券号", "优惠券号", "礼品券号", "福利券号"};
        ((TextView) findViewById(R.id.dialog_code_title_tv)).setText(couponType > 0 && couponType < titles.length ? titles[couponType] : titles[0]);
        ((TextView) findViewById(R.id.tv_dialog_exchange_code)).setText("券号：" + code);
        // Sizes are given in dp and turned into pixels so the images keep their size across
        // screens: 180dp is 360px at density 2.
        int size = DisplayUtil.dpToPx(activity, 180);
        ((ImageView) findViewById(R.id.iv_dialog_code_image)).setImageBitmap(new ZxingImageCreator().createQRImage(code, size));
        Bitmap bar = createBarImage(code, DisplayUtil.dpToPx(activity, 220), DisplayUtil.dpToPx(activity, 64));
        ImageView barView = (ImageView) findViewById(R.id.iv_dialog_code2_image);
        barView.setImageBitmap(bar);
        barView.setVisibility(bar == null ? View.GONE : View.VISIBLE);
        show();
    }

    /** The Code 128 bar code of the text, or null when the text can't be encoded. */
    private Bitmap createBarImage(String text, int width, int height) {
        try {
            BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
            // The writer may return a matrix of another size than the one asked for, so the pixel
            // buffer and the bitmap follow the matrix.
            width = matrix.getWidth();
            height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) sits at y * width + x. Set modules are black
                    // and the rest white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
