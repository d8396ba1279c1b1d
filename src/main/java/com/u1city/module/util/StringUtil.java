/*
 * Null-safe text tests and setters, fixed display formats for distance, date and picture URLs, and
 * span helpers. Every span helper goes through span(), which clamps the range to the text and
 * skips empty ranges. A SpannableStringBuilder passed in is changed in place and returned. Any
 * other CharSequence is copied into a new builder, so spans can be stacked by passing the returned
 * builder back. Most public span methods are aliases of applyColor or color with the same
 * arguments.
 */
package com.u1city.module.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * String tests, null-safe text setters, display formats, picture-URL sizing and coloured spans.
 * Colours are "#rrggbb" strings; span indexes are char offsets, clamped to the text.
 */
public class StringUtil {

    /**
     * Eleven digits exactly: a 1, then 3-9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** True for null, empty or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal; null never equals a non-null string.
        return a == null ? b == null : a.equals(b);
    }

    /** A mainland mobile number: 11 digits starting with 13..19. */
    public static boolean isMobileNumber(String s) {
        // Surrounding white space is trimmed before matching, so " 13800138000 " passes.
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    /** Sets the text, or "" for null. */
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    public static void setTextSafely(TextView view, String text) {
        setText(view, text);
    }

    public static void applyText(TextView view, String text) {
        setText(view, text);
    }

    /** Shows prefix + value, or hides the view when the value is empty. */
    public static void setTextWithPrefix(TextView view, String value, String prefix) {
        if (isEmpty(value)) {
            // Unlike setText, the view is not null-checked here.
            view.setVisibility(android.view.View.GONE);
        } else {
            view.setVisibility(android.view.View.VISIBLE);
            view.setText((prefix == null ? "" : prefix) + value);
        }
    }

    public static String concat(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }

    /** Metres as "850.00米" below 1 km, else "2.50公里" (the format the product screen uses). */
    public static String formatDistance(double metres) {
        DecimalFormat df = new DecimalFormat("0.00");
        // The cut is at 1000 m: 850 gives "850.00米" and 2500 gives "2.50公里".
        return metres < 1000 ? df.format(metres) + "米" : df.format(metres / 1000) + "公里";
    }

    /** Server time "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd". */
    public static String formatDate(String time) {
        // Keeps the first 10 characters, so "2020-01-02 10:20:30" gives "2020-01-02"; shorter text
        // is returned unchanged.
        return time == null ? "" : time.length() > 10 ? time.substring(0, 10) : time;
    }

    /** Server time "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd HH:mm" (seconds dropped). */
    public static String formatTime(String time) {
        // Keeps the first 16 characters, dropping ":ss"; shorter text is unchanged.
        return time == null ? "" : time.length() > 16 ? time.substring(0, 16) : time;
    }

    /** Picture URL of the CDN at size x size: appends "_{size}x{size}.jpg"; "" stays "". */
    public static String getResizedUrl(String url, int size) {
        // A URL that already holds the size marker is returned unchanged, so repeat calls add no
        // second suffix. Null or empty gives "".
        if (isEmpty(url) || url.contains("_" + size + "x" + size)) {
            return url == null ? "" : url;
        }
        // For size 200, "a/b.jpg" becomes "a/b.jpg_200x200.jpg".
        return url + "_" + size + "x" + size + ".jpg";
    }

    public static String getResizedImageUrl(String url, int size) {
        return getResizedUrl(url, size);
    }

    public static String resizeImageUrl(String url, int size) {
        return getResizedUrl(url, size);
    }

    public static String getThumbnailUrl(String url, int size) {
        return getResizedUrl(url, size);
    }

    private static SpannableStringBuilder builder(CharSequence text) {
        if (text instanceof SpannableStringBuilder) {
            // A builder passed in is returned as is, so the spans land on the caller's object.
            return (SpannableStringBuilder) text;
        }
        // Other text is copied into a new builder; null becomes an empty one.
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    private static SpannableStringBuilder span(CharSequence text, Object what, int start, int end) {
        SpannableStringBuilder ssb = builder(text);
        // Start and end are clamped into the text: for a 5-char text, (-2, 99) becomes (0, 5), and
        // (4, 2) becomes (4, 4).
        start = Math.max(0, Math.min(start, ssb.length()));
        end = Math.max(start, Math.min(end, ssb.length()));
        // An empty range after clamping adds no span.
        if (end > start) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
            ssb.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private static SpannableStringBuilder color(CharSequence text, String color, int start, int end) {
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
        return span(text, new ForegroundColorSpan(Color.parseColor(color)), start, end);
    }

    /** Colours [start, end); an incoming SpannableStringBuilder is changed in place. */
    public static SpannableStringBuilder applyColor(CharSequence text, String color, int start, int end) {
        return color(text, color, start, end);
    }

    /** Colours from start to the end of the text; an incoming builder is changed in place. */
    public static SpannableStringBuilder applyColor(CharSequence text, String color, int start) {
        // Integer.MAX_VALUE is clamped to the text length by span(), so the colour runs to the
        // end.
        return color(text, color, start, Integer.MAX_VALUE);
    }

    /**
     * Alias of applyColor from start to the end of the text.
     */
    public static SpannableStringBuilder applyColorFrom(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    /**
     * Alias of applyColor from start to the end of the text.
     */
    public static SpannableStringBuilder colorText(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    /**
     * Alias of applyColor from start to the end of the text.
     */
    public static SpannableStringBuilder highlightFrom(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    public static SpannableStringBuilder highlightBuilderFrom(SpannableStringBuilder builder, String color, int start) {
        // The builder is changed in place and returned.
        return applyColor(builder, color, start);
    }

    /**
     * Alias of applyColor from start to the end of the text.
     */
    public static SpannableStringBuilder highlight(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    /**
     * Colours [start, end) like applyColor with four arguments.
     */
    public static SpannableStringBuilder highlight(String text, String color, int start, int end) {
        return color(text, color, start, end);
    }

    /**
     * Colours [start, end) like applyColor with four arguments.
     */
    public static SpannableStringBuilder highlightRange(String text, String color, int start, int end) {
        return color(text, color, start, end);
    }

    /**
     * Returns the same builder as applyColor, typed as CharSequence.
     */
    public static CharSequence getColorText(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    /**
     * Returns the same builder as applyColor, typed as CharSequence.
     */
    public static CharSequence getColoredText(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    /**
     * Colours [start, end) and returns the builder as CharSequence.
     */
    public static CharSequence getColoredText(String text, String color, int start, int end) {
        return color(text, color, start, end);
    }

    /**
     * Returns the same builder as applyColor, typed as CharSequence.
     */
    public static CharSequence getHighlightText(String text, String color, int start) {
        return applyColor(text, color, start);
    }

    /** Makes [start, end) bold in the builder. */
    public static SpannableStringBuilder applyBold(SpannableStringBuilder builder, int start, int end) {
        // The range is clamped; an empty range adds nothing.
        return span(builder, new StyleSpan(Typeface.BOLD), start, end);
    }

    /** Sets [start, end) to sizePx pixels in the builder. */
    public static SpannableStringBuilder applySize(SpannableStringBuilder builder, int sizePx, int start, int end) {
        // The size is in pixels, not scaled by density.
        return span(builder, new AbsoluteSizeSpan(sizePx), start, end);
    }

    /** Emphasises [start, end): bold and 1.2 times larger (prices after the currency sign). */
    public static SpannableStringBuilder applyStyle(SpannableStringBuilder builder, int start, int end) {
        // Both spans use the same clamped range on the same builder, so the second call returns
        // the builder with both applied.
        span(builder, new StyleSpan(Typeface.BOLD), start, end);
        return span(builder, new android.text.style.RelativeSizeSpan(1.2f), start, end);
    }

    /**
     * Alias of applyStyle: bold and 1.2 times larger, not an absolute size.
     */
    public static SpannableStringBuilder styleRange(SpannableStringBuilder builder, int start, int end) {
        return applyStyle(builder, start, end);
    }

    /**
     * Despite the name, this applies applyStyle's bold plus relative size, not an absolute size.
     */
    public static SpannableStringBuilder setSizeSpan(SpannableStringBuilder builder, int start, int end) {
        return applyStyle(builder, start, end);
    }
}
