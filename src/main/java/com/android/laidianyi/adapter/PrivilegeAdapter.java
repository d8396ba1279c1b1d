/*
 * Renders membership level cards and handles buying a level upgrade with points. The host passes
 * its current level, points and growth value through the setters. getView compares each card's
 * level and thresholds with these values to choose the current-level mark, the growth-gap text,
 * the points action row and its label. A tap on a card opens its privilege dialog. A tap on the
 * action either confirms and posts the upgrade request, or opens the earn-points page. A
 * successful upgrade reloads the host, stores the new level and shows a reward dialog whose layout
 * depends on how many gift packages came back.
 */
package com.android.laidianyi.adapter;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.MyPrivilegeActivity;
import app.zalletix.activity.UpgradeGiftActivity;
import app.zalletix.activity.NewVouchersActivity;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.AllPrivilegeModel;
import com.android.laidianyi.model.GiftListModel;
import com.android.laidianyi.model.GiftModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.widget.ConfirmDialog;
import com.android.laidianyi.widget.MemberPrivilegeDialog;
import com.android.laidianyi.widget.SimpleCloseableDialog;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.ImageOptionsUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeAdapter extends U1CityAdapter<AllPrivilegeModel>{
	private int currentLevel = 1; //当前等级
	/**
	 * This is set true only when the upgrade returns more than one package. The gift dialog's
	 * dismiss listener reads it, calls showGift with the response data once, then clears it.
	 */
	private boolean giftBtnEnable = false;
	
	private DisplayImageOptions option = ImageOptionsUtil.getOptions(R.drawable.bg_member_card2);
	
	private SimpleCloseableDialog giftDialog;
	
	private MemberPrivilegeDialog privilegeDialog;
	
	private BaseActivity activity;
	
	/**
	 * These paddings hold pixel values converted from 15 dp and 20 dp in the constructor.
	 */
	private int leftPadding;
	private int topPadding;
	
	private int currentPoint = 0;
	private int currentGrowthValue = 0;
	private ConfirmDialog submitDialog;
	/**
	 * Both avoiders run their action only when isFastClick() returns false.
	 */
	private FastClickAvoider sumitAvoider = new FastClickAvoider();
	private FastClickAvoider dialogAvoider = new FastClickAvoider();
	
	private LoadingDialog loadingDialog;
	
	public PrivilegeAdapter(BaseActivity activity){
		this.activity = activity;
		this.loadingDialog = new LoadingDialog(activity);
		leftPadding = DisplayUtil.dpToPx(activity,15);
		topPadding = DisplayUtil.dpToPx(activity,20);
	}
	
	public void setCurrentGrowthValue(int currentGrowthValue) {
		this.currentGrowthValue = currentGrowthValue;
	}

	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
	}

	/**
	 * Returns the index of the first card whose level equals currentLevel, or 0 when none matches.
	 * For example, levels 1, 2 and 3 with currentLevel 2 give index 1.
	 */
	private int getCurrentLevelPositon(){
		for(int i=0;i<datas.size();i++){
			AllPrivilegeModel privilegeModel = datas.get(i);
			if(currentLevel == privilegeModel.getPrivilegeVIPLevel()){
				return i;
			}
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AllPrivilegeModel privilegeModel = getItem(position);
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_privilege, null);
		}
		if(privilegeModel != null){
			ImageView ivBackground = ViewUtil.findView(convertView, R.id.item_privilege_background_iv);
			String imgUrl = privilegeModel.getPicUrl();
			if(!StringUtil.isEmpty(imgUrl)){
				// The URL is resized to 600 before loading, and the member-card drawable serves as
				// the placeholder.
				imgUrl = StringUtil.getResizedUrl(imgUrl, 600);
				ImageLoader.getInstance().displayImage(imgUrl, ivBackground, option);
			}
			TextView levelNameTv = ViewUtil.findView(convertView, R.id.item_privilege_name_tv);
			StringUtil.setText(levelNameTv, privilegeModel.getPrivilegeVIPLevelName());
			
			TextView levelNumTv = ViewUtil.findView(convertView, R.id.item_privilege_level_num_tv);
			levelNumTv.setText("Lv" + privilegeModel.getPrivilegeVIPLevel());
			
			ImageView levelNumIv = ViewUtil.findView(convertView, R.id.item_privilege_level_num_iv);
			TextView growthValueTv = ViewUtil.findView(convertView, R.id.item_privilege_growthvalue_tv);
			RelativeLayout viewRl = ViewUtil.findView(convertView, R.id.item_privilege_view_rl);
			
			RelativeLayout actionRl = ViewUtil.findView(convertView, R.id.item_privilege_action_rl);
			TextView costPointTv = ViewUtil.findView(convertView, R.id.item_privilege_cost_point_tv);
			
			TextView actionTv = ViewUtil.findView(convertView, R.id.item_privilege_action_tv);
			
			ImageView currentMarkIv = ViewUtil.findView(convertView, R.id.item_privilege_current_mark_iv);
			
			// Only the last card also gets bottom padding.
			if(position >=0 && position == getCount() - 1){
				convertView.setPadding(leftPadding, topPadding, leftPadding, topPadding);
				
			}else{
				convertView.setPadding(leftPadding, topPadding, leftPadding, 0);
			}
			
			// This is true for cards at or below the current level.
			boolean isNotLower = this.currentLevel >= privilegeModel.getPrivilegeVIPLevel();
			boolean enough = currentPoint >= privilegeModel.getReachConsumptionPoint();
			if(currentLevel == privilegeModel.getPrivilegeVIPLevel()){
				levelNumIv.setImageResource(R.drawable.ic_time);
				currentMarkIv.setVisibility(View.VISIBLE);
			}else{
				currentMarkIv.setVisibility(View.GONE);
				levelNumIv.setImageDrawable(activity.getResources().getDrawable(R.drawable.drawable_bg_oval));;
			}
			// Cards above the current level show the growth gap. For example, reach 500 with
			// current 320 gives "还需 180 成长值可升级", and characters 3 to 6 are bolded and enlarged
			// because "还需 " takes the first three.
			if(!isNotLower){
				String text = (privilegeModel.getReachGrowthValue() - currentGrowthValue) + "";
				String growthValueDes = "还需 " + text + " 成长值可升级";
				SpannableStringBuilder style = new SpannableStringBuilder(growthValueDes);
				StringUtil.applyBold(style, 3, 3 + text.length());
				StringUtil.applySize(style, DisplayUtil.dpToPx(activity, 16), 3, 3 + text.length());
				growthValueTv.setText(style);
			}else{
				growthValueTv.setText(""); 
			}
			// The points row shows only for higher cards whose update flag is 1.
			if(!isNotLower && privilegeModel.getIsEnabledUpdate() == 1){
				actionRl.setVisibility(View.VISIBLE);
				// With enough points, the full cost is shown; otherwise only the shortfall is
				// shown. For example, a cost of 1000 with 600 points gives "400".
				String text = enough ? "" + privilegeModel.getReachConsumptionPoint() : "" + (privilegeModel.getReachConsumptionPoint() - currentPoint);
				String pointValue = enough ? "消耗 " + text + " 积分立即升级" : "还需 " + text + " 积分立即升级";
				SpannableStringBuilder style = new SpannableStringBuilder(pointValue);
				StringUtil.applyBold(style, 3, 3 + text.length());
				StringUtil.applySize(style, DisplayUtil.dpToPx(activity, 16), 3, 3 + text.length());
				costPointTv.setText(style);
			}else{
				actionRl.setVisibility(View.GONE);
			}
			if(enough){
				actionTv.setText("立即升级");
			}else if(!isNotLower){
				actionTv.setText("赚取积分");
			}
			// Both clickable views carry the position, and onClickListener dispatches on the view
			// id.
			actionTv.setTag(R.id.tag_position, position);
			actionTv.setOnClickListener(onClickListener);
			viewRl.setTag(R.id.tag_position, position);
			viewRl.setOnClickListener(onClickListener);
		}
		return convertView;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tag_position);
			AllPrivilegeModel privilegeModel = getItem(position);
			if(privilegeModel != null){
				// Here isNotLower uses the opposite comparison to getView. It holds when the
				// card's level is at or above the current one, so earn-points opens only for such
				// cards.
				boolean isNotLower = currentLevel <= privilegeModel.getPrivilegeVIPLevel();
				boolean enough = currentPoint >= privilegeModel.getReachConsumptionPoint();
				switch(v.getId()){
				case R.id.item_privilege_view_rl:
					if(!dialogAvoider.isFastClick())
						showPrivilegeDialog(privilegeModel);
					break;
				case R.id.item_privilege_action_tv:
					// Having enough points goes straight to the confirmation, whatever the card's
					// level.
					if(enough){
						if(!dialogAvoider.isFastClick())
							showSubmitDialog(privilegeModel);
					}else{
						if(isNotLower){
							if(!dialogAvoider.isFastClick()){
								//赚取积分
								GoodsNavigator.openAgreement(activity, 5, "0", null, "");
							}
						}
					}
					break;
				}
			}
		}
	};
	
	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	private void showPrivilegeDialog(AllPrivilegeModel allPrivilegeModel) {
		if(privilegeDialog == null){
			privilegeDialog = new MemberPrivilegeDialog(activity);
		}
		MobclickAgent.onEvent(activity, "memberWatchPrivilegeEvent");
		privilegeDialog.setAllPrivilegeModel(allPrivilegeModel);
		privilegeDialog.show();
	}
	
	private void showSubmitDialog(final AllPrivilegeModel allPrivilegeModel){
		if(submitDialog == null){
			// The dialog is built once at five sixths of the screen width, and its left button
			// only dismisses it.
			int width = DisplayUtil.getScreenWidth(activity) * 5 / 6;
			submitDialog = new ConfirmDialog(activity,width);
			submitDialog.getLeftButton().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitDialog.dismiss();
				}
			});
		}
		TextView titleTv = submitDialog.getTitleView();
		String costValueStr = "" + allPrivilegeModel.getReachConsumptionPoint();
		String text = "兑换等级需要消耗" + costValueStr + "积分，确定兑换？";
		// Colouring starts at index 8 because "兑换等级需要消耗" is eight characters. A cost of 1000
		// colours indexes 8 to 12.
		SpannableStringBuilder style = StringUtil.applyColor(text,"#f25d56", 8, 8 + costValueStr.length());
		titleTv.setText(style);
		// The right button is rebound on every call, so it always submits the card passed most
		// recently.
		submitDialog.getRightButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sumitAvoider blocks a second request from a quick repeat tap. The loading dialog
				// shown here is dismissed in both the success and failure callbacks.
				if(!sumitAvoider.isFastClick()){
					loadingDialog.show();
					submitUpdateLevelByPoint(allPrivilegeModel);
					submitDialog.dismiss();
				}
			}
		});
		submitDialog.show();
	}

	private void submitUpdateLevelByPoint(final AllPrivilegeModel allPrivilegeModel) {
		// Requires AppSession.customerManager to be set.
		ApiClient.getInstance().updateVipLevelByPoint(AppSession.customerManager.getCustomerId(),allPrivilegeModel.getPrivilegeVIPLevel(), new JsonResponseCallback(activity){
			
			@Override
			public void onSuccess(JSONObject response) {
				loadingDialog.dismiss();
				JsonResponse res = new JsonResponse(response);
				if(res.isSuccess()){
					//刷新
					activity.setFirstLoading(true);
					activity.initData();
					
					JsonListParser<GiftListModel> parser = new JsonListParser<GiftListModel>();
					GiftListModel model = parser.parse(res.getData(),GiftListModel.class);
					if(model != null){
						// The new level is stored under "currentMemberLevel" from the parsed
						// response, not from currentLevel.
						PreferenceUtil.putInt(activity, "currentMemberLevel", model.getCurrentVIPLevel());
						if(model.getPackageList() != null && model.getPackageList().length > 1)
							giftBtnEnable = true;
						showGiftDialog(res.getData(),model);
					}
				}else{
					try {
						// The server's msg is shown as a toast; a missing msg only prints the
						// JSONException.
						ToastUtil.showToast(activity, res.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				loadingDialog.dismiss();
				ToastUtil.showErrorToast(activity);
			}
		});
	}
	
	protected void showGiftDialog(final String data,final GiftListModel model) {
		if(model != null){
			//显示升级奖励弹框
			if(giftDialog == null){
				giftDialog = new SimpleCloseableDialog(activity);
			}
			// The listener is replaced on each call. It forwards the raw response to showGift only
			// while giftBtnEnable is set, then clears the flag so this happens once.
			giftDialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(giftBtnEnable){
						((MyPrivilegeActivity)activity).showGift(data,true);
						giftBtnEnable = false;
					}
				}
			});
			GiftModel[] giftModels = model.getPackageList();
			// The layout is chosen by package count: more than one gives the multi-gift layout
			// with a button to UpgradeGiftActivity, exactly one gives the single-gift detail, and
			// none or null gives the plain level-up layout.
			if(giftModels != null && giftModels.length > 0){
				if(giftModels != null && giftModels.length > 1){
					giftDialog.setContent(R.layout.dialog_content_upgrade_privilege);
					ViewGroup contentVg = giftDialog.getContentGroup();
					setLevelNum(contentVg, R.id.dialog_content_upgrade_privilege_level_tv, model);
					Button birthdayBtn = (Button) contentVg.findViewById(R.id.dialog_content_upgrade_privilege_birthday_btn);
					birthdayBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The flag is cleared before dismiss so the dismiss listener does not
							// call showGift(data, true) after this showGift(null, false).
							giftBtnEnable = false;
							Intent intent = new Intent(activity,UpgradeGiftActivity.class);
							intent.putExtra("EXTRA_VIP_LEVEL", model.getCurrentVIPLevel());
							activity.startActivity(intent, false);
							((MyPrivilegeActivity)activity).showGift(null,false);
							giftDialog.dismiss();
						}
					});
				}else{
					giftDialog.setContent(R.layout.dialog_content_gift);
					ViewGroup contentVg = giftDialog.getContentGroup();
					setLevelNum(contentVg, R.id.dialog_content_gift_level_tv, model);
					GiftModel giftModel = giftModels[0];
					TextView desTv = (TextView) contentVg.findViewById(R.id.dialog_content_gift_detail_tv);
					String temp = "";
					if (!StringUtil.isEmpty(giftModel.getSummary())) {
						temp = "升级奖励：" + giftModel.getSummary();
					}else {
						temp = "升级奖励：";
					}
					// Colouring starts at index 5, right after the five characters of "升级奖励：".
					desTv.setText(StringUtil.applyColor(temp, "#FE5D56",5));
					ImageView giftIv = (ImageView) contentVg.findViewById(R.id.dialog_content_gift_iv);
					TextView giftNoticeTv = (TextView) contentVg.findViewById(R.id.dialog_content_gift_notice_tv);
					Button button = (Button) contentVg.findViewById(R.id.dialog_content_gift_btn);
					// Type 1 is a coupon, shown with its picture and a button to the vouchers
					// page. Type 0 is points, shown with a fixed icon and no button. Other type
					// values set neither.
					if(giftModel.getType() == 1){
						ImageLoader.getInstance().displayImage(giftModel.getPicUrl(), giftIv);
						//优惠券
						giftNoticeTv.setText("获得礼券可在[我的券]中查看");
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, NewVouchersActivity.class);
								activity.startActivity(intent, false);
								giftDialog.dismiss();
							}
						});
					}else if(giftModel.getType() == 0){
						//积分
						giftIv.setImageResource(R.drawable.ic_integration_round);
						giftNoticeTv.setText("获得积分可在[我的积分]中查看");
						button.setVisibility(View.GONE);
					}
				}
			}else{
				giftDialog.setContent(R.layout.dialog_member_level_up);
				ViewGroup contentVg = giftDialog.getContentGroup();
				setLevelNum(contentVg, R.id.tv_level_and_ramark, model);
				TextView btn = (TextView) contentVg.findViewById(R.id.tv_level_up_btn);
				btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// While the host is still reloading, the tap only shows a toast. Otherwise
						// it opens the privilege dialog for the card at currentLevel, which
						// depends on the host having already called setCurrentLevel.
						if(!activity.isFirstLoading()){
							if(!dialogAvoider.isFastClick()){
								AllPrivilegeModel allPrivilegeModel = getItem(getCurrentLevelPositon());
								showPrivilegeDialog(allPrivilegeModel);
								giftDialog.dismiss();
							}
						}else{
							ToastUtil.showToast(activity, "数据更新中，请稍后");
						}
					}
				});
			}
			giftDialog.show();
		}	
	}

	/**
	 * 成功升级至等级
	 */
	private void setLevelNum(ViewGroup parent,int viewId,final GiftListModel model){
		TextView levelTv = (TextView) parent.findViewById(viewId);
		String text = "Lv" + model.getCurrentVIPLevel();
		// Colouring starts at index 7, after "已经成功升级至". Level 3 colours "Lv3" at indexes 7 to 10.
		levelTv.setText(StringUtil.applyColor("已经成功升级至" + text + "等级", "#FE5D56", 7,7 + text.length()));
	}

}
