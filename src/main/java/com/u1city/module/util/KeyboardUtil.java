/*
 * Builds a digit keypad and attaches it to the bottom of the activity's content frame, hidden
 * until showKeyboard. The typed code lives in one StringBuilder, at most CODE_LENGTH characters.
 * Every change goes through changed(), which redraws all cells and then tells the listener. At
 * full length the listener hears inputHasOver and the keypad hides itself. Otherwise it hears
 * inputIng.
 */
package com.u1city.module.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * On-screen digit keypad for a 6-character store code. The characters show one per cell in the
 * input layout (its TextView children, or six cells added to it); the keypad sits at the bottom
 * of the screen. The listener hears every change, and inputHasOver once the code is complete.
 */
public class KeyboardUtil {

    public static final int CODE_LENGTH = 6;

    public interface InputListener {
        void inputIng(String code);

        void inputHasOver(String code);
    }

    private final InputListener listener;
    private final List<TextView> cells = new ArrayList<TextView>();
    private final LinearLayout keypad;
    private final StringBuilder code = new StringBuilder();

    public KeyboardUtil(Activity activity, LinearLayout inputLayout, InputListener listener) {
        this.listener = listener;
        // Existing TextView children of the input layout are reused as cells in layout order;
        // other children are skipped.
        for (int i = 0; i < inputLayout.getChildCount(); i++) {
            if (inputLayout.getChildAt(i) instanceof TextView) {
                cells.add((TextView) inputLayout.getChildAt(i));
            }
        }
        // Cells are added only up to six, with equal weights. A layout that already has more
        // TextViews keeps them all, and the extra ones are always blank.
        while (cells.size() < CODE_LENGTH) {
            TextView cell = new TextView(activity);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(22);
            inputLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            cells.add(cell);
        }
        keypad = new LinearLayout(activity);
        keypad.setOrientation(LinearLayout.VERTICAL);
        keypad.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // A 4x3 grid read row by row: digits 1-9, then hide, 0 and delete.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "收起", "0", "删除"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(activity);
            for (int col = 0; col < 3; col++) {
                // Each button captures its own label, so onKey receives the text of the key that
                // was pressed.
                final String key = keys[row * 3 + col];
                Button button = new Button(activity);
                button.setText(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            keypad.addView(line);
        }
        // The keypad starts hidden.
        keypad.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(keypad,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void onKey(String key) {
        // Hiding the keypad leaves the code unchanged and does not notify the listener.
        if ("收起".equals(key)) {
            keypad.setVisibility(View.GONE);
        } else if ("删除".equals(key)) {
            // Delete on an empty code does nothing, so the listener is not notified.
            if (code.length() > 0) {
                code.deleteCharAt(code.length() - 1);
                changed();
            }
        } else if (code.length() < CODE_LENGTH) {
            // Digits past the sixth are ignored without notice.
            code.append(key);
            changed();
        }
    }

    private void changed() {
        for (int i = 0; i < cells.size(); i++) {
            // Every cell is rewritten, so cells after the code's end are cleared after a delete.
            cells.get(i).setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        if (listener == null) {
            return;
        }
        // Reaching six characters by typing or by setInputText both report completion and hide the
        // keypad.
        if (code.length() == CODE_LENGTH) {
            keypad.setVisibility(View.GONE);
            listener.inputHasOver(code.toString());
        } else {
            listener.inputIng(code.toString());
        }
    }

    public void showKeyboard() {
        keypad.setVisibility(View.VISIBLE);
        // bringToFront puts the keypad above views added to the content frame after it.
        keypad.bringToFront();
    }

    public String getInputText() {
        return code.toString();
    }

    /** Puts a text (e.g. a scanned code) in the cells, cut to the code length. */
    public void setInputText(String text) {
        code.setLength(0);
        // Null becomes empty, and longer text keeps only its first six characters. The text is not
        // checked for digits.
        code.append(text == null ? "" : text.length() > CODE_LENGTH ? text.substring(0, CODE_LENGTH) : text);
        changed();
    }

    public void clearInput() {
        // Clearing goes through changed(), so the listener hears inputIng("").
        setInputText("");
    }
}
