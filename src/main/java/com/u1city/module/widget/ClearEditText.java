/*
 * Keeps a clear drawable in the right compound slot only while the field is focused and non-empty,
 * and re-checks this on every focus and text change. The drawable is taken from the layout's right
 * drawable, or is a grey circle when none is set. Taps are tested against the right padding strip,
 * where that drawable sits.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text;
 * tapping the button empties the field. Focus listeners set by callers keep working.
 */
public class ClearEditText extends EditText {

    /**
     * Held even while hidden, so it can be put back in the right slot; whether the slot is filled
     * shows whether the button is visible.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 is the right drawable in the left, top, right, bottom array.
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#BBBBBB"));
            // 18dp converted to pixels, e.g. 54 px at density 3.
            int size = (int) (18 * getResources().getDisplayMetrics().density);
            circle.setSize(size, size);
            right = circle;
        }
        // Drawables given to setCompoundDrawables need explicit bounds; for the circle, the
        // intrinsic size comes from setSize.
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        clearDrawable = right;
        updateClearButton();
    }

    private boolean isClearButtonShown() {
        return getCompoundDrawables()[2] != null;
    }

    private void updateClearButton() {
        // onTextChanged can run from the superclass constructor, before init has stored the
        // drawable; this guard skips that early call.
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Keeps the other three drawables; only the right slot changes.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts when the finger lifts in the strip between the end of the text area and the
        // right padding, over the drawable; e.g. width 300, total right padding 60 and padding 10
        // accept x from 240 to 290.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearButtonShown()
                && event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
            // Consuming the up event keeps the superclass from also acting on the tap.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
