/*
 * Pins the behaviour of the module's small helpers: colour spans on text, distance, date and URL
 * formatting, mobile number checks, lenient number parsing, the fast-click guard, the two crypt
 * helpers and the list helpers. Each assertion is a worked example of one rule. A change that
 * alters any of these answers fails here.
 */
package com.u1city.module.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void colourRunsFromTheLabelToTheEndAndBuildersAreChangedInPlace() {
        // The label 订单编号： is five characters long, so the colour runs from index 5 to the end of
        // the 8-character text; #444444 becomes the opaque ARGB value 0xFF444444.
        SpannableStringBuilder ssb = StringUtil.colorText("订单编号：123", "#444444", 5);
        ForegroundColorSpan span = ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class)[0];
        assertEquals(5, ssb.getSpanStart(span));
        assertEquals(8, ssb.getSpanEnd(span));
        assertEquals(0xFF444444, span.getForegroundColor());
        // applyColor adds a second span to the builder it is given and returns that same builder,
        // not a copy.
        SpannableStringBuilder same = StringUtil.applyColor(ssb, "#f25d56", 0);
        assertTrue(same == ssb);
        assertEquals(2, ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class).length);
        // Indexes past the text are clamped, not thrown.
        assertEquals(0, StringUtil.highlight("ab", "#000000", 5, 9).getSpans(0, 2, Object.class).length);
    }

    @Test
    public void formatsAndTests() {
        // 850 stays in metres with two decimals; 2500 is shown as 2.50 kilometres, and
        // DistanceUtil.format gives the same for the string form.
        assertEquals("850.00米", StringUtil.formatDistance(850));
        assertEquals("2.50公里", StringUtil.formatDistance(2500));
        assertEquals("2.50公里", DistanceUtil.format("2500"));
        // The 11-digit number passes; one digit short, or starting with 2, it fails.
        assertTrue(StringUtil.isMobileNumber("13800138000"));
        assertFalse(StringUtil.isMobileNumber("1380013800"));
        assertFalse(StringUtil.isMobileNumber("23800138000"));
        // The resized URL appends _400x400.jpg; a null URL gives an empty string.
        assertEquals("http://p/a.jpg_400x400.jpg", StringUtil.getResizedUrl("http://p/a.jpg", 400));
        assertEquals("", StringUtil.getResizedUrl(null, 400));
        // Only the yyyy-MM-dd part of the timestamp is kept; isBlank treats spaces as nothing,
        // while isEmpty does not.
        assertEquals("2016-05-01", StringUtil.formatDate("2016-05-01 10:20:30"));
        assertTrue(StringUtil.isBlank("  ") && !StringUtil.isEmpty("  "));
    }

    @Test
    public void numbersAreReadLeniently() {
        assertEquals(5459, NumberUtil.toInt("5459"));
        assertEquals(12, NumberUtil.toInt(" 12.9 "));
        assertEquals(0, NumberUtil.toInt("abc"));
        assertEquals(0, NumberUtil.toInt(null));
        assertEquals(1234.5, NumberUtil.toDouble("1,234.5"), 0.001);
        assertEquals(0.0, NumberUtil.toDouble("NaN"), 0.0);
    }

    @Test
    public void aSecondTapWithinTheIntervalIsIgnored() {
        FastClickAvoider avoider = new FastClickAvoider();
        // The first tap is not fast and an immediate second one is; after a one-second wait a tap
        // passes again.
        assertFalse(avoider.isFastClick());
        assertTrue(avoider.isFastClick());
        SystemClock.sleep(1000);
        assertFalse(avoider.isFastClick());
    }

    @Test
    public void cipherAndPasswordDigest() {
        // The key is the joined ids plus 8000. Decrypting with the same key gives the text back,
        // and with another key gives an empty string.
        String sealed = Cryptogram.crypt("shop1order2cust3" + "8000", "wx_app_id", Cryptogram.ENCRYPT);
        assertEquals("wx_app_id", Cryptogram.crypt("shop1order2cust38000", sealed, Cryptogram.DECRYPT));
        assertEquals("", Cryptogram.crypt("another key", sealed, Cryptogram.DECRYPT));
        // The digest of 123456 is fixed as this 32-character lowercase hex string, the same
        // password BackendStubTest sends.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptUtil.encrypt("123456"));
        // toList keeps the array's order; a null list counts as empty, and ensureList turns null
        // into an empty list.
        assertArrayEquals(new Object[] {"a"}, ListUtil.toList(new String[] {"a"}).toArray());
        assertTrue(ListUtil.isEmpty(null) && ListUtil.ensureList(null).isEmpty());
    }
}
