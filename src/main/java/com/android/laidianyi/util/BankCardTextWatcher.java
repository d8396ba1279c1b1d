/*
 * Keeps a card-number field in grouped form by reformatting the whole text after every change.
 */
package com.android.laidianyi.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a bank card field as the user types: digits only, at most 19 of them, in groups of four
 * separated by a space ("6222 0212 3456 7890 123", 23 characters at most). A 16-digit card shows
 * as 19 characters, the shortest length RefundAccountForm accepts.
 */
public class BankCardTextWatcher implements TextWatcher {

    public static final int MAX_DIGITS = 19;

    private final EditText editText;

    public BankCardTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** The card number grouped by four, from any text (non-digits are dropped). */
    public static String format(CharSequence text) {
        StringBuilder out = new StringBuilder();
        int digits = 0;
        // Stops at 19 digits, so a longer pasted number is cut short; non-digits, including the
        // spaces this class adds, are skipped and then put back in place.
        for (int i = 0; i < text.length() && digits < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // A space goes before the 5th, 9th, 13th and 17th digits: '12345' becomes '1234
                // 5'.
                if (digits > 0 && digits % 4 == 0) {
                    out.append(' ');
                }
                out.append(c);
                digits++;
            }
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String formatted = format(s);
        // Text that is already formatted returns at once, so a valid edit leaves the caret where
        // it is.
        if (formatted.contentEquals(s)) {
            return;
        }
        // The watcher is detached while the text is set; otherwise setText would call
        // afterTextChanged again on this same watcher.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        // After any reformat the caret moves to the end, even when the edit was in the middle.
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }
}
