/*
 * Shows a full-screen transparent popup under a toggle tab, holding two side-by-side menus above a
 * shaded area. Subclasses supply the item texts and refresh. Callers fill the first menu through
 * setFirstMenuItems; for a second level they override getSecondMenuItems and call
 * setSecondMenuEnable(true). A tap on the first menu either opens the second menu or ends the
 * choice, and the selection lives in the two MenuAdapters, which highlight the selected row.
 */
package com.u1city.module.expandtabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down window of an {@link ExpandTabView} tab: a first-level menu and, when enabled, a
 * second-level menu of the picked first item. Picking a final item names the tab after it,
 * closes the window and calls {@link #refresh()}; tapping the shaded area below closes it.
 */
public abstract class DefaultExpandPopWindow extends PopupWindow {

    private final ToggleButton anchorTab;
    private final LinearLayout content;
    private final ListView firstList;
    private final ListView secondList;
    private final MenuAdapter firstAdapter = new MenuAdapter(true);
    private final MenuAdapter secondAdapter = new MenuAdapter(false);
    private boolean secondMenuEnable;

    public DefaultExpandPopWindow(Context context, ToggleButton anchorTab) {
        super(context);
        this.anchorTab = anchorTab;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lists = new LinearLayout(context);
        lists.setBackgroundColor(Color.WHITE);
        firstList = new ListView(context);
        secondList = new ListView(context);
        secondList.setVisibility(View.GONE);
        // Each list has zero width and weight 1, so the two share the row equally. While the
        // second list is GONE, the first takes the whole width.
        lists.addView(firstList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        lists.addView(secondList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(lists);
        View shade = new View(context);
        // Height 0 with weight 1 lets the shade fill all the height left under the menus, so a tap
        // anywhere below them closes the window.
        content.addView(shade, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        firstList.setAdapter(firstAdapter);
        secondList.setAdapter(secondAdapter);
        firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFirstPicked(position);
            }
        });
        secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row before picked runs, so it is still highlighted when the window
                // opens again.
                secondAdapter.setSelectedId(position);
                String text = onGetSecondMenuItemText(position);
                // The second-level item with the exact text "全部" names the tab after the selected
                // first-level item. Any other item names the tab after its own text.
                picked("全部".equals(text) ? onGetFirstMenuItemText(firstAdapter.getSelectedId()) : text);
            }
        });
        // MATCH_PARENT in both directions makes the window as large as the screen allows. The
        // transparent background lets the content's own colour show.
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keeps the tab's checked state in step with the window, whether it closed through
                // a shade tap or an item pick.
                DefaultExpandPopWindow.this.anchorTab.setChecked(false);
            }
        });
    }

    /** Text of the first-level item at position. */
    public abstract String onGetFirstMenuItemText(int position);

    /** Runs after an item is picked (reload with the new choice). */
    public abstract void refresh();

    public String onGetSecondMenuItemText(int position) {
        // String.valueOf shows a null item as "null". Subclasses override this for models whose
        // toString is not the wanted text.
        return String.valueOf(secondAdapter.getItem(position));
    }

    /** The second-level items of a first-level item; none by default. */
    public List getSecondMenuItems(Object firstItem) {
        // With this default null, picking a first-level item always ends the choice, even when the
        // second menu is enabled.
        return null;
    }

    private void onFirstPicked(int position) {
        firstAdapter.setSelectedId(position);
        // Records that the user made a choice. Nothing in this class clears the flag, so whoever
        // reads it resets it through setIsItemOnClick.
        firstAdapter.setIsItemOnClick(true);
        // The second menu is asked for only when enabled. An empty or null list ends the choice
        // with the first item's text.
        List sub = secondMenuEnable ? getSecondMenuItems(firstAdapter.getItem(position)) : null;
        if (sub != null && !sub.isEmpty()) {
            secondAdapter.setItems(sub);
            // The new second-level items start with nothing highlighted, and the window stays open
            // for the next tap.
            secondAdapter.setSelectedId(-1);
            secondList.setVisibility(View.VISIBLE);
        } else {
            secondList.setVisibility(View.GONE);
            picked(onGetFirstMenuItemText(position));
        }
    }

    private void picked(String text) {
        // The order matters: the tab is renamed before dismiss unchecks it, and refresh runs last,
        // with the window already closed.
        setTabText(text);
        dismiss();
        refresh();
    }

    private void setTabText(String text) {
        anchorTab.setText(text);
        // A ToggleButton replaces its text with textOn or textOff whenever its checked state
        // changes. All three are set so the name survives the uncheck on dismiss.
        anchorTab.setTextOn(text);
        anchorTab.setTextOff(text);
    }

    public MenuAdapter getFirstMenuAdapter() {
        return firstAdapter;
    }

    public MenuAdapter getSecondMenuAdapter() {
        return secondAdapter;
    }

    public void setSecondMenuEnable(boolean enable) {
        secondMenuEnable = enable;
    }

    /** Colour of the shaded area under the menus. */
    public void setContentBackgroundColor(int color) {
        content.setBackgroundColor(color);
    }

    /** Sets the first-level items; the one whose text is selectedText becomes selected. */
    public void setFirstMenuItems(List items, String selectedText) {
        firstAdapter.setItems(items);
        // The selection is cleared first, so a list without a matching text ends up with nothing
        // selected. The first item whose text equals selectedText wins, and a null selectedText
        // matches none.
        firstAdapter.setSelectedId(-1);
        for (int i = 0; i < firstAdapter.getCount(); i++) {
            if (onGetFirstMenuItemText(i) != null && onGetFirstMenuItemText(i).equals(selectedText)) {
                firstAdapter.setSelectedId(i);
                break;
            }
        }
        // A null or empty selectedText leaves the tab's current text in place.
        if (selectedText != null && selectedText.length() > 0) {
            setTabText(selectedText);
        }
    }

    boolean hasFirstMenuItems() {
        return firstAdapter.getCount() > 0;
    }

    void show() {
        // Opens directly below the tab, as a drop-down.
        showAsDropDown(anchorTab);
    }

    /** Items of one menu level, with the selected position (-1 = none). */
    public class MenuAdapter extends BaseAdapter {

        /**
         * Decides which text getter and which ListView this adapter serves.
         */
        private final boolean first;
        private List items = new ArrayList();
        private int selectedId = -1;
        private boolean isItemOnClick;

        MenuAdapter(boolean first) {
            this.first = first;
        }

        void setItems(List items) {
            // The given list is kept, not copied; null becomes an empty list.
            this.items = items == null ? new ArrayList() : items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSelectedId() {
            return selectedId;
        }

        public void setSelectedId(int selectedId) {
            this.selectedId = selectedId;
            // Redraws the rows so the highlight moves to the new position.
            notifyDataSetChanged();
        }

        /** The selected item, or null when none is. */
        public Object getSelectedItem() {
            // Gives null for -1 or for a position past the end, e.g. after setItems with a shorter
            // list.
            return selectedId >= 0 && selectedId < items.size() ? items.get(selectedId) : null;
        }

        /** Selects the item at position and scrolls the menu to it. */
        public void setSelection(int position) {
            // Highlights the row and scrolls the owning ListView to it, the first or the second
            // list depending on which adapter this is.
            setSelectedId(position);
            (first ? firstList : secondList).setSelection(position);
        }

        /** Whether the user picked a first-level item since the flag was last cleared. */
        public boolean getIsItemOnClick() {
            return isItemOnClick;
        }

        public void setIsItemOnClick(boolean isItemOnClick) {
            this.isItemOnClick = isItemOnClick;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when it is a TextView, which every row made here is.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // 12 dp in pixels, so at density 2.0 the padding is 24 px on each side.
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setText(first ? onGetFirstMenuItemText(position) : onGetSecondMenuItemText(position));
            // The selected row is drawn in the accent colour and all others in dark grey; a
            // selection of -1 colours none.
            tv.setTextColor(position == selectedId ? Color.parseColor("#F25D56") : Color.parseColor("#444444"));
            return tv;
        }
    }
}
