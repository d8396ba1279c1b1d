/*
 * Counts down 60 seconds in one-second ticks on a TextView. On each tick it disables the view and
 * shows the seconds left. At the end it restores the text captured at construction and enables the
 * view again.
 */
package com.u1city.module.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The "get verification code" countdown: disables the button for 60 seconds, shows the seconds
 * left, then restores its text and enables it again.
 */
public class CountTimer extends CountDownTimer {

    private final TextView button;
    private final CharSequence text;

    public CountTimer(TextView button) {
        // 60000 ms in total, one tick per 1000 ms.
        super(60000, 1000);
        this.button = button;
        // The text is captured once here, so it should be read before the countdown first changes
        // it.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Adding 999 rounds up, so a tick at 59400 ms left shows 60 rather than 59, and the last
        // whole second shows 1 rather than 0.
        button.setText("重新获取(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
