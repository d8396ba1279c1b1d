/*
 * Called by SinglePickerDialog's OK button with the picker's checked text, which is never null
 * there.
 */
package com.u1city.module.widget;

/**
 * Hears the text picked in a {@link SinglePickerDialog}.
 */
public interface OnSinglePickedListener {
    void onPicked(String content);
}
