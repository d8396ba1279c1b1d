/*
 * Scanner screen built on ZXing's CaptureActivity, with a custom title bar showing "扫码" and a back
 * button. requestWindowFeature has to run before super.onCreate installs the content view, and
 * setFeatureInt has to run after it, because Android rejects a window feature request made once
 * content is set.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.google.zxing.client.android.CaptureActivity;

public class CustomCaptureActivity extends CaptureActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_default2);

		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("扫码");
		titleTv.setVisibility(View.VISIBLE);

		findViewById(R.id.ibt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAnimation();
			}
		});
	}
}
