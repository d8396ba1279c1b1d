/*
 * Passes an event id and label straight to the Umeng analytics agent.
 */
package com.u1city.module.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports an analytics event with a label.
 */
public class EventUtil {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
