/*
 * Shows the member's level page: a header with VIP level, level name, growth value and points, a
 * horizontal strip of current privileges, and a list of all privileges below. initData fetches the
 * customer privilege record once, and setDataToView spreads it over the header, the strip and
 * PrivilegeAdapter. customerPrivilegeModel stays null until that response arrives, so click
 * handlers check it first. Strip items are tagged with their array index, which the icon listener
 * uses to open a reused detail dialog. Gift-button visibility follows gift JSON kept in
 * preferences under one key, which showGift writes and clears and hasCurrentLevelGift reads
 * against the current level.
 */
package app.zalletix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.adapter.PrivilegeAdapter;
import com.android.laidianyi.adapter.SimpleTextViewAdapter;
import com.android.laidianyi.api.CommonApiFacade;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.AllPrivilegeModel;
import com.android.laidianyi.model.CurrentPrivilegeModel;
import com.android.laidianyi.model.CustomerPrivilegeModel;
import com.android.laidianyi.model.GiftListModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.widget.SimpleCloseableDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.ImageOptionsUtil;
import com.u1city.module.util.PreferenceUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.ExactlyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

public class MyPrivilegeActivity extends RealBaseActivity implements OnClickListener {
    /**
     * Built on first use and reused for every privilege, so showMyPrivilegeDialog must reset each
     * of its views on every call.
     */
    private SimpleCloseableDialog myPrivilegeDialog;
    /**
     * Shared by the icon listener to drop rapid repeat taps before a dialog opens.
     */
    private FastClickAvoider fastClickAvoider = new FastClickAvoider();
    /**
     * Holds the latest server response; null until initData succeeds.
     */
    private CustomerPrivilegeModel customerPrivilegeModel;
    /**
     * Header inflated once in initView and attached above the all-privileges list.
     */
    private View headView;
    private TextView levelNumTv;
    private TextView levelNumDesTv;
    private TextView levelNameTv;
    private TextView growthValueTv;
    private TextView currentPointTv;
    /**
     * Container for the privilege strip; setDataToHsv clears and refills it.
     */
    private LinearLayout myPrivilegeHsvLl;
    /**
     * Shown only when stored gift data matches the current level; tapping it opens the upgrade
     * gift page.
     */
    private ImageButton giftIb;
    private ListView listView;
    private PrivilegeAdapter privilegeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_privilege, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();

        initTitle();

        // Inflated without a parent because addHeaderView supplies the list as its container.
        headView = LayoutInflater.from(this).inflate(R.layout.head_my_privilege, null);
        levelNumTv = (TextView) headView.findViewById(R.id.head_my_privilege_level_num_tv);
        levelNumDesTv = (TextView) headView.findViewById(R.id.head_my_privilege_level_des_tv);
        levelNameTv = (TextView) headView.findViewById(R.id.head_my_privilege_name_tv);
        growthValueTv = (TextView) headView.findViewById(R.id.head_my_privilege_growth_value_tv);
        growthValueTv.setOnClickListener(this);
        currentPointTv = (TextView) headView.findViewById(R.id.head_my_privilege_integral_tv);
        currentPointTv.setOnClickListener(this);
        headView.findViewById(R.id.head_my_privilege_gain_grown_value_tv).setOnClickListener(this);
        myPrivilegeHsvLl = (LinearLayout) headView.findViewById(R.id.head_my_privilege_hsv_ll);

        giftIb = (ImageButton) findViewById(R.id.activity_my_privilege_gift_ib);
        giftIb.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.activity_my_privilege_lv);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        listView.addHeaderView(headView);

        privilegeAdapter = new PrivilegeAdapter(this);
        listView.setAdapter(privilegeAdapter);
    }

    /**
     * Keeps the button and the stored preference in step. Showing stores the JSON only when it is
     * non-empty, so a null argument keeps whatever was stored. Hiding writes an empty string,
     * which hasCurrentLevelGift treats as no gift.
     */
    public void showGift(String giftModelJson, boolean showGift) {
        if (showGift) {
            giftIb.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(giftModelJson)) {
                PreferenceUtil.putString(this, "PREFERENCES_GIFT_LIST_MODEL", giftModelJson);
            }
        } else {
            giftIb.setVisibility(View.GONE);
            PreferenceUtil.putString(this, "PREFERENCES_GIFT_LIST_MODEL", "");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Requests the privilege record for the logged-in customer; the parsed result goes into
        // customerPrivilegeModel and is drawn by setDataToView.
        CommonApiFacade.getInstance().getCustomerPrivilege(AppSession.customerManager.getCustomerId(), new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse jsonResponse) {
                JsonListParser<CustomerPrivilegeModel> parser = new JsonListParser<>();
                customerPrivilegeModel = parser.parseObject(jsonResponse.getContent(), CustomerPrivilegeModel.class);

                setDataToView();
            }

            // A failed request leaves the model null, so the header keeps its layout defaults and
            // clicks that need the model do nothing.
            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * Fills every part of the page from customerPrivilegeModel and does nothing while it is null.
     * Each optional section is shown or hidden as a whole, together with its title and border
     * views, depending on whether its array is present.
     */
    private void setDataToView() {
        if (customerPrivilegeModel != null) {
            setLevelNum();
            levelNumDesTv.setText("你已经升到" + customerPrivilegeModel.getCurrentVIPLevel() + "级");
            StringUtil.setText(levelNameTv, customerPrivilegeModel.getCurrentVIPLevelName());
            growthValueTv.setText("成长值：" + customerPrivilegeModel.getCurrentGrowthValue());
            currentPointTv.setText("积分：" + customerPrivilegeModel.getTotalPointNum());
            // The gift button appears only when stored gift data names the same level; otherwise
            // the stale entry is cleared, so a later check also reports no gift.
            if (hasCurrentLevelGift(customerPrivilegeModel.getCurrentVIPLevel())) {
                giftIb.setVisibility(View.VISIBLE);
            } else {
                PreferenceUtil.putString(this, "PREFERENCES_GIFT_LIST_MODEL", "");
                giftIb.setVisibility(View.GONE);
            }

            if (customerPrivilegeModel.getCurrentPrivilegeList() != null) {
                setDataToHsv(customerPrivilegeModel.getCurrentPrivilegeList());
                myPrivilegeHsvLl.setVisibility(View.VISIBLE);
                findViewById(R.id.head_my_privilege_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.privilege_tv_border_view).setVisibility(View.VISIBLE);
            } else {
                myPrivilegeHsvLl.setVisibility(View.GONE);
                findViewById(R.id.head_my_privilege_tv).setVisibility(View.GONE);
                findViewById(R.id.privilege_tv_border_view).setVisibility(View.GONE);
            }

            AllPrivilegeModel[] allPrivilegeModels = customerPrivilegeModel.getAllPrivilegeList();
            if (allPrivilegeModels != null) {
                findViewById(R.id.background_image_border_view).setVisibility(View.VISIBLE);
                findViewById(R.id.head_my_privilege_upgrade_ll).setVisibility(View.VISIBLE);
                // Level, points and growth value are handed to the adapter before setModels, so
                // they are already in place when the new rows arrive.
                privilegeAdapter.setCurrentLevel(customerPrivilegeModel.getCurrentVIPLevel());
                privilegeAdapter.setCurrentPoint(customerPrivilegeModel.getTotalPointNum());
                privilegeAdapter.setCurrentGrowthValue(customerPrivilegeModel.getCurrentGrowthValue());
                privilegeAdapter.setModels(Arrays.asList(allPrivilegeModels));
            } else {
                findViewById(R.id.background_image_border_view).setVisibility(View.GONE);
                findViewById(R.id.head_my_privilege_upgrade_ll).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the strip with one inflated item per privilege, in array order. Each item is tagged
     * with its index i so iconClickListener can look the model up in the same array. The strip and
     * the model's current list must therefore stay in the same order.
     */
    private void setDataToHsv(CurrentPrivilegeModel[] currentPrivilegeList) {
        if (currentPrivilegeList != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);

            DisplayImageOptions displayImageOptions = ImageOptionsUtil.getOptions(R.drawable.list_loading_goods2);
            // Clearing first keeps repeated calls from piling up duplicate items.
            myPrivilegeHsvLl.removeAllViews();
            // Fixed item width of 92dp, converted to pixels for this screen's density.
            int width = DisplayUtil.dpToPx(this, 92.0F);
            for (int i = 0; i < currentPrivilegeList.length; i++) {
                CurrentPrivilegeModel model = currentPrivilegeList[i];

                View view = layoutInflater.inflate(R.layout.item_privilege_icon, null);
                final ImageView iconIv = (ImageView) view.findViewById(R.id.item_privilege_icon_iv);
                TextView nameTv = (TextView) view.findViewById(R.id.item_privilege_icon_name_tv);
                TextView contentTv = (TextView) view.findViewById(R.id.item_privilege_icon_content_tv);


                //给控件赋值
                ImageLoader.getInstance().displayImage(model.getPicUrl(), iconIv, displayImageOptions);
                StringUtil.setText(nameTv, model.getTitle());
                StringUtil.setText(contentTv, model.getSummary());

                //加入容器
                view.setTag(i);
                view.setOnClickListener(iconClickListener);
                myPrivilegeHsvLl.addView(view);
            }

            // Widths are set only after addView because items inflated without a parent have no
            // layout params until the container assigns default ones.
            for (int i = 0; i < myPrivilegeHsvLl.getChildCount(); i++) {
                myPrivilegeHsvLl.getChildAt(i).getLayoutParams().width = width;
            }

            myPrivilegeHsvLl.invalidate();
        }
    }

    /**
     * Paints the level digits with a gradient sized to the text itself. The shader runs from (0,
     * 0) to (measured width, descent minus ascent), with four colour stops at 0, 20%, 40% and the
     * end. For text 30px wide and 40px high, it spans (0, 0) to (30, 40). CLAMP repeats the edge
     * colours beyond that box.
     */
    private void setLevelNum() {
        if (customerPrivilegeModel != null) {
            Paint p = levelNumTv.getPaint();
            float textWidth = p.measureText("" + customerPrivilegeModel.getCurrentVIPLevel());
            Paint.FontMetrics fm = p.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            LinearGradient linearGradient = new LinearGradient(0, 0, textWidth, textHeight, new int[]{0xffffffdb, 0xfff7eb85, 0xffeece58, 0xffffffff}, new float[]{0, 0.2f, 0.4f, 1}, Shader.TileMode.CLAMP);
            levelNumTv.getPaint().setShader(linearGradient);
            levelNumTv.setText("" + customerPrivilegeModel.getCurrentVIPLevel());
        }
    }

    /**
     * Turns a tap on a strip item into a dialog for the privilege at the tagged index; taps inside
     * the fast-click window are ignored.
     */
    private OnClickListener iconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (Integer) v.getTag();

            if (customerPrivilegeModel != null) {
                if (customerPrivilegeModel.getCurrentPrivilegeList() != null) {
                    CurrentPrivilegeModel model = customerPrivilegeModel.getCurrentPrivilegeList()[i];
                    if (!fastClickAvoider.isFastClick()) {
                        showMyPrivilegeDialog(model);
                    }
                }
            }
        }
    };

    /**
     * Fills the shared dialog from one privilege model and shows it; a null model is ignored.
     * Because the dialog is reused, every view whose state depends on the model is set in both
     * branches.
     */
    protected void showMyPrivilegeDialog(CurrentPrivilegeModel model) {
        if (model != null) {
            if (myPrivilegeDialog == null) {
                myPrivilegeDialog = new SimpleCloseableDialog(this);
                myPrivilegeDialog.setContent(R.layout.dialog_content_my_privilege);
            }

            ViewGroup viewGroup = myPrivilegeDialog.getContentGroup();
            TextView titleTv = (TextView) viewGroup.findViewById(R.id.dialog_content_my_privilege_title_tv);

            String privilegeName = model.getTitle();
            StringUtil.setText(titleTv, privilegeName);

            //***************************友盟统计**********************************************
            if ("专属导购".equals(privilegeName)) {
                MobclickAgent.onEvent(this, "memberExcGuiderEvent");
            } else if ("购物有打折".equals(privilegeName)) {
                MobclickAgent.onEvent(this, "memberShopDiscountEvent");
            } else if ("生日特权".equals(privilegeName)) {
                MobclickAgent.onEvent(this, "memberExcBirthEvent");
            }

            ImageView iconIv = (ImageView) viewGroup.findViewById(R.id.dialog_content_my_privilege_iv);
            String picUrl = model.getPicUrl();
            ImageLoader.getInstance().displayImage(picUrl, iconIv);

            TextView discountsTv = (TextView) viewGroup.findViewById(R.id.dialog_content_my_privilege_discount_tv);
            TextView summaryTv = (TextView) viewGroup.findViewById(R.id.dialog_content_my_privilege_summary_tv);
            String discount = model.getDiscount();

            // With a discount, the summary sits below it, smaller and lighter. Without one, the
            // summary becomes the main text at size 16 in a darker colour.
            if (!StringUtil.isEmpty(discount)) {
                discountsTv.setVisibility(View.VISIBLE);
                // The prefix before the discount is five characters long, so the range from 5 to 5
                // plus the length covers just the discount value. For "8.5" the highlighted range
                // is 5 to 8.
                discountsTv.setText(StringUtil.highlight("购物折扣：" + discount + "折", "#f25d56", 5, 5 + discount.length()));

                summaryTv.setTextSize(13);
                summaryTv.setTextColor(Color.parseColor("#999999"));
            } else {
                discountsTv.setVisibility(View.GONE);

                summaryTv.setTextSize(16);
                summaryTv.setTextColor(Color.parseColor("#444444"));
            }
            StringUtil.setText(summaryTv, model.getSummary());

            LinearLayout contentLl = (LinearLayout) viewGroup.findViewById(R.id.dialog_content_my_privilege_content_ll);
            ExactlyListView contentElv = (ExactlyListView) viewGroup.findViewById(R.id.dialog_content_my_privilege_content_elv);
            String[] privilegeDetailList = model.getPrivilegeDetailList();
            // The detail section is hidden for a null or empty detail array, so no empty list is
            // shown.
            if (privilegeDetailList != null && privilegeDetailList.length > 0) {
                contentElv.setAdapter(new SimpleTextViewAdapter(this, Arrays.asList(privilegeDetailList)));
                contentLl.setVisibility(View.VISIBLE);
            } else {
                contentLl.setVisibility(View.GONE);
            }
            myPrivilegeDialog.show();
        }
    }

    /**
     * Sets the title bar text and sends the back button and the right-side explanation button to
     * onClick.
     */
    private void initTitle() {
        findViewById(R.id.ibt_back).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("我的等级");
        titleTv.setTextSize(20);

        TextView rightTv = (TextView) findViewById(R.id.tv_rightBtn);
        rightTv.setText("等级说明");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(this);
    }

    /**
     * Routes every click registered in this activity by view id. The growth value and the
     * gain-growth link share the level explanation page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.tv_rightBtn:
                MobclickAgent.onEvent(this, "memberLevelExplainEvent");
                startLevelExplain();
                break;
            // Opens the upgrade gift page with the current level. It then hides the button and
            // clears the stored gift JSON, so the button stays hidden unless new gift data is
            // stored.
            case R.id.activity_my_privilege_gift_ib:
                if (customerPrivilegeModel != null) {
                    Intent intent = new Intent(this, UpgradeGiftActivity.class);
                    intent.putExtra("EXTRA_VIP_LEVEL", customerPrivilegeModel.getCurrentVIPLevel());
                    startActivity(intent, false);

                    showGift(null, false);
                }
                break;

            case R.id.head_my_privilege_gain_grown_value_tv:
            case R.id.head_my_privilege_growth_value_tv:
                MobclickAgent.onEvent(this, "memberGrowEvent");
                startLevelExplain();
                break;
            case R.id.head_my_privilege_integral_tv:
                MobclickAgent.onEvent(this, "memberIntegralDetailEvent");
                startActivity(new Intent(this, IntegralExchangeActivity.class), false);
                break;
        }
    }

    /**
     * Opens the level rules page through the shared agreement navigator with fixed arguments.
     */
    private void startLevelExplain() {
        GoodsNavigator.openAgreement(this, 6, "0", "等级规则", "");
    }

    /**
     * Reads the stored gift JSON and reports whether it belongs to the given level; an empty or
     * missing entry yields false. The JSON is parsed again on every call.
     */
    public boolean hasCurrentLevelGift(int currentVIPLevel) {
        String giftModelJson = PreferenceUtil.getString(this, "PREFERENCES_GIFT_LIST_MODEL");
        if (!StringUtil.isEmpty(giftModelJson)) {
            GiftListModel giftListModel = new JsonListParser<GiftListModel>().parseObject(giftModelJson, GiftListModel.class);

            return giftListModel.getCurrentVIPLevel() == currentVIPLevel;
        }
        return false;
    }
}
