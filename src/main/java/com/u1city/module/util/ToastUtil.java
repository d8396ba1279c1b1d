/*
 * Shows toasts through the application context, and does nothing when the context or text is null.
 * The two failure helpers show fixed messages with the short duration.
 */
package com.u1city.module.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts, and the two standard failure messages.
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /** The request failed on the way or on the server. */
    public static void showErrorToast(Context context) {
        // Generic request-failure message.
        showToast(context, "网络异常，请稍后重试");
    }

    /**
     * Message for no usable network.
     */
    public static void showNotNetToast(Context context) {
        showToast(context, "网络不可用，请检查网络设置");
    }

    private static void show(Context context, String text, int length) {
        // Null context or text means no toast and no exception.
        if (context != null && text != null) {
            // The application context keeps the toast from holding onto an activity.
            Toast.makeText(context.getApplicationContext(), text, length).show();
        }
    }
}
