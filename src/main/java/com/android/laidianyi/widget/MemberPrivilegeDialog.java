/*
 * Builds on SimpleCloseableDialog's content area. The constructor sets the content layout once,
 * and setAllPrivilegeModel fills it from one level's model; it can be called again to show another
 * level. The privilege list is rebuilt on every call, with a placeholder row when the level has
 * none.
 */
package com.android.laidianyi.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.AllPrivilegeModel;
import com.android.laidianyi.model.CurrentPrivilegeModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.util.StringUtil;

/**
 * The privileges of one member level: its name, what it takes to reach it and one row per
 * privilege.
 */
public class MemberPrivilegeDialog extends SimpleCloseableDialog {

    public MemberPrivilegeDialog(BaseActivity activity) {
        super(activity);
        setContent(R.layout.dialog_content_member_privilege);
    }

    public void setAllPrivilegeModel(AllPrivilegeModel model) {
        ViewGroup content = getContentGroup();
        TextView titleTv = (TextView) content.findViewById(R.id.dialog_member_privilege_title_tv);
        // e.g. level 3 named Gold shows "Lv3 Gold"; a null name leaves just "Lv3 ".
        titleTv.setText("Lv" + model.getPrivilegeVIPLevel() + " " + (model.getPrivilegeVIPLevelName() == null ? "" : model.getPrivilegeVIPLevelName()));
        TextView reachTv = (TextView) content.findViewById(R.id.dialog_member_privilege_reach_tv);
        reachTv.setText("成长值达到 " + model.getReachGrowthValue() + "，或消耗 " + model.getReachConsumptionPoint() + " 积分升级");

        LinearLayout listLl = (LinearLayout) content.findViewById(R.id.dialog_member_privilege_list_ll);
        // Clearing first keeps rows from a previously shown level from piling up.
        listLl.removeAllViews();
        CurrentPrivilegeModel[] privileges = model.getPrivileges();
        // A null or empty array shows a single text row in place of privilege rows and returns
        // early.
        if (privileges == null || privileges.length == 0) {
            TextView noneTv = new TextView(getContext());
            noneTv.setText("该等级暂无特权");
            listLl.addView(noneTv);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (CurrentPrivilegeModel privilege : privileges) {
            // Inflating with the list as parent but attachToRoot false keeps the row's layout
            // params; the row is added explicitly below.
            View row = inflater.inflate(R.layout.item_privilege_icon, listLl, false);
            // The icon loads in the background through the shared ImageLoader instance.
            ImageLoader.getInstance().displayImage(privilege.getPicUrl(), (ImageView) row.findViewById(R.id.item_privilege_icon_iv));
            StringUtil.setText((TextView) row.findViewById(R.id.item_privilege_icon_name_tv), privilege.getTitle());
            StringUtil.setText((TextView) row.findViewById(R.id.item_privilege_icon_content_tv), privilege.getSummary());
            listLl.addView(row);
        }
    }
}
