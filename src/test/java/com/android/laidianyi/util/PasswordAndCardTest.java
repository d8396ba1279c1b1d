/*
 * Checks the password rule and two TextWatchers that rewrite EditText contents as they change.
 */
package com.android.laidianyi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndCardTest {

    @Test
    public void passwordIsSixToSixteenDigitsLettersOrSpecials() {
        assertTrue(PasswordTextWatcher.isValidPassword("abc123"));
        assertTrue(PasswordTextWatcher.isValidPassword("Abc_123!@#456789"));
        // Five characters is below the minimum; the next value has 17 characters, one above the
        // maximum.
        assertFalse(PasswordTextWatcher.isValidPassword("abc12"));
        assertFalse(PasswordTextWatcher.isValidPassword("abcdefgh123456789"));
        // Spaces and Chinese characters are outside the allowed set.
        assertFalse(PasswordTextWatcher.isValidPassword("abc 123"));
        assertFalse(PasswordTextWatcher.isValidPassword("密码123456"));
        assertFalse(PasswordTextWatcher.isValidPassword(null));
    }

    @Test
    public void watchersKeepTheFieldsToTheirRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText pwd = new EditText(activity);
        pwd.addTextChangedListener(new PasswordTextWatcher(pwd, activity));
        pwd.setText("ab c密12345678901234");
        // The space and the Chinese character are removed, which leaves 17 characters, and the
        // text is then cut to 16.
        assertEquals("abc1234567890123", pwd.getText().toString());

        EditText card = new EditText(activity);
        card.addTextChangedListener(new BankCardTextWatcher(card));
        card.setText("62220212345678901234567");
        // 23 digits are cut to 19 and spaced every four, giving 19 digits plus 4 spaces.
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());
        card.setText("6222021234567890");
        // 16 digits in four groups need 3 spaces, so 19 characters.
        assertEquals(19, card.getText().length());
    }
}
