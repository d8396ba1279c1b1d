/*
 * Lays out in code a white panel with a bar of cancel, title and OK above a 220dp
 * SinglePickerView, and pins the window to the bottom at full width. Callers fill the list through
 * setDatas, set the title through getTitleTv and register a listener. OK reads the picker's
 * checked text; cancel only dismisses, without calling the listener.
 */
package com.u1city.module.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom dialog to pick one text from a list: title row with cancel and OK, the list below.
 * OK reports the checked text to the listener and closes.
 */
public class SinglePickerDialog extends Dialog {

    private final TextView titleTv;
    private final SinglePickerView pickerView;
    /**
     * Optional; when it is null, OK still closes the dialog.
     */
    private OnSinglePickedListener listener;

    public SinglePickerDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(activity, "取消");
        titleTv = new TextView(activity);
        titleTv.setGravity(Gravity.CENTER);
        TextView ok = button(activity, "确定");
        bar.addView(cancel);
        // Width 0 with weight 1 gives the title the space between the two buttons, where it is
        // centred.
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        pickerView = new SinglePickerView(activity);
        root.addView(pickerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (220 * activity.getResources().getDisplayMetrics().density)));
        setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String picked = pickerView.getPicked();
                // Nothing is reported when no row is checked, as with an empty list.
                if (listener != null && picked != null) {
                    listener.onPicked(picked);
                }
                dismiss();
            }
        });
        // Applied after setContentView; bottom gravity and a MATCH_PARENT width make the dialog a
        // full-width panel at the bottom.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(Activity activity, String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        // 14dp of padding on every side widens the tap area of each text button.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(Color.parseColor("#F25D56"));
        return tv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public SinglePickerView getPickerView() {
        return pickerView;
    }

    public void setDatas(List<String> datas) {
        pickerView.setDatas(datas);
    }

    public void setOnSinglePickedListener(OnSinglePickedListener listener) {
        this.listener = listener;
    }
}
