/*
 * Dialog shown after a member's level rises. It shows a title with the new level number, one row
 * per gift package, and a button leading to MyPrivilegeActivity. The constructor sets the content
 * layout on the base dialog, and show(List) fills it in each time before displaying. giftRow is
 * static and needs only an inflater and a parent, not a dialog instance.
 */
package com.android.laidianyi.common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.MyPrivilegeActivity;

import com.android.laidianyi.model.GiftModel;
import com.android.laidianyi.widget.SimpleCloseableDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.util.StringUtil;

import java.util.List;

/**
 * Congratulates the member on a new level and lists the level's gift packages; its button opens
 * the member's privileges.
 */
public class MemberLevelUpDialog extends SimpleCloseableDialog {
    private final BaseActivity activity;
    private final int currentVIPLevel;

    public MemberLevelUpDialog(BaseActivity activity, int currentVIPLevel) {
        super(activity);
        this.activity = activity;
        this.currentVIPLevel = currentVIPLevel;
        // The content layout is set once here; show() looks its views up in getContentGroup() on
        // every call.
        setContent(R.layout.dialog_level_up_gifts);
    }

    /** Shows the dialog; a null or empty list shows the congratulation alone. */
    public void show(List<GiftModel> packages) {
        ViewGroup content = getContentGroup();
        ((TextView) content.findViewById(R.id.dialog_level_up_title_tv)).setText("恭喜您升级至Lv" + currentVIPLevel + "等级");
        LinearLayout giftsLl = (LinearLayout) content.findViewById(R.id.dialog_level_up_gifts_ll);
        // Cleared first so that calling show() again does not stack rows from an earlier list.
        giftsLl.removeAllViews();
        if (packages != null) {
            for (GiftModel gift : packages) {
                giftsLl.addView(giftRow(LayoutInflater.from(activity), giftsLl, gift));
            }
        }
        // Hidden whenever no rows were added, whether the list was null or empty.
        giftsLl.setVisibility(giftsLl.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.dialog_level_up_btn_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed right after the privileges screen is started.
                activity.startActivity(new Intent(activity, MyPrivilegeActivity.class), false);
                dismiss();
            }
        });
        show();
    }

    /** One gift package: its picture, summary and where the gift can be found. */
    public static View giftRow(LayoutInflater inflater, ViewGroup parent, GiftModel gift) {
        // Inflated without attaching to the parent so the caller adds the row itself, as show()
        // does.
        View row = inflater.inflate(R.layout.item_upgrade_gift, parent, false);
        ImageView giftIv = (ImageView) row.findViewById(R.id.item_upgrade_gift_iv);
        // Type 0 is a points gift: it gets a fixed points icon and the points notice. Any other
        // type loads its picture from the URL and gets the coupon notice.
        if (gift.getType() == 0) {
            giftIv.setImageResource(R.drawable.ic_integration_round);
        } else {
            ImageLoader.getInstance().displayImage(gift.getPicUrl(), giftIv);
        }
        StringUtil.setText((TextView) row.findViewById(R.id.item_upgrade_gift_summary_tv), gift.getSummary());
        ((TextView) row.findViewById(R.id.item_upgrade_gift_notice_tv))
                .setText(gift.getType() == 0 ? "获得积分可在[我的积分]中查看" : "获得礼券可在[我的券]中查看");
        return row;
    }
}
