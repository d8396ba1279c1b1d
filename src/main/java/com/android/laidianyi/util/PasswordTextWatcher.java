/*
 * Combines a TextWatcher that filters the field after every change with a static check used before
 * the password is submitted. The watcher rebuilds the text from allowed characters, stopping at
 * MAX_LENGTH, and writes it back only when something was dropped. Both paths use the same
 * isAllowed test, so typing and the final check agree.
 */
package com.android.laidianyi.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps a password field to the login password rule while the user types: only digits, letters
 * and the printable ASCII special characters (no spaces, no other scripts), at most 16 of them.
 * Rejected characters are dropped with a toast. {@link #isValidPassword} checks the whole rule,
 * 6 to 16 such characters.
 */
public class PasswordTextWatcher implements TextWatcher {

    public static final int MIN_LENGTH = 6;
    public static final int MAX_LENGTH = 16;

    private final EditText editText;
    private final Activity activity;

    public PasswordTextWatcher(EditText editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (!isAllowed(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAllowed(char c) {
        // Only codes strictly between space (32) and DEL (127) are allowed, that is 33 to 126;
        // e.g. 'a' passes, while ' ' and '中' fail.
        return c > ' ' && c < 127;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder kept = new StringBuilder();
        // The loop stops once 16 characters are kept, so longer pasted text is cut; e.g. 20 valid
        // characters keep the first 16.
        for (int i = 0; i < s.length() && kept.length() < MAX_LENGTH; i++) {
            if (isAllowed(s.charAt(i))) {
                kept.append(s.charAt(i));
            }
        }
        // Equal lengths mean nothing was dropped or cut, so the text stays untouched and no toast
        // shows.
        if (kept.length() == s.length()) {
            return;
        }
        // The watcher is removed while the text is written back; otherwise setText would call
        // afterTextChanged again on the filtered text.
        editText.removeTextChangedListener(this);
        editText.setText(kept);
        // Puts the cursor at the end of the kept text, after setText has replaced the content.
        editText.setSelection(kept.length());
        editText.addTextChangedListener(this);
        // The toast also shows when only the length was cut, even though every cut character was
        // an allowed one.
        Toast.makeText(activity, "登录密码为6至16位数字、字母或特殊字符", Toast.LENGTH_SHORT).show();
    }
}
