/*
 * Lets a logged-in customer add a store by typing a store code on a custom keypad or by scanning a
 * QR code. A lookup starts when the keypad reports the input complete, when the confirm button is
 * pressed, or when a usable scan result arrives. getBusinessInfoByCode sends the trimmed keypad
 * text with the customer id. On success it copies the response into a shop model, opens
 * ShopJoinActivity with it and closes this screen. On failure it shows the message view and clears
 * the keypad.
 */
package app.zalletix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.TmallShopModel;
import com.android.volley.VolleyError;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.EventUtil;
import com.u1city.module.util.KeyboardUtil;
import com.u1city.module.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShopActivity extends RealBaseActivity implements View.OnClickListener {

	private ImageButton backIb;
	private TextView msgTv;
	/**
	 * Custom keypad bound to llyt_input. It holds the text that getBusinessInfoByCode reads, so
	 * the scan path writes the code into it before a lookup.
	 */
	private KeyboardUtil keyBoard;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_addshop, R.layout.title_default);
	}

	@Override
	public void initView() {
		backIb = (ImageButton) findViewById(R.id.ibt_back);
		backIb.setOnClickListener(this);

		TextView tv_title = ((TextView) findViewById(R.id.tv_title));
		tv_title.setTextSize(20);
		tv_title.setText("添加门店");
		ImageView iv_share = ((ImageView) findViewById(R.id.iv_share));
		iv_share.setImageDrawable(getResources().getDrawable(R.drawable.ic_title_scan));
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setOnClickListener(this);

		msgTv = (TextView) findViewById(R.id.tv_msg);

		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);
		// Starts disabled, and the keypad listener switches it on and off as the code is typed and
		// completed.
		loginBtn.setEnabled(false);
		LinearLayout inputLayout = (LinearLayout) findViewById(R.id.llyt_input);
		keyBoard = new KeyboardUtil(this, inputLayout, new KeyboardUtil.InputListener() {

			@SuppressLint("NewApi")
			@Override
			public void inputIng(String code) {
				// A keystroke before the code is complete disables the button again.
				loginBtn.setEnabled(false);
			}

			@SuppressLint("NewApi")
			@Override
			public void inputHasOver(String code) {
				loginBtn.setEnabled(true);
				// The lookup needs the customer id, so it is skipped when there is no session.
				if (AppSession.customerManager != null) {
					getBusinessInfoByCode();
				}
			}
		});
		keyBoard.showKeyboard();

		// Touching the input area brings the keypad back. Returning false leaves the touch
		// unconsumed.
		inputLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard();
				return false;
			}
		});
		backIb.setOnClickListener(this);
	}

	@Override
	public void initData() {
  
	}

	// 根据门店码获取门店信息
	public void getBusinessInfoByCode() {
		// The code is read from the keypad when the call is made, not when it was typed.
		final String code = keyBoard.getInputText().trim();
		ApiClient.getInstance().getBusinessInfoByCode(code, AppSession.customerManager.getCustomerId(), new JsonResponseCallback(this) {
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.info(BaseActivity.TAG, "getBusinessInfoByCode:" + response);
				JsonResponse jsonResponse = new JsonResponse(response);
				if (jsonResponse.isSuccess()) {
					TmallShopModel shopModel = new TmallShopModel();
					// Any missing field throws and leaves the fields after it unset, but the
					// partly filled model is still passed on.
					try {
						shopModel.setIsAdd(jsonResponse.getInt("isAdd"));
						shopModel.setTmallShopId(jsonResponse.getString("tmallShopId"));
						shopModel.setTmallShopName(jsonResponse.getString("tmallShopName"));
						shopModel.setTmallShopLogo(jsonResponse.getString("tmallShopLogo"));
						shopModel.setTmallShopSignature(jsonResponse.getString("tmallShopSignature"));
						shopModel.setStoreId(jsonResponse.getInt("storeId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The join screen is started before this one finishes, so going back from it
					// does not return here.
					startShopJoinActivity(code, shopModel);
					finishAnimation();
				} else {
					// A failed lookup shows the message view and clears the keypad so the code can
					// be entered again.
					msgTv.setVisibility(View.VISIBLE);
					keyBoard.clearInput();
				}
			}

			@Override
			public void onError(VolleyError error) {
				ToastUtil.showErrorToast(AddShopActivity.this);
			}
		});
	}

	private void startShopJoinActivity(String code, TmallShopModel shopModel) {
		if (shopModel != null) {
			Intent intent = new Intent(AddShopActivity.this, ShopJoinActivity.class);
			// Attaches the entered code to the model before the model is put in the intent extra.
			shopModel.setShopCode(code);
			intent.putExtra(
					"EXTRA_TMALLSHOP_MESSAGE",
					shopModel);
			startActivity(intent, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibt_back:
			finishAnimation();
			break;
		case R.id.iv_share:
			EventUtil.onEvent(this, "TwoCode", "TwoCode");
			// Opens the scanner with request code 0, and its result returns through
			// onActivityResult.
			startActivityForResult(new Intent(this, CustomCaptureActivity.class), 0);
			break;
		case R.id.btn_login:
			if (AppSession.customerManager != null) {
				getBusinessInfoByCode();
			}
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled. The request code is not checked.
		switch (resultCode) {
		// 解析二维码
		case RESULT_OK: {
			String scanResult = intent.getStringExtra("code");
			LogUtil.debug(TAG, "scanResult:" + scanResult);
			// A result containing "code=" keeps only the text after that marker. For
			// "x?code=123456", the index of the marker plus 5 skips "code=" and leaves "123456".
			if (scanResult.contains("code=")) {
				scanResult = scanResult.substring(scanResult.indexOf("code=") + 5);
				MobclickAgent.onEvent(AddShopActivity.this, "addShopByCode");
				keyBoard.setInputText(scanResult.trim());
				if (AppSession.customerManager != null) {
					getBusinessInfoByCode();
				}
				loginBtn.setEnabled(true);
			} else if (scanResult.length() == 6) {
				MobclickAgent.onEvent(AddShopActivity.this, "codeLoginByCode");
				keyBoard.setInputText(scanResult.trim());
				if (AppSession.customerManager != null) {
					getBusinessInfoByCode();
				}
				loginBtn.setEnabled(true);
			} else {
				ToastUtil.showToastLong(AddShopActivity.this, "门店码错误");
			}
		}
		}
	}
}
