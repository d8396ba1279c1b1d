/*
 * Message centre: a paged list of system messages below a header that shows the latest instant
 * message and a clear button. The base class drives loading: onDataPrepare asks for a page of
 * income, system and trade messages, and onGetView binds each row. Clearing goes through a
 * confirmation dialog and then clearMessages. Its reply reaches callBack, which reloads the list
 * when it succeeds. A REFRESH_MSG_LIST broadcast also reloads the list. Opening a message and
 * leaving the screen both send ACTION_REFRESH_ME.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.im.ImManager;
import com.android.laidianyi.model.MySysmessageInfoModel;
import com.android.laidianyi.widget.ModifyConfirmDialog;
import com.android.volley.VolleyError;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 系统消息
 * 
 */
public class SystemMsgActivity extends BaseAbsActivity<PullToRefreshListView> implements View.OnClickListener {

	// 系统消息列表
	private List<MySysmessageInfoModel> easyMessages = new ArrayList<MySysmessageInfoModel>();

	/**
	 * Total message count from the last page response, handed to the base class with each page.
	 */
	private int total;

	/**
	 * Shared reply handler for the clear request. On success it triggers a first-load refresh so
	 * the emptied list is fetched again.
	 */
	private JsonResponseCallback callBack = new JsonResponseCallback(this) {

		@Override
		public void onResponse(JSONObject response) {

			JsonResponse jsonResponse = new JsonResponse(response);

			if (jsonResponse.isSuccess()) {
				ToastUtil.showToast(SystemMsgActivity.this, "清空成功");
				// 刷新数据
				setFirstLoading(true);
				getData(true);
			} else {
				ToastUtil.showToast(SystemMsgActivity.this, "清空失败");
			}
		}

		@Override
		public void onError(VolleyError error) {
			ToastUtil.showErrorToast(SystemMsgActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 广播 */
		setIntentFilter(new IntentFilter("REFRESH_MSG_LIST"));
		super.onCreate(savedInstanceState, R.layout.activity_system_msg, R.layout.title_default);

	}

	@Override
	public void onReceiveBroadCast(Context context, Intent intent) {
		super.onReceiveBroadCast(context, intent);
		getData(true);
	}

	// 点击 跳转
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View view) {

			// The tag holds the row's model, set in onGetView, so the detail screen receives the
			// message that was tapped.
			MySysmessageInfoModel info = (MySysmessageInfoModel) view.getTag();
			Intent intent = new Intent();
			intent.putExtra("mySysmessageInfo", info);
			intent.setClass(SystemMsgActivity.this, MyMsgDetailActivity.class);
			startActivity(intent, false);
			// 通知我的页面更新
			sendBroadcast(new Intent("ACTION_REFRESH_ME"));

		}
	};

	/**
	 * 初始化即时消息摘要及列表头部
	 */
	public void initHeadView() {
		String msg = ImManager.getInstance().getLastMessage();
		String msgTime = ImManager.getInstance().getLastMessageTime();

		TextView msgView = (TextView) findViewById(R.id.tv_im_msg);
		TextView msgTimeView = (TextView) findViewById(R.id.tv_im_msgtime);

		if (!StringUtils.isEmpty(msg))
			msgView.setText(msg);

		if (!StringUtils.isEmpty(msgTime)) {
			// For a timestamp shaped like "yyyy-MM-dd HH:mm:ss", characters 11 to 16 are the HH:mm
			// part. A string shorter than 16 characters would throw.
			msgTimeView.setText(msgTime.substring(11, 16));
		} else if (AppSession.isLogin()) {
			if (!StringUtil.isEmpty(AppSession.customerManager.getRegisterTime())) {

				String time = AppSession.customerManager.getRegisterTime();
				// Without an IM time, the customer's register time is shown cut to its first 10
				// characters, the date part.
				if (time.length() > 10) {
					msgTimeView.setText(time.substring(0, 10));
				} else {
					msgTimeView.setText(time);
				}
			}
		}
		View headView = LayoutInflater.from(this).inflate(R.layout.head_system_msg_top, null);
		// 注册清空按钮
		TextView clearView = (TextView) headView.findViewById(R.id.tv_sys_msg_clear);
		clearView.setOnClickListener(this);

		// The header goes onto the refreshable list, so it scrolls with the messages.
		pullToRefreshAdapterViewBase.getRefreshableView().addHeaderView(headView);
	}

	public void initView() {

		super.initView();

		// title
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("消息中心");
		title.setTextSize(20);

		findViewById(R.id.ibt_back).setOnClickListener(this);

		// 客服
		findViewById(R.id.rl_contact_guide).setOnClickListener(this);

		// 清空
		TextView clear = (TextView) findViewById(R.id.tv_rightBtn);
		clear.setOnClickListener(this);
		clear.setText("清空");
		// The adapter is built before the header is attached to the same list view.
		initAdapter();
		initHeadView();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onDestroy() {
		super.onDestroy();
		ApiClient.getInstance().cancelRequests(this);
		// On exit the profile screen is told to refresh, for example its unread state.
		this.sendBroadcast(new Intent("ACTION_REFRESH_ME"));
	};

	protected void onResume() {
		super.onResume();
		//  友盟页面统计
		MobclickAgent.onResume(this);
		// 客户获取失败
		if (AppSession.customerManager == null) {
			// Later requests read AppSession.customerManager, so it is restored when missing.
			AppSession.init(this);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibt_back:
			finishAnimation();
			break;
		case R.id.tv_rightBtn:
		case R.id.tv_sys_msg_clear:
			// The title button and the header link both open the dialog, but only when at least
			// one message is loaded.
			if (adapter.getCount() > 0) {
				final ModifyConfirmDialog dialog = new ModifyConfirmDialog(this);

				dialog.setCustomTitle("确定清空所有系统消息？");

				// The button labelled cancel only closes the dialog; the button labelled confirm
				// runs the clear.
				dialog.setConfirmText("取消");
				dialog.setKeepText("确认");
				dialog.setConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

				dialog.setKeepListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clear request is sent only for a logged-in user; the dialog closes
						// in either case.
						if (AppSession.isLogin()) {
							MobclickAgent.onEvent(SystemMsgActivity.this, "memberMessageClearEvent");
							ApiClient.getInstance().clearMessages("" + AppSession.customerManager.getCustomerId(), 0, callBack);
						}

						dialog.dismiss();
					}
				});

				dialog.show();
			}
			break;
		case R.id.rl_contact_guide:
			// 统计
			MobclickAgent.onEvent(SystemMsgActivity.this, "memberIMEvent");
			ImManager.getInstance().openChat(this, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// finishAnimation runs first, and the key event is still passed on to the base
			// handler.
			finishAnimation();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View onGetView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// 生成convertView  
			convertView = LayoutInflater.from(this).inflate(R.layout.list_mymessage, null);
		}
		MySysmessageInfoModel model = (MySysmessageInfoModel) adapter.getItem(position);
		ImageView icon = (ImageView) ViewUtil.findView(convertView, R.id.imageMsgTag);
		LinearLayout layout = (LinearLayout) ViewUtil.findView(convertView, R.id.llyt_message);
		layout.setTag(model);
		layout.setOnClickListener(onClick);
		TextView title = (TextView) ViewUtil.findView(convertView, R.id.textTitle);
		TextView timer = (TextView) ViewUtil.findView(convertView, R.id.textDate);

		title.setText(model.getTitle());
		timer.setText(model.getCreated());
		// A read flag of 1 hides the unread marker; every other value shows it.
		if (model.getReaded() == 1) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	protected void onDataPrepare(final boolean isRefreshOperation) {

		// Pages hold 20 items and indexPage comes from the base class. The request reads
		// customerManager and its guide model without checking them for null.
		ApiClient.getInstance().getMessageList("" + AppSession.customerManager.getCustomerId(), "" + AppSession.customerManager.getGuideModel().getBusinessId(), "income,system,trade", indexPage, 20, new DataLoadCallback(this) {
			@Override
			public void onSuccess(JsonResponse response) throws Exception {

				JsonListParser<MySysmessageInfoModel> parser = new JsonListParser<MySysmessageInfoModel>();
				easyMessages = parser.parseList(response.getString("easyMessages"), MySysmessageInfoModel.class);
				total = response.getInt("total");
				// An empty page hides the whole list view and only ends the loading state, without
				// handing any items to the base class.
				if (easyMessages.size() > 0) {
					executeOnLoadDataSuccess(easyMessages, total, isRefreshOperation);
					pullToRefreshAdapterViewBase.setVisibility(View.VISIBLE);
				} else {
					pullToRefreshAdapterViewBase.setVisibility(View.GONE);
					executeOnLoadFinish();
				}
			}

			@Override
			public void onFailure(int code) {
				ToastUtil.showErrorToast(SystemMsgActivity.this);
				pullToRefreshAdapterViewBase.setVisibility(View.GONE);
				executeOnLoadFinish();
			};

		});
	}

}
