/*
 * Builds the daily sign-in dialog in the common dialog style. startData fills the title, the
 * points line and the picture from a BaseModel and returns the same dialog, so a caller can chain
 * show() on it. The close text only dismisses.
 */
package com.android.laidianyi.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.model.BaseModel;

import app.zalletix.a15300.R;

/**
 * The daily sign-in pop-up: the sign-in title and picture, and the points a sign-in gives
 * (BaseModel title = signTitle, picUrl = signPicUrl, content = signPointNum).
 */
public class SigninDialog extends Dialog {

    public SigninDialog(BaseActivity activity) {
        super(activity, R.style.dialog_common);
        setContentView(R.layout.dialog_signin_info);
        findViewById(R.id.tv_signin_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Does not show the dialog. The picture goes through the shared Universal Image Loader
     * instance, so it may appear after the dialog does; content 5 reads as "签到可获得5积分".
     */
    public SigninDialog startData(BaseModel model) {
        ((TextView) findViewById(R.id.tv_signin_info_title)).setText(model.getTitle());
        ((TextView) findViewById(R.id.tv_signin_info_points)).setText("签到可获得" + model.getContent() + "积分");
        ImageLoader.getInstance().displayImage(model.getPicUrl(), (ImageView) findViewById(R.id.iv_signin_info_pic));
        return this;
    }
}
