/*
 * A list in single-choice mode backed by an ArrayAdapter with the platform's single-choice row.
 * setDatas replaces the adapter and checks the first row, and getPicked reads back the checked
 * row's text.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A one-column picker of texts: a single-choice list whose checked row is the pick.
 */
public class SinglePickerView extends ListView {

    public SinglePickerView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setDatas(List<String> datas) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, datas));
        // Checks row 0 at once, so OK has a pick even if the user never taps a row.
        setSelected(0);
    }

    /** Checks the row at position and scrolls to it. */
    public void setSelected(int position) {
        // Out-of-range positions and a missing adapter are ignored; e.g. 5 on a 3-item list
        // changes nothing.
        if (getAdapter() != null && position >= 0 && position < getAdapter().getCount()) {
            setItemChecked(position, true);
            setSelection(position);
        }
    }

    /** The picked text, or null when the list is empty. */
    public String getPicked() {
        int position = getCheckedItemPosition();
        // An empty list has no checked row, so it gives INVALID_POSITION and then null.
        return position == INVALID_POSITION ? null : (String) getAdapter().getItem(position);
    }
}
