/*
 * Shows one system message passed as a serializable intent extra. Without the extra, the three
 * text views are left untouched and only the back button does anything.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.laidianyi.model.MySysmessageInfoModel;

import app.zalletix.a15300.R;

/** One system message (extra "mySysmessageInfo"): its title, time and text. */
public class MyMsgDetailActivity extends RealBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_msg_detail, R.layout.title_default);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");
        findViewById(R.id.iv_share).setVisibility(View.GONE);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        // A missing key gives null, which the check below handles.
        MySysmessageInfoModel message = (MySysmessageInfoModel) getIntent().getSerializableExtra("mySysmessageInfo");
        if (message != null) {
            ((TextView) findViewById(R.id.my_msg_detail_title_tv)).setText(message.getTitle());
            ((TextView) findViewById(R.id.my_msg_detail_time_tv)).setText(message.getCreated());
            ((TextView) findViewById(R.id.my_msg_detail_content_tv)).setText(message.getContent());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so every click closes the page.
        finishAnimation();
    }
}
