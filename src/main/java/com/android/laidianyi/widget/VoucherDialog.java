/*
 * Declares the coupon-grabbed dialog and its callback interface; the dialog adds nothing to Dialog
 * beyond taking a Context.
 */
package com.android.laidianyi.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The "coupon grabbed" pop-up of the grab-welfare screen; its listener takes the customer on to
 * the coupon lists.
 */
public class VoucherDialog extends Dialog {

    /** Called when the customer chooses to see the coupons. */
    public interface OnVoucherDialogClick {
        /**
         * The dialog itself is passed to the handler.
         */
        void toVouchers(VoucherDialog dialog);
    }

    public VoucherDialog(Context context) {
        super(context);
    }
}
