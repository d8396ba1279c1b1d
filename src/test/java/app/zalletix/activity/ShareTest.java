/*
 * Tests sharing by driving real screens in Robolectric: a product detail, an article web page and
 * the Me tab each open a share panel, and its platform entries are tapped by label. What reached
 * each platform is read from the recorded SDK shares, the clipboard or the intent sent to the
 * Weibo package. What reached the backend is read back through WebShareSupport.call, whose point
 * list holds the share rewards. Each test gets a fresh WebShareSupport and a plain host Activity
 * that only starts screens. Each platform puts its own platformId in the shared link: 1 for QQ, 3
 * for WeChat, 4 for Moments, 5 for Weibo and 7 for a copied link.
 */
package app.zalletix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.common.U1CityWeiboShare;
import com.android.laidianyi.model.ArticleInfoModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.google.gson.Gson;
import com.tencent.connect.share.QQShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing (ShareController) from a product page and a web page, and the product's description page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private WebShareSupport support;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        support = new WebShareSupport();
        // A plain activity, used only as the context that GoodsNavigator starts screens from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Taps a platform in the share panel that is showing. */
    private static void tapPlatform(String name) throws InterruptedException {
        // The panel is the latest dialog; it must be showing when the entry is tapped and closed
        // afterwards.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        View entry = StoreJobs.withText(panel.getWindow().getDecorView(), name, TextView.class);
        entry.performClick();
        assertTrue(!panel.isShowing());
        // Idled so the work the tap queued has run before the caller checks.
        WebShareSupport.idle();
    }

    private boolean rewarded(String title) throws Exception {
        // Asks for customer 101's income-type-1 points, first page of up to 50, and matches the
        // title against the whole answer's text rather than a single field.
        return support.call("GetPointDetailList", "{\"CustomerId\":101,\"IncomeType\":1,\"IndexPage\":1,\"PageSize\":50}")
                .toString().contains(title);
    }

    @Test
    public void productPageShowsItsDescriptionAndSharesToWeChatAndQQ() throws Exception {
        // Item 1, item type 0, store 2001.
        GoodsNavigator.openGoodsDetail(host, 1, 0, 2001);
        ProductDetailActivity product = WebShareSupport.open(ProductDetailActivity.class, WebShareSupport.next(host));
        // The description web view loads the page detail of item 1, type 0.
        assertEquals("http://mall.example/pageDetail?itemId=1&itemType=0",
                shadowOf((WebView) product.findViewById(R.id.wv_productdetail)).getLastLoadedUrl());

        product.findViewById(R.id.iv_share).performClick();
        tapPlatform("微信");
        List<SocializeEntity> shares = UMSocialService.getShareRecords();
        // The last record is the share this tap made.
        SocializeEntity weixin = shares.get(shares.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, weixin.getPlatform());
        assertEquals("纯棉圆领T恤", weixin.getTitle());
        // The WeChat link carries agent 101, store 2001 and platformId 3.
        assertEquals("http://mall.example/itemDetail?localItemId=1&itemType=0&easyAgentId=101&storeId=2001&platformId=3",
                weixin.getTargetUrl());
        // the reward and the share record reached the backend
        assertTrue(rewarded("分享奖励0-0"));
        // A direct SubmitShare call for the same customer, platform and share keys answers with a
        // share count of 2.
        assertEquals(2, support.call("SubmitShare", "{\"CustomerId\":101,\"PlatformId\":3,\"ShareId\":0,\"ShareType\":0}")
                .getJSONObject("Result").getInt("shareNum"));

        // QQ is not installed here: the customer is told, the share is still handed to the QQ SDK
        product.findViewById(R.id.iv_share).performClick();
        tapPlatform("QQ");
        assertEquals("请先下载安装QQ应用", ShadowToast.getTextOfLatestToast());
        List<android.os.Bundle> qq = QQShare.getShares();
        // The link handed to QQ ends with store 2001 and platformId 1.
        assertTrue(qq.get(qq.size() - 1).getString(QQShare.SHARE_TO_QQ_TARGET_URL).endsWith("&storeId=2001&platformId=1"));
    }

    @Test
    public void webPageSharesACopiedLinkAndToWeibo() throws Exception {
        GoodsNavigator.openArticle(host, new Gson().fromJson(
                "{\"itemWikipediaId\":\"55\",\"title\":\"新品到店\",\"summary\":\"秋装上新\"}", ArticleInfoModel.class), true);
        // The controller is kept so the Weibo answer can be delivered later through newIntent.
        ActivityController<U1CityWebViewActivity> controller =
                Robolectric.buildActivity(U1CityWebViewActivity.class, WebShareSupport.next(host)).setup();
        U1CityWebViewActivity page = controller.get();
        WebShareSupport.idle();
        WebShareSupport.pageLoaded(page);
        // The base link for article 55 with agent 101; each platform appends its own platformId.
        String url = "http://mall.example/articleDetail?id=55&location=0,0&version=new&easyAgentId=101";

        page.findViewById(R.id.iv_head_share).performClick();
        tapPlatform("复制链接");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link appends platformId 7.
        assertEquals(url + "&platformId=7", clipboard.getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        // with the Weibo app on the phone, the share goes to it; its answer brings the reward
        Intent toWeibo = new Intent(Intent.ACTION_SEND).setPackage(U1CityWeiboShare.WEIBO_PACKAGE).setType("text/plain");
        ComponentName weiboActivity = new ComponentName(U1CityWeiboShare.WEIBO_PACKAGE, "com.sina.weibo.ShareActivity");
        // Registering this activity with an ACTION_SEND text/plain filter makes the Weibo package
        // resolvable, so the share goes to that app.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(weiboActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(weiboActivity, filter);
        page.findViewById(R.id.iv_head_share).performClick();
        tapPlatform("新浪微博");
        // The intent sent out targets the Weibo package, and its text ends with the link and
        // platformId 5.
        Intent sent = WebShareSupport.next(page);
        assertEquals(toWeibo.getPackage(), sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(url + "&platformId=5"));
        // Sending alone earns no reward.
        assertTrue(!rewarded("分享奖励1-0"));
        // The Weibo answer arrives as a new intent carrying ERR_OK; after idling, reward 1-0
        // exists.
        controller.newIntent(new Intent().putExtra(U1CityWeiboShare.EXTRA_RESP_ERRCODE, U1CityWeiboShare.ERR_OK));
        WebShareSupport.idle();
        assertTrue(rewarded("分享奖励1-0"));
    }

    @Test
    public void theMeTabInvitesFriendsToTheAppByMoments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        WebShareSupport.idle();
        main.findViewById(R.id.ll_share).performClick();
        // The invite panel shows the 50-point offer text.
        assertTrue(StoreJobs.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成功邀请好友并下载即可获得 50 积分哦~", TextView.class) != null);
        tapPlatform("朋友圈");
        List<SocializeEntity> shares = UMSocialService.getShareRecords();
        SocializeEntity moments = shares.get(shares.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, moments.getPlatform());
        // The Moments link carries share=1, agent 101 and platformId 4.
        assertEquals("http://share.example/downShare?share=1&easyAgentId=101&platformId=4", moments.getTargetUrl());
    }

    @Test
    public void aShareToQQIsRewardedAsAQQShare() throws Exception {
        GoodsNavigator.openGoodsDetail(host, 1, 0, 2001);
        ProductDetailActivity product = WebShareSupport.open(ProductDetailActivity.class, WebShareSupport.next(host));
        product.findViewById(R.id.iv_share).performClick();
        tapPlatform("QQ");
        JSONArray points = support.call("GetPointDetailList", "{\"CustomerId\":101,\"IncomeType\":1,\"IndexPage\":1,\"PageSize\":50}")
                .getJSONObject("Result").getJSONArray("pointDetailList");
        // Stays -1 if no entry has the title, which fails the assert; with several matches the
        // last one wins.
        int platformId = -1;
        for (int i = 0; i < points.length(); i++) {
            if ("分享奖励0-0".equals(points.getJSONObject(i).optString("title"))) {
                platformId = points.getJSONObject(i).getInt("platformId");
            }
        }
        // The reward for the QQ share records platform 1, the same id as in the QQ link.
        assertEquals(1, platformId);
    }
}
