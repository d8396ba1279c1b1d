/*
 * Checks four widgets inside a real Activity under Robolectric. These are the clear button of
 * ClearEditText, the six-character keypad of KeyboardUtil, the two-level menu of
 * DefaultExpandPopWindow, and a QR image from ZxingImageCreator shown by ScanCodeDialog. setUp
 * gives each test a fresh activity with a LinearLayout as its content, so views can be added,
 * focused and laid out. Taps are sent as touch events or performItemClick calls rather than
 * through a real screen.
 */
package com.u1city.module.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.u1city.module.common.ZxingImageCreator;
import com.u1city.module.expandtabview.DefaultExpandPopWindow;
import com.u1city.module.util.KeyboardUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void clearButtonShowsWithFocusAndTextAndEmptiesTheField() {
        // The clear icon is the end compound drawable, index 2; it is absent while the field has
        // no focus, even when it holds text.
        ClearEditText edit = new ClearEditText(activity);
        root.addView(edit);
        final boolean[] heard = {false};
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                heard[0] = hasFocus;
            }
        });
        edit.setText("13800138000");
        assertNull(edit.getCompoundDrawables()[2]);
        // Focus both brings the icon and reaches the listener set from outside, so the widget
        // passes focus changes on rather than swallowing them.
        edit.requestFocus();
        assertTrue(heard[0]);
        assertNotNull(edit.getCompoundDrawables()[2]);
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 100);
        // 2 px inside the right padding falls on the icon area; on ACTION_UP the field empties and
        // the icon goes away.
        float x = 400 - edit.getPaddingRight() - 2;
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void keypadReportsTheCodeWhenSixCharactersAreIn() {
        LinearLayout input = new LinearLayout(activity);
        root.addView(input);
        final String[] done = {null};
        // inputIng clears the record, so done holds a code only when the last callback was
        // inputHasOver.
        KeyboardUtil keyboard = new KeyboardUtil(activity, input, new KeyboardUtil.InputListener() {
            @Override
            public void inputIng(String code) {
                done[0] = null;
            }

            @Override
            public void inputHasOver(String code) {
                done[0] = code;
            }
        });
        // Five characters report nothing. Seven are cut to the first six, which reach inputHasOver
        // and fill six child views.
        keyboard.setInputText("12345");
        assertNull(done[0]);
        keyboard.setInputText("1234567");
        assertEquals("123456", done[0]);
        assertEquals(6, input.getChildCount());
        keyboard.clearInput();
        assertEquals("", keyboard.getInputText());
    }

    @Test
    public void pickingAFirstItemWithoutSubItemsNamesTheTabAndRefreshes() {
        ToggleButton tab = new ToggleButton(activity);
        final int[] refreshed = {0};
        DefaultExpandPopWindow window = new DefaultExpandPopWindow(activity, tab) {
            @Override
            public String onGetFirstMenuItemText(int position) {
                return (String) getFirstMenuAdapter().getItem(position);
            }

            @Override
            public List getSecondMenuItems(Object firstItem) {
                return "鞋".equals(firstItem) ? Arrays.asList("全部", "靴") : null;
            }

            @Override
            public void refresh() {
                refreshed[0]++;
            }
        };
        // The second menu is turned on, and 鞋 is preselected as item 1.
        window.setSecondMenuEnable(true);
        window.setFirstMenuItems(Arrays.asList("衣", "鞋"), "鞋");
        assertEquals(1, window.getFirstMenuAdapter().getSelectedId());
        // Tapping 鞋, which has sub items, fills the second menu with its two entries and does not
        // refresh yet.
        click(window, 0, 1);
        assertEquals(0, refreshed[0]);
        assertTrue(window.getFirstMenuAdapter().getIsItemOnClick());
        assertEquals(2, window.getSecondMenuAdapter().getCount());
        // Picking 全部 in the second menu refreshes once and names the tab after the first-level
        // item, 鞋.
        click(window, 1, 0);
        assertEquals(1, refreshed[0]);
        assertEquals("鞋", tab.getText().toString());
        // 衣 has no sub items, so picking it names the tab at once, becomes the selection and
        // unchecks the tab.
        click(window, 0, 0);
        assertEquals("衣", tab.getText().toString());
        assertEquals("衣", window.getFirstMenuAdapter().getSelectedItem());
        assertFalse(tab.isChecked());
    }

    @Test
    public void theShareLinkIsDrawnAsAReadableQrCode() throws Exception {
        String url = "http://service.example/share?id=7&platformId=9";
        // The 240-pixel image is read back with ZXing's own reader, which proves the drawn code
        // holds the URL exactly.
        Bitmap qr = new ZxingImageCreator().createQRImage(url, 240);
        int[] pixels = new int[240 * 240];
        qr.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
        // setQRString returns the dialog, so the call can be chained before show.
        ScanCodeDialog dialog = new ScanCodeDialog(activity).setQRString(url);
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    /** Taps row position of the window's first (0) or second (1) menu. */
    private static void click(DefaultExpandPopWindow window, int menu, int position) {
        // The content view's first child holds the two lists: the first menu at index 0 and the
        // second at index 1.
        LinearLayout lists = (LinearLayout) ((LinearLayout) window.getContentView()).getChildAt(0);
        ListView list = (ListView) lists.getChildAt(menu);
        // With a null view, performItemClick still calls the list's item-click listener for the
        // position, as a tap would.
        list.performItemClick(null, position, position);
    }
}
