/*
 * Shows the customer's wallet balance and two usage notes. initView binds the title, the back
 * button and three text views. initData then requests the wallet for the current customer, and its
 * callback writes the formatted balance and inserts the business name from the same response into
 * both notes.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.CommonApiFacade;
import com.android.laidianyi.common.AppSession;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.LogUtil;

import java.text.DecimalFormat;

public class MyWalletActivity extends RealBaseActivity implements OnClickListener {
	private TextView tvMoney, tvInstructionsOne, tvInstructionsTwo;
	/**
	 * Always two decimals: 12.5 shows as 12.50 and 3 as 3.00.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_my_wallet, R.layout.title_default);
	}

	@Override
	public void initView() {
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText("我的钱包");
		titleTv.setTextSize(20);

		findViewById(R.id.ibt_back).setOnClickListener(this);

		tvMoney = (TextView) findViewById(R.id.tv_money_wallet_detail);
		tvInstructionsOne = (TextView) findViewById(R.id.tv_instructionso_wallet_detail);
		tvInstructionsTwo = (TextView) findViewById(R.id.tv_instructionst_wallet_detail);
	}

	@Override
	public void initData() {
		final int customerId = AppSession.customerManager.getCustomerId();
		CommonApiFacade.getInstance().getCustomerWallet(customerId, new DataLoadCallback(this) {

			@Override
			public void onSuccess(JsonResponse jsonResponse) throws Exception {
				// accountAmount and businessName both come from this response. onSuccess declares
				// any exception from these reads rather than catching it here.
				double accountAmount = jsonResponse.getDouble("accountAmount");
				LogUtil.log("getCustomerWallet:" + accountAmount);

				tvMoney.setText(df.format(accountAmount));
				tvInstructionsOne.setText("1.若需账户充值，可前往" + jsonResponse.getString("businessName") + "线下门店中操作。");
				tvInstructionsTwo.setText("2.余额仅限在" + jsonResponse.getString("businessName") + "店铺购物时使用，在收藏门店及推荐门店中购物时不可使用。");
			}

			// A failed request leaves the text views with their layout defaults.
			@Override
			public void onFailure(int errorCode) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			finishAnimation();
			break;
		}

	}

}
