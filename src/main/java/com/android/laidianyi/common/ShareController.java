/*
 * Shows a share dialog for a U1CityShareModel and sends the chosen platform's share through the QQ
 * SDK, the Umeng social service, a Weibo helper, the clipboard, an SMS intent or a QR code dialog.
 * Each public share entry point first rewrites the model's target URL in appendUrlParams.
 * bindDialog may add a platform number and picks which platforms the dialog lists. Each platform
 * handler then appends its own platformId parameter to the model's URL. Completed shares are
 * reported through ApiClient, but only while a user is logged in. initWeiboShare must run before
 * any Weibo share or handleActivityResult, because weiboShare is only created there.
 */
package com.android.laidianyi.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.model.CourseBean;
import com.android.laidianyi.model.U1CityShareModel;
import com.android.laidianyi.widget.ShareDialog;
import com.android.volley.VolleyError;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.util.AppInstallUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.ScanCodeDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareController{

	private BaseActivity activity;
	// 微博分享
	private U1CityWeiboShare weiboShare;
	/**
	 * One Umeng service instance shared by the QZone and WeChat paths. Each share sets its media
	 * on it right before posting.
	 */
	final UMSocialService socialService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private AppInstallUtil appChecker = new AppInstallUtil();
	
	public ShareController(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * A null model is ignored. Otherwise the model itself is changed in place by appendUrlParams
	 * and later by the platform handlers, not a copy of it.
	 */
	public void shareWithTips(U1CityShareModel shareModel,boolean isShowShareTips){
		if(shareModel!=null) {
			appendUrlParams(shareModel);
			showShareDialog(shareModel,isShowShareTips);
		}
	}
	
	/**
	 * 追加链接参数
	 */
	private void appendUrlParams(U1CityShareModel shareModel){
		// A missing image falls back to the session's share image, so every platform receives some
		// image URL.
		if(StringUtil.isEmpty(shareModel.getImageurl())){//没有图标
			shareModel.setImageurl(AppSession.getShareImageUrl());
		}
		
		// String.replace removes every occurrence of the matched form, and only one form is
		// handled. For example, "x?a=2&app=1" becomes "x?a=2", while "x?app=1" is left unchanged
		// because neither pattern matches. getTargeturl must not be null here.
		if(shareModel.getTargeturl().contains("&app=1")){//链接地址后面有app=1
			shareModel.setTargeturl(shareModel.getTargeturl().replace("&app=1",""));
		}else if(shareModel.getTargeturl().contains("app=1&")){
			shareModel.setTargeturl(shareModel.getTargeturl().replace("app=1&",""));
		}
		// Appended with a leading "&" whatever the URL looks like. For example, "x?a=2" becomes
		// "x?a=2&easyAgentId=" followed by the customer id. The contains test keeps a second share
		// of the same model from adding it twice.
		if(!shareModel.getTargeturl().contains ("&easyAgentId=")){
			shareModel.setTargeturl(shareModel.getTargeturl() +"&easyAgentId="+AppSession.customerManager.getCustomerId());
		}
		
		LogUtil.debug(shareModel.toString());
	}
	
	public void shareWithTitle(U1CityShareModel shareModel,String title) {
		if(shareModel!=null) {
			appendUrlParams(shareModel);
			showTitledShareDialog(shareModel, title);
		}
	}
	
	public void shareWithTitleAndType(U1CityShareModel shareModel,String title,int shareType,boolean isShowShareTips) {
		if(shareModel!=null) {
			appendUrlParams(shareModel);
			showTypedShareDialog(shareModel,shareType, title,isShowShareTips);
		}
	}
	
	/**
	 * 初始化分享回调
	 */
	public void initWeiboShare(Bundle savedInstanceState,int shareType) {
		// A shareType of 2 gets a fresh helper, and any other value reuses the helper returned by
		// getInstance for this activity. After a restore, a non-null savedInstanceState makes the
		// response carried by the activity's launching intent get handled.
		socialService.getConfig().closeToast();
		if(shareType==2){
			weiboShare = new U1CityWeiboShare();
		}else{
			// 初始化微博分享
			weiboShare = U1CityWeiboShare.getInstance(activity);
		}
		weiboShare.registerApp(activity);
		if (savedInstanceState != null) {
			weiboShare.handleWeiboResponse(activity.getIntent(), weiboShare);
		}
	}
	
	private void showShareDialog(U1CityShareModel shareModel,boolean isShowShareTips) {
		ShareDialog dialog;
		// The tips variant of the dialog is used only when the customer's flag is "1" and the
		// BUSINESS_ID string resource is "000".
		if (AppSession.customerManager.getIsShareTips().equals("1") && activity.getString(R.string.BUSINESS_ID).equals("000")) {
			dialog= new ShareDialog(activity, true);
		} else {
			dialog= new ShareDialog(activity, false);
		}
		bindDialog(dialog,shareModel);
		dialog.show();
	}
	
	private void bindDialog(final ShareDialog dialog,final U1CityShareModel shareModel) {
		// Item, home and special pages get the longer platform list (flag 1, which adds QR code
		// and SMS). Every other URL gets flag 0.
		if (shareModel.getTargeturl().contains("itemDetail")
				|| shareModel.getTargeturl().contains("home?") || shareModel.getTargeturl().contains("itemDetail?localItemId=") || shareModel.getTargeturl().contains("businessItemDetail") || shareModel.getTargeturl().contains("special?")){
			
			// "000000" is both the default and a value treated as unset. A platformNo is appended
			// only for a stored value other than that, and only once per URL.
			String cityPlatFormNo = PreferenceUtil.getString(activity, "cityPlatFormNo", "000000");
			if (!StringUtil.isEmpty(cityPlatFormNo) && !cityPlatFormNo.equalsIgnoreCase("000000")
					&& !shareModel.getTargeturl().contains("platformNo")) {
				shareModel.setTargeturl(shareModel.getTargeturl() + "&platformNo=" + cityPlatFormNo);
			}
			
			dialog.setData(buildPlatformList(1));
		}else {
			
			dialog.setData(buildPlatformList(0));
		}
		
		// shareBill URLs get the same platformNo rule but keep the short platform list.
		if (shareModel.getTargeturl().contains("shareBill")
				&& !shareModel.getTargeturl().contains("platformNo")) {
			String cityPlatFormNo = PreferenceUtil.getString(activity, "cityPlatFormNo", "000000");
			if (!StringUtil.isEmpty(cityPlatFormNo) && !cityPlatFormNo.equalsIgnoreCase("000000")) {
				shareModel.setTargeturl(shareModel.getTargeturl() + "&platformNo=" + cityPlatFormNo);
			}
		}
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Platform items are mapped by their SHARE_MEDIA tag, as set in buildPlatformList. EMAIL
		// copies the link, SMS opens the SMS app and FACEBOOK shows a QR code.
		dialog.setOnPlatformClickListener(new ShareDialog.OnSharePlatformClick() {
			
			@Override
			public void onPlatformClick(SHARE_MEDIA platform,CourseBean shareBean) {
				switch (platform) {
				case QQ:
					shareToQQ(shareModel);
					// The install check runs after the share has already been started, so the
					// toast is the only effect when QQ is missing.
					if (!appChecker.isAppInstalled(App.getContext(), "com.tencent.mobileqq")) {
						ToastUtil.showToast(App.getContext(), "请先下载安装QQ应用");
					}
					break;
				case SINA:
					shareToWeibo(shareModel);
					if (!appChecker.isAppInstalled(App.getContext(), "com.sina.weibo")) {
						ToastUtil.showToast(App.getContext(), "请先下载安装新浪微博应用");
					}
					break;
				case QZONE:
					shareToQZone(platform,shareModel);
					if (!appChecker.isAppInstalled(App.getContext(), "com.tencent.mobileqq")) {
						ToastUtil.showToast(App.getContext(), "请先下载安装QQ应用");
					}
					break;
				case WEIXIN:
					shareToWeixin(shareModel);
					break;
				case WEIXIN_CIRCLE:
					shareToWeixinCircle(shareModel);
					break;
				case EMAIL:
					copyLink(shareModel);
					break;
				case SMS:
					shareBySms(shareModel);
					break;
				case FACEBOOK:
					shareByQrCode(shareModel);
					break;
				default:
					break;
				}
				// The dialog closes after every click, including tags that reach the default
				// branch.
				dialog.dismiss();
			}
		});
	}
	
	private void showTypedShareDialog(U1CityShareModel shareModel,int shareType,String title,boolean isShowShareTips) {
		ShareDialog dialog;
		// Same as showShareDialog, but the caller's isShowShareTips must also be true. The
		// non-tips dialog here carries the given title.
		if (AppSession.customerManager.getIsShareTips().equals("1") && isShowShareTips && activity.getString(R.string.BUSINESS_ID).equals("000")) {
			dialog= new ShareDialog(activity, true);
		} else {
			dialog= new ShareDialog(activity, false,title);
		}
		bindDialog(dialog,shareModel);
		dialog.show();
	}
	
	/**
	 * 显示带标题的分享面板
	 */
	private void showTitledShareDialog(U1CityShareModel shareModel,String title) {
		// Always the non-tips dialog, with a title.
		ShareDialog dialog = new ShareDialog(activity,title);

		bindDialog(dialog,shareModel);
		
		dialog.show();
	}
	
	
	
	private ArrayList<CourseBean> buildPlatformList(int flag) {
		
		// Each group is skipped when any of its key string resources is empty. For example, empty
		// QQ keys with flag 0 give WeChat, Moments, Weibo, copy link.
		boolean isWXPlatformNeeded=true,isQQPlatformNeeded=true,isSinaPlatformNeeded=true;
		ArrayList<CourseBean> packets = new ArrayList<CourseBean>();
		
		//没有微信参数,略过微信相关项
		if(StringUtil.isEmpty(activity.getString(R.string.APP_ID)) || StringUtil.isEmpty(activity.getString(R.string.WEICHAT_SECRET))){
			isWXPlatformNeeded=false;
		}
		//没有qq参数,略过qq相关项
		if(StringUtil.isEmpty(activity.getString(R.string.QQ_APP_KEY)) || StringUtil.isEmpty(activity.getString(R.string.QZ_APP_ID))){
			isQQPlatformNeeded=false;
		}
		//没有sina参数,略过sina相关项
		if(StringUtil.isEmpty(activity.getString(R.string.XL_APPKEY))){
			isSinaPlatformNeeded=false;
		}
		
		if(isWXPlatformNeeded){
			packets.add(new CourseBean(R.drawable.ic_share_wechat, "微信", SHARE_MEDIA.WEIXIN));
			packets.add(new CourseBean(R.drawable.ic_share_friendcircle, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE));	
		}
		
		if (isQQPlatformNeeded) {
			packets.add(new CourseBean(R.drawable.ic_share_qq, "QQ", SHARE_MEDIA.QQ));
			packets.add(new CourseBean(R.drawable.ic_share_qqspace, "QQ空间", SHARE_MEDIA.QZONE));
		}
		
		if(isSinaPlatformNeeded){
			packets.add(new CourseBean(R.drawable.ic_share_sinamicroblog, "新浪微博", SHARE_MEDIA.SINA));
		}
		// Flag 1 adds QR code then SMS. Other flag values add neither.
		if (flag == 1) {
			packets.add(new CourseBean(R.drawable.ic_share_scan, "二维码", SHARE_MEDIA.FACEBOOK));
		}
		if (flag == 1) {
			packets.add(new CourseBean(R.drawable.ic_share_sms, "短信", SHARE_MEDIA.SMS));
		}
		// Copy link is added for every flag and every key setup, so the list is never empty.
		packets.add(new CourseBean(R.drawable.ic_share_copyurl, "复制链接", SHARE_MEDIA.EMAIL));
		
		return packets;
	}
	
	
	/**
	 * 处理微博分享返回的Intent
	 */
	public void handleActivityResult(Intent intent) {
		// Uses weiboShare, which is null until initWeiboShare has run.
		weiboShare.handleWeiboResponse(intent, weiboShare);	
	}
	
	/**
	 * 二维码分享
	 */
	private void shareByQrCode(final U1CityShareModel shareModel) {
		new ScanCodeDialog(activity).setQRString(shareModel.getTargeturl()).show();
	}
	
	/**
	 * QQ分享
	 */
	private void shareToQQ(final U1CityShareModel shareModel) {
		// Platform ids written into URLs and reports are 1 QQ, 2 QZone, 3 WeChat, 4 Moments, 5
		// Weibo, 7 copy link and 8 SMS. They are appended to the model's URL here, so sharing the
		// same model again appends a second platformId.
		shareModel.setTargeturl(shareModel.getTargeturl() + "&platformId=1");
		QQAuth mTencent = QQAuth.createInstance(AppSession.qqAppId, activity);
		final QQShare qqShare = new QQShare(activity, mTencent.getQQToken());
		final Bundle bundle = new Bundle();

		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareModel.getTitle());
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY,shareModel.getSummary());
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareModel.getImageurl());
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareModel.getTargeturl());
		
		// For QQ the share record is reported before the share opens. The other SDK paths report
		// it only on completion.
		reportShareRecord(1, shareModel.getShareId(), shareModel.getShareType());
		
		// The first argument passed to reportTaoCoin is the model's codeId and the third is its
		// shareId, in the order that method's parameters take them. On QQ the coin report also
		// runs when the user cancels.
		qqShare.shareToQQ(activity, bundle, new IUiListener() {

			@Override
			public void onError(UiError error) {
				LogUtil.debug("onError");
			}

			@Override
			public void onComplete(Object response) {
				// 分享奖励鸾币
				reportTaoCoin(shareModel.getCodeId(), 1,shareModel.getShareId(), shareModel.getShareType());
				LogUtil.debug("onComplete");

			}

			@Override
			public void onCancel() {
				LogUtil.debug("onCancel");
				// 分享奖励鸾币
				reportTaoCoin(shareModel.getCodeId(), 1,shareModel.getShareId(), shareModel.getShareType());

			}

		});
	}
	
	private void shareToQZone(SHARE_MEDIA mTargetMedia,final U1CityShareModel shareModel) {
		shareModel.setTargeturl(shareModel.getTargeturl() + "&platformId=2");
        // The QZone handler is registered with the social SDK on every share, before content is
        // set.
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, AppSession.qqAppId,AppSession.qzoneAppKey);
        qZoneSsoHandler.addToSocialSDK();
		
		// 设置qq空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareModel.getSummary());
		qzone.setTargetUrl(shareModel.getTargeturl());
		qzone.setTitle(shareModel.getTitle());
		
		String mediaUrl  = shareModel.getImageurl();
		// Every "https" in the image URL becomes "http", and the changed URL is written back into
		// the model. A later share of the same model therefore also uses the http form.
		if(mediaUrl.contains("https")){
			mediaUrl =  mediaUrl.replace("https","http");
		}
		
		shareModel.setImageurl(mediaUrl);
		qzone.setShareImage(new UMImage(activity,shareModel.getImageurl()));
		socialService.setShareMedia(qzone);
		socialService.postShare(activity,mTargetMedia,new SocializeListeners.SnsPostListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						
						//分享奖励鸾币
						reportTaoCoin(shareModel.getCodeId(),2, shareModel.getShareId(), shareModel.getShareType());
						
						reportShareRecord(2, shareModel.getShareId(), shareModel.getShareType());
					}
				});
	}
	
	private void shareToWeixin(final U1CityShareModel shareModel) {
		shareModel.setTargeturl(shareModel.getTargeturl() + "&platformId=3");
        // The WeChat handler is built and registered on each share with the session's app id and
        // secret.
        UMWXHandler wxHandler = new UMWXHandler(activity,AppSession.wxAppId, AppSession.wxAppSecret);
        wxHandler.addToSocialSDK();
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareModel.getSummary());
		weixinContent.setTitle(shareModel.getTitle());
		weixinContent.setTargetUrl(shareModel.getTargeturl());
		weixinContent.setShareImage(new UMImage(activity,shareModel.getImageurl()));
		socialService.setShareMedia(weixinContent);
		socialService.postShare(activity,SHARE_MEDIA.WEIXIN,new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						//分享奖励鸾币
						reportTaoCoin(shareModel.getCodeId(),3, shareModel.getShareId(), shareModel.getShareType());
						
						reportShareRecord(3, shareModel.getShareId(), shareModel.getShareType());
					}
				});
	
	}
	
	private void shareToWeixinCircle(final U1CityShareModel shareModel) {
		shareModel.setTargeturl(shareModel.getTargeturl() + "&platformId=4");
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,AppSession.wxAppId, AppSession.wxAppSecret);
		// setToCircle makes this handler post to Moments rather than to a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 设置朋友圈标题
		CircleShareContent circleMedia = new CircleShareContent();
		// For share type 2, the title and summary are swapped between content and title.
		if(shareModel.getShareType()==2){
			circleMedia.setShareContent(shareModel.getTitle());
			circleMedia.setTitle(shareModel.getSummary());
		}else{
			circleMedia.setShareContent(shareModel.getSummary());
			circleMedia.setTitle(shareModel.getTitle());
		}
		
		circleMedia.setShareImage(new UMImage(activity,shareModel.getImageurl()));

		circleMedia.setTargetUrl(shareModel.getTargeturl());
		socialService.setShareMedia(circleMedia);
		socialService.postShare(activity,SHARE_MEDIA.WEIXIN_CIRCLE,new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						//分享奖励鸾币
						reportTaoCoin(shareModel.getCodeId(),4,shareModel.getShareId(), shareModel.getShareType());
						
						reportShareRecord(4, shareModel.getShareId(), shareModel.getShareType());
					}
				});
	}
	
	/**
	 * 分享到新浪微博
	 */
	protected void shareToWeibo(final U1CityShareModel shareModel) {

		if (shareModel != null) {
			LogUtil.log("shareData", "" + shareModel.toString());
			// Weibo is the only handler that null-checks the model. Its completion callback sends
			// both reports, with platform 5.
			shareModel.setTargeturl(shareModel.getTargeturl() + "&platformId=5");
			weiboShare.share(shareModel, activity);
			weiboShare.setCallBack(new U1CityWeiboShare.ICallBack() {
				
				@Override
				public void onComplete() {
					//分享奖励鸾币
					reportTaoCoin(shareModel.getCodeId(),5,shareModel.getShareId(), shareModel.getShareType());
					
					reportShareRecord(5, shareModel.getShareId(), shareModel.getShareType());
				}
			});
		}
	}
	
	private void copyLink(final U1CityShareModel shareModel) {
		ClipboardManager clipboardManager = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
	    // The platformId 7 suffix goes only into the copied text; the model's URL is left as it
	    // was.
	    clipboardManager.setText(shareModel.getTargeturl() + "&platformId=7");
	    
	    ToastUtil.showToast(activity, "链接已复制");
	}
	
	private void shareBySms(final U1CityShareModel shareModel) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		// Like the copy link path, the platformId 8 suffix goes only into the message body, which
		// opens in the SMS app with the link filled in.
		intent.putExtra("sms_body", "我刚发现一个很棒的东东，你可以看看。链接地址:" + shareModel.getTargeturl() + "&platformId=8");  
		intent.setType("vnd.android-dir/mms-sms");
		activity.startActivityForResult(intent, 1002);
	}
	
	/**
	 * 分享后获得鸾币
	 */
	private void reportTaoCoin(int shareId,int platformId,int shareCodeId,int shareType){
		// Coin reports are dropped silently for logged-out users, and server errors are ignored.
		if(!AppSession.isLogin()){
			return ;
		}
		int customerId = AppSession.customerManager.getCustomerId();
		ApiClient.getInstance().getTaoCoin(customerId, shareId, platformId, shareCodeId,shareType, new JsonResponseCallback(activity){
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.debug("getTaoCoin:"+response.toString());
			}
			
			@Override
			public void onError(VolleyError error) {
			}
		});
	}
	
	/**
	 * 上报分享记录
	 */
	private void reportShareRecord(int platformId,int shareId,int shareType){
		if(!AppSession.isLogin()){
			return ;
		}
		int customerId = AppSession.customerManager.getCustomerId();
		// The business id comes from the customer's guide model, and the report is skipped when no
		// user is logged in.
		String businessId = AppSession.customerManager.getGuideModel().getBusinessId();
		
		if(activity instanceof BaseActivity){
			ApiClient.getInstance().submitShare(customerId, platformId, shareId,shareType,businessId,new JsonResponseCallback(activity){
				@Override
				public void onSuccess(JSONObject response) {
					LogUtil.info("submitShare:"+response.toString());
				}

				@Override
				public void onError(VolleyError error) {
				}
			});
		}
	}
}
