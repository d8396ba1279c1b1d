/*
 * Shows the logged-in customer's cart, where lines can be checked, re-counted, deleted and
 * settled, with prices, savings and cross-border tariffs totalled as boxes change. onDataPrepare
 * loads the cart and, based on the isCrossBorderBusiness flag, gives the base list either plain
 * goods rows or up to two shipping groups. onGetView draws each group with a nested goods list and
 * its own totals. Check-box changes go through setCheckChange or setCrossBorderBusinessCheckPrice,
 * which rebuild totals from the models' checked flags, while settling and deleting go through
 * getSelectItem, settlement and the calcCart or deleteCartItems requests. Shared fields such as
 * isEdit, isSettlement, exemptionAmount and goodSettleList link the row views, the request
 * callbacks and the dialogs, and deletions, stock problems and count corrections end in resetData
 * reloading the whole cart.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.ShoppingCartCouponModel;
import com.android.laidianyi.model.ShoppingCartGoodsInfoModel;
import com.android.laidianyi.model.ShoppingCartModel;
import com.android.laidianyi.model.ShoppingCartStoreInfoModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.widget.ConfirmDialog;
import com.android.laidianyi.widget.ShopCartDisabledProDialog;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshBase;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ExactlyListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面
 */
public class ShoppingCartActivity extends BaseAbsActivity<PullToRefreshListView> implements View.OnClickListener {

    /**
     * Log tag for the model dumps written each time a goods row or disabled row is bound.
     */
    public String TAG = ShoppingCartActivity.class.getSimpleName();
    /**
     * True while the cart is in edit mode: goods rows show the +/- controls, the main and group
     * buttons read delete, and settlement becomes deletion. The goods and group binders read it
     * when they draw, so a change only shows after the adapters redraw.
     */
    private boolean isEdit = false;
    /**
     * Target state for the select-all broadcast: onReceiveBroadCast copies it into every goods
     * model of the main adapter. It is cleared on entering edit mode, on an external refresh and
     * by resetParams.
     */
    private boolean isFullChecked = false;

    private TextView rightTv;
    private DisableGoodsAdapter disableGoodsAdapter;
    /**
     * Placeholder-backed image options, shared by live goods rows and disabled goods rows.
     */
    private DisplayImageOptions goodsOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
    /**
     * Taken from the launching intent; it is sent with the cart load, used to open the shop page
     * from the header, and appended to the order-check parameters when the item type is 1.
     */
    private String businessId;
    private ExactlyListView disableGoodsListView;//失效商品listview
    private CheckBox fullCheckedCb;//全选
    private LinearLayout totalGoodsPriceLL;//全选里边总价
    private TextView totalGoodsPriceTv;//总价
    private TextView tvSaveUpTotalPrice;//省了的钱
    private TextView shoppingCartBtn;//结算或删除购物车商品
    /**
     * Sum over checked lines of member price times quantity, each line rounded to cents before
     * adding; setCheckChange rebuilds it from zero and resetParams zeroes it.
     */
    private double totalGoodsPrice = 0;//存放总价
    /**
     * Shared two-decimal formatter. initView switches it to HALF_UP, so 0.125 formats as 0.13
     * instead of the default half-even 0.12. It serves for display and for rounding values that
     * are then parsed back into doubles.
     */
    private DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
    /**
     * Checked goods captured by the latest getSelectItem call. The over-tariff check and
     * getOrderCheckParams both read it, so it has to be filled before either of them runs.
     */
    private List<ShoppingCartGoodsInfoModel> goodSettleList = new ArrayList<>();
    /**
     * Cart ids of the checked goods, refilled by setCheckChange in plain mode and emptied by
     * resetParams.
     */
    private LinkedList<String> itemCartIdsList = new LinkedList<>();//存放选择需要结算的id
    /**
     * Goods with non-zero stock and on-sale values; in plain mode these are the main list rows.
     * Rebuilt on each successful load.
     */
    List<ShoppingCartGoodsInfoModel> cartItemList = new ArrayList<>();
    /**
     * Goods whose stock or on-sale value is zero. The footer list shows them and
     * clearDisabledGoods deletes them.
     */
    List<ShoppingCartGoodsInfoModel> disableCartItemList = new ArrayList<>();
    private RelativeLayout emptyViewRl;
    /**
     * Stays true until the first load is parsed, so onResume does not start a second load while
     * the first is still pending.
     */
    private boolean isFirstLoading = true;

    private LinearLayout ll_shopping_cart_head_shop;//头view
    private View headView;
    private View footView;
    private LinearLayout shoppingCartLayoutLL;//去结算按钮那一栏
    private TextView shopNameTv;
    /**
     * Sum over checked lines of the saving amount times quantity, shown as the saved total beside
     * the price.
     */
    private double saveUpTotalPrice = 0.0;
    /**
     * Bonded multi-unit ceiling and tariff exemption threshold, held as two-decimal strings from
     * the server. With the default 0 the ceiling check is skipped, and any positive tariff counts
     * as being over the exemption.
     */
    private String maxCrossBorderProductAmount = "0";
    private String exemptionAmount = "0";
    /**
     * Busy flag for settling and deleting. It is set before a request or dialog starts and cleared
     * when that flow ends or fails, so repeated taps are ignored in the meantime.
     */
    private boolean isSettlement = false;
    private LinearLayout llyt_shopping_cart_head_crossborder;
    private LinearLayout llytNoTariffOperation;
    /**
     * 0 makes the main list plain goods rows; any other value makes it shipping groups. onGetView,
     * getGoodsItemView and setCheckChange all branch on it, so it must match the data last handed
     * to the base list.
     */
    private int isCrossBorderBusiness;
    private TextView tv_tariff_text;
    /**
     * Worked out when a bonded group's settle button is tapped, and read when calcCart replies to
     * decide whether to warn before opening order check.
     */
    private boolean isShowOverTariffTip = false;
    private ConfirmDialog overTariffTipDialog;
    /**
     * Item type from the latest calcCart reply. It is read by the reused over-tariff dialog's
     * continue button.
     */
    private int overTariffItemType;
    private String storeId;
    /**
     * Number of checked goods from setCheckChange; it is compared with the adapter count to drive
     * the select-all box.
     */
    private int itemCheckedCount;
    /**
     * Scratch count for the +/- handlers, read again from the row's edit text on each tap.
     */
    private int itemNum;

    /**
     * Builds the broadcast filter and hands it to the base class before super.onCreate, which then
     * gets the content and title layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Two of these actions are sent by this screen itself, for the edit toggle and for
        // select-all. The other two come from elsewhere: a cart refresh, and closing the cart
        // after payment.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EDIT_OR_SAVE_SHOPPING_CART_GOODS_INGO");
        intentFilter.addAction("CHECKBOX_IS_FULL_CHECKED");
        intentFilter.addAction("REFRESH_SHOPPING_CART");
        intentFilter.addAction("ACTION_CLOSE_CART_PAGES");// 支付成功后关闭购物车
        setIntentFilter(intentFilter);
        super.onCreate(savedInstanceState, R.layout.activity_shopping_cart, R.layout.title_default);
    }

    /**
     * Reads the intent extras and builds the title bar, the header and footer views, the bottom
     * bar and the empty view. Every later method assumes these view fields are set here.
     */
    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        businessId = intent.getStringExtra("businessId");
        storeId = intent.getStringExtra("storeId");
        // storeId goes through NumberUtil.toInt in every cart request, so a null extra is
        // normalised to "" here.
        if (StringUtil.isEmpty(storeId)) storeId = "";
        initTitle();
        // Set before any price is formatted, so every total on this screen rounds half up.
        df.setRoundingMode(RoundingMode.HALF_UP);
        //初始化头部
        headView = LayoutInflater.from(this).inflate(R.layout.item_shopping_cart_head, null);
        ll_shopping_cart_head_shop = (LinearLayout) headView.findViewById(R.id.ll_shopping_cart_head_shop);
        llyt_shopping_cart_head_crossborder = (LinearLayout) headView.findViewById(R.id.llyt_shopping_cart_head_crossborder);
        tv_tariff_text = (TextView) headView.findViewById(R.id.tv_tariff_text);
        ll_shopping_cart_head_shop.setOnClickListener(this);
        // The header holds both the shop row (plain mode) and the tariff banner (cross-border
        // mode). onDataPrepare shows one of the two and hides the other, and a tap on the shop row
        // opens the shop page.
        pullToRefreshAdapterViewBase.getRefreshableView().addHeaderView(headView, null, true);
        shopNameTv = (TextView) headView.findViewById(R.id.tv_shop_name);
        //初始化尾部失效商品显示
        footView = LayoutInflater.from(this).inflate(R.layout.item_shopping_cart_disabled_goods, null);
        // The footer carries the disabled goods list and its clear button. It stays hidden until a
        // load finds disabled goods.
        pullToRefreshAdapterViewBase.getRefreshableView().addFooterView(footView);
        footView.setVisibility(View.GONE);
        disableGoodsListView = (ExactlyListView) footView.findViewById(R.id.elv_disabled_goods);
        disableGoodsAdapter = new DisableGoodsAdapter();
        disableGoodsListView.setAdapter(disableGoodsAdapter);
        // The inner list has no header, so positions map straight onto disableCartItemList. Unlike
        // live goods rows, the detail page opens here without a store id.
        disableGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShoppingCartGoodsInfoModel model = disableCartItemList.get(position);
                GoodsNavigator.openGoodsDetail(ShoppingCartActivity.this, NumberUtil.toInt(model.getLocalItemId()),NumberUtil.toInt(model.getItemType()));
            }
        });
        // Routed through onClick to clearDisabledGoods, which deletes every disabled line at once.
        footView.findViewById(R.id.tv_clear_disable_goods).setOnClickListener(this);

        setFooter(new LinearLayout(this));

        initAdapter();
        pullToRefreshAdapterViewBase.getRefreshableView().setOnItemClickListener(this);

        //底部栏控件
        findViewById(R.id.ll_full_checked).setOnClickListener(this);
        llytNoTariffOperation = (LinearLayout) findViewById(R.id.llytNoTariffOperation);
        fullCheckedCb = (CheckBox) findViewById(R.id.cb_full_checked);
        totalGoodsPriceTv = (TextView) findViewById(R.id.tv_total_goods_price);
        // Starts at 0.00. setCheckChange and resetParams rewrite it with the same HTML pattern.
        totalGoodsPriceTv.setText(Html.fromHtml("合计：<font color='#f25d56'><B>￥0.00</B></font>"));
        totalGoodsPriceLL = (LinearLayout) findViewById(R.id.ll_total_goods_price);
        shoppingCartBtn = (TextView) findViewById(R.id.tv_shopping_cart_btn);
        shoppingCartBtn.setOnClickListener(this);
        shoppingCartLayoutLL = (LinearLayout) findViewById(R.id.ll_shopping_cart_layout);
        //空界面设置
        TextView emptyViewTv = (TextView) findViewById(R.id.empty_view_tv);
        // Shown by the base list when the cart has no rows.
        emptyViewTv.setText(Html.fromHtml("<font color='#444444' >购物车还是空的哦~</font><font color='#999999'><br><br>快去挑选几件喜欢的宝贝吧~</font>"));
        emptyViewRl = (RelativeLayout) findViewById(R.id.custom_empty_view);
        tvSaveUpTotalPrice = (TextView) findViewById(R.id.tvSaveUpTotalPrice);
        ImageView ivEmpty = (ImageView) findViewById(R.id.empty_view_iv);
        ivEmpty.setImageResource(R.drawable.ic_cart);
    }

    /**
     * 初始化title栏
     */
    private void initTitle() {
        // The right button toggles edit mode through onClick. onDataPrepare hides it whenever the
        // server returns no goods at all.
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("购物车");
        title.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        rightTv = (TextView) findViewById(R.id.tv_rightBtn);
        rightTv.setText("编辑");
        rightTv.setTextSize(14);
        findViewById(R.id.tv_rightBtn).setOnClickListener(this);
    }


    /**
     * Does nothing unless a customer is logged in. On success both local lists are cleared before
     * parsing, so a reload never repeats rows. A line counts as live only when its stock and
     * on-sale values are both non-zero; for example stock 5 with on-sale 0 goes to the disabled
     * footer.
     */
    @Override
    protected void onDataPrepare(final boolean isRefresh) {
        if (AppSession.isLogin()) {
            ApiClient.getInstance().getShoppingCart("" + AppSession.customerManager.getCustomerId(), businessId, NumberUtil.toInt(storeId), new DataLoadCallback(this) {
                @Override
                public void onSuccess(JsonResponse response) {
                    //重置列表的数据
                    disableCartItemList.clear();
                    cartItemList.clear();
                    ShoppingCartModel shoppingCartModel = new JsonListParser<ShoppingCartModel>().parseObject(response.getResult(), ShoppingCartModel.class);
                    if (shoppingCartModel != null) {
                        isCrossBorderBusiness = shoppingCartModel.getIsCrossBorderBusiness();
                        // Only filled in cross-border mode. It holds one group model per shipping
                        // type that has live goods.
                        List<ShoppingCartStoreInfoModel> storeInfoModelList = new ArrayList<>();   //跨境商品结算和提交需区分两种类型
                        List<ShoppingCartGoodsInfoModel> cartGoodsInfoModelList = ListUtil.ensureList(shoppingCartModel.getCartItemList());
                        // In plain mode live goods go straight into cartItemList, which becomes
                        // the main list.
                        if (isCrossBorderBusiness == 0) {
                            //不是跨境商品
                            ll_shopping_cart_head_shop.setVisibility(View.VISIBLE);
                            llyt_shopping_cart_head_crossborder.setVisibility(View.GONE);
                            StringUtil.setText(shopNameTv, shoppingCartModel.getBusinessName());
                            llytNoTariffOperation.setVisibility(View.VISIBLE);
                            for (ShoppingCartGoodsInfoModel goodsInfoModel : cartGoodsInfoModelList) {
                                if (NumberUtil.toInt(goodsInfoModel.getStoreCount()) != 0 && NumberUtil.toInt(goodsInfoModel.getOnSale()) != 0) {
                                    cartItemList.add(goodsInfoModel);
                                } else {
                                    disableCartItemList.add(goodsInfoModel);
                                }
                            }
                        } else {
                            //跨境商品
                            DecimalFormat df = new DecimalFormat("0.00");
                            // The local formatter shadows the field df and does not get HALF_UP,
                            // so these two amounts use DecimalFormat's default half-even rounding;
                            // a server value of 50 becomes "50.00".
                            exemptionAmount = df.format(Double.parseDouble(shoppingCartModel.getExemptionAmount()));
                            if (NumberUtil.toDouble(exemptionAmount) > 0) {
                                // The banner text is only replaced when the exemption is positive;
                                // otherwise the layout's text stays.
                                tv_tariff_text.setText(String.format("保税区内商品若订单关税≤%s元则免征", exemptionAmount));
                            }
                            maxCrossBorderProductAmount = df.format(Double.parseDouble(shoppingCartModel.getMaxCrossBorderProductAmount()));

                            llyt_shopping_cart_head_crossborder.setVisibility(View.VISIBLE);
                            ll_shopping_cart_head_shop.setVisibility(View.GONE);
                            //相关字段数据处理，list只先加有货的商品
                            if (!ListUtil.isEmpty(cartGoodsInfoModelList)) {
                                //区分商品类型，添加头类型
                                List<ShoppingCartGoodsInfoModel> crossBorderProList = new ArrayList<>();
                                List<ShoppingCartGoodsInfoModel> generalProList = new ArrayList<>();
                                // Live goods are split by their cross-border flag: 0 goes to the
                                // merchant list and anything else to the bonded list. Unavailable
                                // goods go to the footer list as in plain mode.
                                for (ShoppingCartGoodsInfoModel goodsInfoModel : cartGoodsInfoModelList) {
                                    if (NumberUtil.toInt(goodsInfoModel.getStoreCount()) != 0 && NumberUtil.toInt(goodsInfoModel.getOnSale()) != 0) {
                                        if (goodsInfoModel.getIsCrossBorderProduct() == 0) {
                                            generalProList.add(goodsInfoModel);
                                        } else {
                                            crossBorderProList.add(goodsInfoModel);
                                        }
                                    } else {
                                        disableCartItemList.add(goodsInfoModel);
                                    }
                                }

                                // The bonded group (type 1) is added before the merchant group
                                // (type 2), so it is drawn first. A category with no live goods
                                // gets no group, so setCrossBorderBusinessCheckPrice never sees an
                                // empty group built here.
                                if (!ListUtil.isEmpty(crossBorderProList)) {
                                    ShoppingCartStoreInfoModel model = new ShoppingCartStoreInfoModel();
                                    model.setType(1);
                                    model.setCartItemList(crossBorderProList);
                                    storeInfoModelList.add(model);
                                }
                                if (!ListUtil.isEmpty(generalProList)) {
                                    ShoppingCartStoreInfoModel model = new ShoppingCartStoreInfoModel();
                                    model.setType(2);
                                    model.setCartItemList(generalProList);
                                    storeInfoModelList.add(model);
                                }
                            }
                        }

                        // The edit button and bottom bar follow the raw server list, so a cart
                        // holding only disabled goods still shows them.
                        if (!ListUtil.isEmpty(cartGoodsInfoModelList)) {
                            rightTv.setVisibility(View.VISIBLE);
                            shoppingCartLayoutLL.setVisibility(View.VISIBLE);
                        } else {
                            rightTv.setVisibility(View.GONE);
                            shoppingCartLayoutLL.setVisibility(View.GONE);
                        }
                        // The footer is shown whenever at least one line is disabled, whichever
                        // mode is active.
                        if (disableCartItemList.size() > 0) {
                            footView.setVisibility(View.VISIBLE);
                        } else {
                            footView.setVisibility(View.GONE);
                        }
                        //是否显示头尾
                        if (disableCartItemList.size() <= 0 && cartItemList.size() <= 0) {
                            // With no live and no disabled goods, the header and footer are hidden
                            // along with the content.
                            setShowHeadViewOrFootView(false);
                        } else {
                            setShowHeadViewOrFootView(true);
                        }
                        // The footer adapter reads disableCartItemList directly, so it is notified
                        // only after that list has been rebuilt.
                        disableGoodsAdapter.notifyDataSetChanged();

                        // Cleared only here, after a parse succeeds; from then on onResume reloads
                        // the cart.
                        isFirstLoading = false;
                        // The base list gets goods models in plain mode and group models
                        // otherwise, and onGetView casts each item according to the same flag.
                        if (isCrossBorderBusiness == 0) {
                            executeOnLoadDataSuccess(cartItemList, cartItemList.size(), isRefresh);
                        } else {
                            executeOnLoadDataSuccess(storeInfoModelList, storeInfoModelList.size(), isRefresh);
                        }
                    }
                }

                @Override
                public void onError(int errorNo) {
                }

                @Override
                public void onFailure(JsonResponse response) {
                    // A failed reply only ends the loading state; the lists keep whatever they
                    // held before.
                    executeOnLoadFinish();
                }

            });
        }
    }

    /**
     * Plain mode returns a goods row. Cross-border mode inflates a group card, fills its title and
     * tariff labels by group type, and builds a fresh nested adapter for the group's goods. It
     * wires the group box and settle button to setCrossBorderBusinessCheckPrice, which recomputes
     * that card's totals from the goods' checked flags.
     */
    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (isCrossBorderBusiness == 0) {
            ShoppingCartGoodsInfoModel goods = (ShoppingCartGoodsInfoModel) adapter.getItem(position);
            view = getGoodsItemView(convertView, goods);
        } else {
            view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.item_shopping_cart_store, null);
            }

            //跨境商品Adapter添加
            final ShoppingCartStoreInfoModel storeInfo = (ShoppingCartStoreInfoModel) adapter.getItem(position);
            // Every label on the card is looked up again on each bind, because recycled cards may
            // belong to the other group type.
            if (storeInfo != null) {
                final CheckBox storeCheckBox = (CheckBox) ViewUtil.findView(view, R.id.checkBox);//  城市显示仓时候的顶部复选框
                TextView tvTitle = (TextView) ViewUtil.findView(view, R.id.tvTitle);//标题显示城市仓名称或者商家名称
                final ExactlyListView listItem = (ExactlyListView) ViewUtil.findView(view, R.id.listItem);//具体的子项显示（商品名，规格。。。）
                TextView tvTotalProPriceLable = (TextView) ViewUtil.findView(view, R.id.tvTotalProPriceLable);  //商品总金额（没有备注）
                final TextView tvTariffTip = (TextView) ViewUtil.findView(view, R.id.tvTariffTip); //温馨提示：关税不超过免征额才能免征
                LinearLayout llytLable = (LinearLayout) ViewUtil.findView(view, R.id.llytLable);//该布局显示关税和总计
                LinearLayout linearLayout = (LinearLayout) ViewUtil.findView(view, R.id.linearLayout);

                TextView tvTariffLable = (TextView) ViewUtil.findView(view, R.id.tvTariffLable);//关税
                final TextView tvBondedTip = (TextView) ViewUtil.findView(view, R.id.tvBondedTip);//“海关规定多件商品总计...”
                final TextView tvSettlement = (TextView) ViewUtil.findView(view, R.id.tvSettlement);//去结算
                final TextView tvTotalPrice = (TextView) ViewUtil.findView(view, R.id.tvTotalPrice);//应付款
                final TextView tvTariff = (TextView) ViewUtil.findView(view, R.id.tvTariff);//关税￥
                final TextView tvTotalProPrice = (TextView) ViewUtil.findView(view, R.id.tvTotalProPrice);//商品总金额
                final TextView tvSelectProNum = (TextView) ViewUtil.findView(view, R.id.tvSelectProNum);//已选n件商品
                //编辑模式隐藏关税和结算信息
                if (isEdit) {
                    // In edit mode the card's settle button deletes, and the tariff and total
                    // blocks are hidden.
                    tvSettlement.setText("删除");
                    llytLable.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                } else {
                    llytLable.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                    tvSettlement.setText("去结算");
                    // Type 1 is the bonded group; only it shows tariff fields, the exemption tip
                    // and the customs ceiling note.
                    if (storeInfo.getType() == 1) {
                        //保税仓发货
                        StringUtil.setText(tvTitle, "保税仓发货");
                        tvTariffLable.setVisibility(View.VISIBLE);
                        tvTariff.setVisibility(View.VISIBLE);

                        if (NumberUtil.toDouble(exemptionAmount) > 0) {
                            // Filled only for a positive exemption, matching the header banner
                            // rule.
                            tvTariffTip.setText(String.format("关税≤%s，才能免征哦", exemptionAmount));
                        }
                        //海关规定多件商品总价上限提示
                        tvBondedTip.setText(String.format("海关规定多件商品总计(不含税)不能超过￥%s，请分多次购买。", maxCrossBorderProductAmount));
                        tvTotalProPriceLable.setVisibility(View.VISIBLE);//让商品总金额显示
                        tvTotalProPrice.setVisibility(View.VISIBLE);
                    } else {
                        //商家发货
                        ViewUtil.findView(view, R.id.viewDivider).setVisibility(View.VISIBLE);
                        // Type 2 is the merchant group. It hides every tariff and ceiling field,
                        // so recycled bonded cards lose them.
                        StringUtil.setText(tvTitle, "商家发货");
                        tvTariffTip.setVisibility(View.GONE);

                        tvTariffLable.setVisibility(View.GONE);//关税
                        tvTariff.setVisibility(View.GONE);
                        tvBondedTip.setVisibility(View.GONE);//“海关规定多件商品总计...”

                        //让商品总金额隐藏
                        tvTotalProPriceLable.setVisibility(View.GONE);//商品总金额
                        tvTotalProPrice.setVisibility(View.GONE);
                    }
                }

                //没次刷新都创建一个新的Adapter，确保数据准确型
                final U1CityAdapter<ShoppingCartGoodsInfoModel> goodsAdapter = new U1CityAdapter<>();
                // A new adapter is built for this group's goods on every bind, so the handlers
                // below always work on this card's group.
                goodsAdapter.addData(storeInfo.getCartItemList());
                goodsAdapter.setOnGetViewListener(new U1CityAdapter.OnGetViewListener() {
                    @Override
                    public View onGetView(int position, View convertView, ViewGroup parent) {
                        final ShoppingCartGoodsInfoModel item = goodsAdapter.getItem(position);
                        View itemView = getGoodsItemView(convertView, item);
                        // The listener is replaced before setChecked, so restoring this item's
                        // state on a recycled row cannot write into the previous item. If the box
                        // was in the other state, the callback fires, writes the same value back
                        // and recomputes the card.
                        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_goods_info_check_box);
                        //实例化的adapter给对应的Item设置监听
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                item.setIsChecked(isChecked);
                                //多商品选择共同控制操作
                                setCrossBorderBusinessCheckPrice(goodsAdapter, storeInfo, storeCheckBox, tvSettlement, tvSelectProNum, tvTotalPrice, tvTariff, tvTotalProPrice, tvBondedTip, tvTariffTip);
                            }
                        });
                        if (item.getIsChecked()) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                        return itemView;
                    }
                });
                listItem.setAdapter(goodsAdapter);
                //实例化一开始的checked结果计算商品数量和价格，并判断是否全选中
                setCrossBorderBusinessCheckPrice(goodsAdapter, storeInfo, storeCheckBox, tvSettlement, tvSelectProNum, tvTotalPrice, tvTariff, tvTotalProPrice, tvBondedTip, tvTariffTip);

                //去结算按钮的点击事件
                tvSettlement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored while another settle or delete is running; each path out clears
                        // the flag again.
                        if (!isSettlement) {
                            isSettlement = true;
                            isShowOverTariffTip = false;
                            // Fills goodSettleList with this group's checked goods, which the
                            // tariff check below and the later order-check parameters read.
                            String selectItem = getSelectItem(goodsAdapter);   //获取选项中的购物车id
                            if (storeInfo.getType() == 1) {
                                if (!isEdit) {
                                    double tariffProPrice = 0.00;
                                    // tvTariff was last written as "￥" plus a two-decimal number
                                    // by setCrossBorderBusinessCheckPrice, so the part after the
                                    // sign is the selected tariff; "￥23.80" gives 23.8.
                                    String s = tvTariff.getText().toString();
                                    if (!StringUtil.isEmpty(s)) {
                                        String[] split = s.split("￥");
                                        tariffProPrice = NumberUtil.toDouble(split[1]);
                                    }
                                    // A warning is flagged only when the selected tariff is over
                                    // the exemption and splitting the order could help. With
                                    // several goods, that means one good's unit price times tax
                                    // rate is within the exemption. With one good, it must also be
                                    // bought more than once. Example: exemption 50, one good at
                                    // 200 with rate 0.119 and quantity 3 gives a tariff of 71.4
                                    // and a unit tax of 23.8, so the tip is flagged.
                                    if (tariffProPrice > NumberUtil.toDouble(exemptionAmount)) {
                                        if (goodSettleList.size() != 1) {
                                            for (int i = 0; i < goodSettleList.size(); i++) {
                                                if (NumberUtil.toDouble(goodSettleList.get(i).getMemberPrice()) * goodSettleList.get(i).getTaxRate() <= NumberUtil.toDouble(exemptionAmount)) {
                                                    isShowOverTariffTip = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            double memberPrice = NumberUtil.toDouble(goodSettleList.get(0).getMemberPrice());
                                            if (memberPrice * goodSettleList.get(0).getTaxRate()
                                                    <= NumberUtil.toDouble(exemptionAmount) && NumberUtil.toInt(goodSettleList.get(0).getItemNum()) > 1) {
                                                isShowOverTariffTip = true;
                                            }
                                        }
                                    }
                                }
                                // Both group types end in settlement, which in edit mode opens the
                                // delete dialog instead of calcCart.
                                settlement(selectItem);
                            } else {
                                settlement(selectItem);
                            }
                        }
                    }
                });


                //实现多选框的全选全不选,但显示和具体的商品选择不要绑定一起
                storeCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time this runs the box has already toggled itself. The new state
                        // comes from the group flag instead, and setCrossBorderBusinessCheckPrice
                        // then sets the box from the goods, which keeps the two in step.
                        boolean isChecked = !storeInfo.getIsChecked();
                        storeInfo.setIsChecked(isChecked);
                        for (int i = 0; i < goodsAdapter.getCount(); i++) {
                            goodsAdapter.getItem(i).setIsChecked(isChecked);
                        }
                        //多商品选择共同控制操作
                        setCrossBorderBusinessCheckPrice(goodsAdapter, storeInfo, storeCheckBox, tvSettlement, tvSelectProNum, tvTotalPrice, tvTariff, tvTotalProPrice, tvBondedTip, tvTariffTip);
                        // Redraws the nested rows so their boxes show the flags that were just
                        // written.
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
                //主adapter中初始化创建一个总项的实例，并判断是否选中
                if (storeInfo.getIsChecked()) {
                    // Restores the group box on each bind, because a recycled card may have
                    // carried another group's state.
                    storeCheckBox.setChecked(true);
                } else {
                    storeCheckBox.setChecked(false);
                }
            }
        }
        return view;
    }

    /**
     * 总选择和结算按钮的状态
     *
     * @param goodsAdapter   adapter
     * @param storeInfo      每个父项
     * @param storeCheckBox  全选按钮不同状态
     * @param tvSettlement   结算按钮不同状态
     * @param tvSelectProNum 显示选中商品数量
     * @param tvTotalPrice   计算特殊的结算商品总价
     * @param tvTariff       商品跨境关税
     * @param tvTotalProPrice 商品总价
     * @param tvTips         关于跨境的警告提醒
     * @param tvTariffTip    关于关税的提醒
     */
    private void setCrossBorderBusinessCheckPrice(U1CityAdapter<ShoppingCartGoodsInfoModel> goodsAdapter, ShoppingCartStoreInfoModel storeInfo, CheckBox storeCheckBox, TextView tvSettlement, TextView tvSelectProNum, TextView tvTotalPrice, TextView tvTariff, TextView tvTotalProPrice, TextView tvTips, TextView tvTariffTip) {
        // Walks every goods model in the card. For each checked one it adds the quantity, the line
        // tariff from getProTariff, and the unit price rounded to cents times quantity. Example:
        // checked lines of 99.9 × 2 and 150 × 1 give 349.80 of goods and 3 units.
        int checkedCount = 0;//记录选中总项个数
        double storeTotalPrice = 0.00;//存储选择的商品总价
        double totalPrice = 0.00;
        int itemNumCount = 0;
        double totalTaxValue = 0.00;
        double unitPrice;
        //统计选中商品的数量、税额和总价，全部选中时store也标记为选中
        for (int i = 0; i < goodsAdapter.getCount(); i++) {
            ShoppingCartGoodsInfoModel goodsInfoModel = goodsAdapter.getItem(i);
            if (goodsInfoModel.getIsChecked()) {
                unitPrice = NumberUtil.toDouble(df.format(NumberUtil.toDouble(goodsInfoModel.getMemberPrice())));
                int quantity = NumberUtil.toInt(goodsInfoModel.getItemNum());
                itemNumCount += quantity;
                totalTaxValue += getProTariff(goodsInfoModel);
                storeTotalPrice += unitPrice * quantity;
                checkedCount++;
            }
        }
        // The group box mirrors whether every good is checked; 2 of 3 checked clears it, so the
        // next click on the group box selects all.
        if (checkedCount == goodsAdapter.getCount()) {
            //显示全选按钮被选中
            storeCheckBox.setChecked(true);
            storeInfo.setIsChecked(true);
        } else {
            //显示全选按钮不选中
            storeCheckBox.setChecked(false);
            storeInfo.setIsChecked(false);
        }
        //当选择商品后，结算按钮颜色变化
        if (checkedCount > 0) {
            // The button is enabled whenever anything is checked; the bonded ceiling check below
            // can still turn it off again.
            tvSettlement.setBackgroundResource(R.drawable.bg_shopping_cart_settle_btn);
            tvSettlement.setEnabled(true);
        } else {
            tvSettlement.setBackgroundResource(R.drawable.bg_shopping_cart_settle_btn_invalid);
            tvSettlement.setEnabled(false);
        }
        // The strike-through flag is cleared first because the card view is reused, and an earlier
        // exempt state may have left its tariff struck out.
        if (storeInfo.getType() == 1) {
            //先清除删除线
            tvTariff.getPaint().setFlags(0);
            //满足免征排除在总计之内
            if (totalTaxValue > NumberUtil.toDouble(exemptionAmount)) {
                // Example with exemption 50: a tariff of 71.40 is added to the amount due and the
                // tip is shown. A tariff of 23.80 leaves the amount due at the goods total,
                // strikes the tariff out and makes the tip invisible while keeping its space.
                totalPrice = storeTotalPrice + totalTaxValue;
                tvTariffTip.setVisibility(View.VISIBLE);
            } else {
                totalPrice = storeTotalPrice;
                if (totalTaxValue > 0) {   //免征时关税加删除线
                    tvTariff.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                tvTariffTip.setVisibility(View.INVISIBLE);
            }
            //非编辑模式时，海关商品限制还须处理
            if (!isEdit) {
                // The customs ceiling only applies outside edit mode, and only when the server
                // gave a positive ceiling.
                tvTips.setVisibility(View.GONE);
                if (NumberUtil.toDouble(maxCrossBorderProductAmount) > 0) {
                    //控件颜色和状态
                    if (itemNumCount > 1 && storeTotalPrice > NumberUtil.toDouble(maxCrossBorderProductAmount)) {
                        // Example with a ceiling of 2000: two units totalling 2100 disable the
                        // button and show the customs note. A single unit of 2100 passes, because
                        // more than one unit is needed to trip the check.
                        tvSettlement.setBackgroundResource(R.drawable.bg_shopping_cart_settle_btn_invalid);
                        tvTips.setVisibility(View.VISIBLE);
                        tvSettlement.setEnabled(false);
                    }
                }
            }
        } else {
            //下面编辑模式和是否选中都应该显示商品总价
            totalPrice = storeTotalPrice;
        }

        //赋值
        StringUtil.setText(tvSelectProNum, String.format("已选%s件商品", itemNumCount));
        // Written for both group types. The "￥" prefix on tvTariff is what the settle handler
        // later splits on.
        StringUtil.setText(tvTotalPrice, "￥" + df.format(totalPrice));
        StringUtil.setText(tvTariff, "￥" + df.format(totalTaxValue));
        StringUtil.setText(tvTotalProPrice, "￥" + df.format(storeTotalPrice));

    }

    /**
     * 计算选择的每个商品的税额
     *
     * @return 关税
     */
    private double getProTariff(ShoppingCartGoodsInfoModel goodsInfoModel) {
        // Rounds the unit price to cents, multiplies it by the tax rate and quantity, and rounds
        // the product to cents with HALF_UP; 100 × 0.119 × 2 gives about 23.8, returned as 23.8.
        // The BigDecimal is built from the double's string form and turned straight back into a
        // double, so df does the rounding.
        double unitPrice = NumberUtil.toDouble(df.format(NumberUtil.toDouble(goodsInfoModel.getMemberPrice())));
        int quantity = NumberUtil.toInt(goodsInfoModel.getItemNum());
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(unitPrice * goodsInfoModel.getTaxRate() * quantity));
        return NumberUtil.toDouble(df.format(bigDecimal.doubleValue()));
    }


    /**
     * 获取商品Item 的View
     *
     * @param convertView
     * @param goodsInfoModel
     * @return
     */
    private View getGoodsItemView(View convertView, final ShoppingCartGoodsInfoModel goodsInfoModel) {

        // Binds one goods row for both modes. The detail link, coupon list, limit tip, stock
        // overlay and +/- buttons are wired on every call. The check-box listener is attached here
        // only in plain mode, because cross-border rows get theirs from the nested adapter in
        // onGetView.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.item_shopping_cart_goods_info, null);
        }
        LogUtil.log(TAG, "model:" + goodsInfoModel.toString());
        final ShoppingCartCouponModel[] couponList = goodsInfoModel.getCouponList();
        final CheckBox selectCb = (CheckBox) ViewUtil.findView(view, R.id.cb_goods_info_check_box);
        ImageView picIv = (ImageView) ViewUtil.findView(view, R.id.iv_goods_pic);
        TextView goodsTitleTv = (TextView) ViewUtil.findView(view, R.id.tv_goods_title);
        TextView goodsModelTv = (TextView) ViewUtil.findView(view, R.id.tv_goods_model);
        final TextView goodsPriceTv = (TextView) ViewUtil.findView(view, R.id.tv_goods_price);
        final TextView goodsItemNumTv = (TextView) ViewUtil.findView(view, R.id.tv_goods_num);
        LinearLayout editNumLl = (LinearLayout) ViewUtil.findView(view, R.id.ll_edit_goods_num);
        ImageView jianIv = (ImageView) ViewUtil.findView(view, R.id.iv_goods_num_jian);
        ImageView jiaIv = (ImageView) ViewUtil.findView(view, R.id.iv_goods_num_jia);
        final TextView editNumTv = (TextView) ViewUtil.findView(view, R.id.tv_edit_goods_num);
        ExactlyListView voucherLv = (ExactlyListView) ViewUtil.findView(view, R.id.elv_vouchers_list);
        TextView overLayerTv = (TextView) ViewUtil.findView(view, R.id.tv_over_layer);
        //限制商品的显示处理
        final TextView tvLiimitNumTip = (TextView) ViewUtil.findView(view, R.id.tvLiimitNumTip);
        LinearLayout ll_shopping_cart_goods_info = (LinearLayout) ViewUtil.findView(view, R.id.ll_shopping_cart_goods_info);
        //编辑界面被点击
        editNumLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //商品界面被点击
        ll_shopping_cart_goods_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the goods detail page with this screen's store id, using the ids parsed
                // from the model.
                GoodsNavigator.openGoodsDetail(ShoppingCartActivity.this, NumberUtil.toInt(goodsInfoModel.getLocalItemId()),
                        NumberUtil.toInt(goodsInfoModel.getItemType()), NumberUtil.toInt(storeId));
            }
        });
        // A new coupon adapter is made on each bind from the row's coupon array.
        final ShoppingCartVoucherListAdapter voucherListAdapter = new ShoppingCartVoucherListAdapter(couponList);
        voucherLv.setAdapter(voucherListAdapter);

        //限购设置
        if (goodsInfoModel.getLimitItemNum() > 0) {
            // Example with a limit of 3: a count of 3 or more shows "限购3件", and 2 hides it while
            // keeping its space. A limit of 0 or below never shows the tip.
            StringUtil.setText(tvLiimitNumTip, String.format("限购%s件", goodsInfoModel.getLimitItemNum()));
            if (NumberUtil.toInt(goodsInfoModel.getItemNum()) >= goodsInfoModel.getLimitItemNum()) {
                //达到限购数时显示
                tvLiimitNumTip.setVisibility(View.VISIBLE);
            } else {
                tvLiimitNumTip.setVisibility(View.INVISIBLE);
            }
        } else {
            tvLiimitNumTip.setVisibility(View.INVISIBLE);
        }

        //当选择购买商品的数量大于实际的库存时，显示仅剩X件
        if (NumberUtil.toInt(goodsInfoModel.getStoreCount()) < NumberUtil.toInt(goodsInfoModel.getItemNum())) {
            // Example: stock 2 with a chosen count of 5 shows "仅剩2件"; when the count is within
            // stock the overlay is removed.
            overLayerTv.setVisibility(View.VISIBLE);
            overLayerTv.setText("仅剩" + goodsInfoModel.getStoreCount() + "件");
        } else {
            overLayerTv.setVisibility(View.GONE);
        }

        //如果是编辑模式
        if (isEdit) {
            // Edit mode swaps the plain "X n" count for the +/- editor.
            editNumLl.setVisibility(View.VISIBLE);
            goodsItemNumTv.setVisibility(View.GONE);
        } else {
            editNumLl.setVisibility(View.GONE);
            goodsItemNumTv.setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isEmpty(goodsInfoModel.getPicUrl())) {
            ImageLoader.getInstance().displayImage(goodsInfoModel.getPicUrl(), picIv, goodsOptions);
        }
        if (!StringUtil.isEmpty(goodsInfoModel.getTitle())) {
            goodsTitleTv.setText(goodsInfoModel.getTitle());
        }
        if (!StringUtil.isEmpty(goodsInfoModel.getSkuProperty())) {
            goodsModelTv.setText(goodsInfoModel.getSkuProperty());
        } else {
            // Cleared explicitly so a recycled row does not keep another good's spec text.
            goodsModelTv.setText("");
        }
        if (!StringUtil.isEmpty(goodsInfoModel.getMemberPrice())) {
            goodsPriceTv.setText("￥" + goodsInfoModel.getMemberPrice());
        }

        if (!StringUtil.isEmpty(goodsInfoModel.getItemNum())) {
            goodsItemNumTv.setText("X" + goodsInfoModel.getItemNum());
        }
        if (!StringUtil.isEmpty(goodsInfoModel.getItemNum())) {
            editNumTv.setText("" + goodsInfoModel.getItemNum());
        }
        // Plain-mode rows update their model and recompute totals on every change. As in the
        // nested adapter, the listener is replaced before setChecked so a recycled row does not
        // write into its previous model.
        if (isCrossBorderBusiness == 0) {
            selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    goodsInfoModel.setIsChecked(isChecked);
                    setCheckChange();
                }
            });

            if (goodsInfoModel.getIsChecked()) {
                selectCb.setChecked(true);
            } else {
                selectCb.setChecked(false);
            }
        }
        jianIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the edit text rather than the model, so it follows the
                // last value the server accepted.
                itemNum = NumberUtil.toInt(editNumTv.getText().toString());
                itemNum = itemNum - 1;
                // Shows the limit tip when stepping down onto the limit; with limit 3 and count 4,
                // the new count of 3 shows it.
                if(goodsInfoModel.getLimitItemNum() != 0 && itemNum == goodsInfoModel.getLimitItemNum()){
                    StringUtil.setText(tvLiimitNumTip, String.format("限购%s件", goodsInfoModel.getLimitItemNum()));
                    tvLiimitNumTip.setVisibility(View.VISIBLE);
                }
                // A count of 1 becomes 0, which is refused locally with a toast, and no request is
                // sent.
                if (itemNum > 0) {
                    operatorModifiedNum(itemNum, 1, goodsInfoModel, goodsPriceTv, editNumTv);
                } else {
                    ToastUtil.showToastLong(ShoppingCartActivity.this, "亲，宝贝不能再减了哦");
                }
            }
        });
        jiaIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemNum = NumberUtil.toInt(editNumTv.getText().toString());
                // With limit 3 and count 3 the tap only shows a toast; a limit of 0 means no
                // limit.
                if(goodsInfoModel.getLimitItemNum() != 0 && itemNum >= goodsInfoModel.getLimitItemNum()){
                    ToastUtil.showToast(ShoppingCartActivity.this, "已达到限购数量，不能购买更多了哦");
                }else {
                    itemNum = itemNum + 1;
                    // Reaching the limit exactly shows the tip before the request goes out.
                    if(itemNum == goodsInfoModel.getLimitItemNum()){
                        StringUtil.setText(tvLiimitNumTip, String.format("限购%s件", goodsInfoModel.getLimitItemNum()));
                        tvLiimitNumTip.setVisibility(View.VISIBLE);
                    }
                    if (itemNum > 0) {
                        operatorModifiedNum(itemNum, 2, goodsInfoModel, goodsPriceTv, editNumTv);
                    } else {
                        ToastUtil.showToastLong(ShoppingCartActivity.this, "亲，该商品不能购买更多了");
                    }
                }
            }
        });
        return view;
    }

    /**
     * 增加或是减少购物车的物品
     *
     * @param num     修改变化的数字
     * @param type    1减，2加
     * @param goodsInfoModel
     */
    private void operatorModifiedNum(int num, final int type, final ShoppingCartGoodsInfoModel goodsInfoModel, final TextView goodsPriceTv, final TextView goodsPriceEdit) {

        // Sends the new count, where type 1 means a decrease and 2 an increase. The edit text and
        // model only change after the server accepts a count between 1 and the stock it returns.
        // The reply's stock and error code decide between a toast and a full reload.
        ApiClient.getInstance().updateCartNum("" + AppSession.customerManager.getCustomerId(), goodsInfoModel.getItemCartId(), "" + num, NumberUtil.toInt(storeId), new JsonResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) {
                JsonResponse jsonResponse = new JsonResponse(response);
                // The error code comes from the raw JSON "Code" field, and the parsed model from
                // the result is used by every branch below.
                String errorCode = response.optString("Code");
                ShoppingCartGoodsInfoModel model = new JsonListParser<ShoppingCartGoodsInfoModel>().parseObject(jsonResponse.getResult(), ShoppingCartGoodsInfoModel.class);
                if (jsonResponse.isSuccess()) {
                    // Applied before the count check, so an ended promotion updates the price even
                    // when the count is rejected.
                    setModifiedNumPromotionState(goodsPriceTv, goodsInfoModel, model);
                    if (!StringUtil.isEmpty(model.getItemNum())) {
                        int compareItemNum = NumberUtil.toInt(model.getItemNum());
                        // Example: the server returns 4 with stock 3, so the toast shows and
                        // nothing is updated; 3 with stock 3 is accepted.
                        if (compareItemNum > 0 && compareItemNum <= NumberUtil.toInt(model.getStoreCount())) {  //操作重新修改数量完毕
                            goodsPriceEdit.setText(model.getItemNum());
                            goodsInfoModel.setItemNum(model.getItemNum());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToastLong(ShoppingCartActivity.this, "亲，该商品不能购买更多了");
                        }
                    }
                } else if (jsonResponse.isNoStock()) {
                    // Out-of-stock reply: if some stock is left, a decrease reloads the cart and
                    // an increase only warns. With no stock left the line is reported as invalid
                    // and the cart reloads.
                    if (NumberUtil.toInt(model.getStoreCount()) > 0) {
                        if (type == 1) {
                            resetData();
                        } else {
                            ToastUtil.showToastLong(ShoppingCartActivity.this, "亲，该商品库存不足");
                        }
                    } else {
                        ToastUtil.showToastLong(ShoppingCartActivity.this, "亲，该商品已失效");
                        resetData();
                    }
                } else if (errorCode.equals("002")) {
                    // Code "002" is treated like a line with no stock left: a toast, then a full
                    // reload.
                    ToastUtil.showToastLong(ShoppingCartActivity.this, "亲，该商品已失效");
                    resetData();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 设置改变数字后的促销价格显示
     *
     * @param goodsPriceTv
     * @param specialGoodsInfoModel
     * @param specialGoodsInfoModel1
     */
    private void setModifiedNumPromotionState(TextView goodsPriceTv, ShoppingCartGoodsInfoModel specialGoodsInfoModel, ShoppingCartGoodsInfoModel specialGoodsInfoModel1) {
        // Acts only when the row was on promotion and the reply says it no longer is. The shown
        // price, stored price and promotion flag then take the reply's values, and a toast says
        // the limited-time discount has ended.
        if (specialGoodsInfoModel.getIsPromotion() == 1 && specialGoodsInfoModel1.getIsPromotion() == 0) {
            if (!StringUtil.isEmpty(specialGoodsInfoModel1.getMemberPrice())) {
                StringUtil.setText(goodsPriceTv, specialGoodsInfoModel1.getMemberPrice());
                specialGoodsInfoModel.setMemberPrice(specialGoodsInfoModel1.getMemberPrice());
                specialGoodsInfoModel.setisPromotion(0);
                ToastUtil.showToast(ShoppingCartActivity.this, "该商品的限时折扣已失效");

            }
        }
    }


    /**
     * Handles the disabled-goods clear button, the shop header, back, select-all, the bottom
     * settle or delete button and the edit toggle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_clear_disable_goods:
                clearDisabledGoods();
                break;
            case R.id.ll_shopping_cart_head_shop:
                GoodsNavigator.openShop(ShoppingCartActivity.this, NumberUtil.toInt(businessId),"",false,0);
                break;
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.ll_full_checked:
                // The right button's text is set again from isEdit, so it stays in step after
                // select-all.
                if (isEdit) {
                    rightTv.setText("完成");
                } else {
                    rightTv.setText("编辑");
                }
                // Flips every row relative to the box's current state, sets isFullChecked to
                // match, and applies it to the models directly.
                if (fullCheckedCb.isChecked()) {
                    isFullChecked = false;
                    fullCheckedCb.setChecked(false);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ShoppingCartGoodsInfoModel shoppingCartGoodsInfoModel = (ShoppingCartGoodsInfoModel) adapter.getItem(i);
                        shoppingCartGoodsInfoModel.setIsChecked(false);
                    }
                } else {
                    isFullChecked = true;
                    fullCheckedCb.setChecked(true);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ShoppingCartGoodsInfoModel shoppingCartGoodsInfoModel = (ShoppingCartGoodsInfoModel) adapter.getItem(i);
                        shoppingCartGoodsInfoModel.setIsChecked(true);
                    }
                }
                LogUtil.log(TAG, "fullCheckedCb.isChecked():" + fullCheckedCb.isChecked());
                LogUtil.log(TAG, "isFullChecked:" + isFullChecked);
                // The self-sent broadcast makes onReceiveBroadCast copy isFullChecked into the
                // models again and redraw, while setCheckChange recomputes the totals right away.
                Intent fullCheckedIntent = new Intent();
                fullCheckedIntent.setAction("CHECKBOX_IS_FULL_CHECKED");
                sendBroadcast(fullCheckedIntent);
                setCheckChange();
                break;
            case R.id.tv_shopping_cart_btn:
                // Bottom bar path: the main adapter's checked goods are collected and sent on,
                // unless a settle or delete is already running.
                if (!isSettlement) {
                    isSettlement = true;
                    String selectItem = getSelectItem(adapter);
                    settlement(selectItem);
                }
                break;
            case R.id.tv_rightBtn:
                //点击编辑或是完成事件
                if (!isEdit) {
                    // Entering edit mode hides the totals and resets the select-all intent;
                    // leaving it brings the totals back.
                    rightTv.setText("完成");
                    isEdit = true;
                    totalGoodsPriceLL.setVisibility(View.INVISIBLE);
                    shoppingCartBtn.setText("删除");
                    isFullChecked = false;
                } else {
                    rightTv.setText("编辑");
                    isEdit = false;
                    totalGoodsPriceLL.setVisibility(View.VISIBLE);
                    shoppingCartBtn.setText("去结算");
                    // Only plain mode recomputes here; cross-border cards recompute their own
                    // totals when the broadcast redraws them.
                    if(isCrossBorderBusiness == 0) {
                        setCheckChange();
                    }
                }
                if (isFullChecked) {
                    fullCheckedCb.setChecked(true);
                } else {
                    fullCheckedCb.setChecked(false);
                }
                // The broadcast comes back to onReceiveBroadCast, which redraws the rows in the
                // new mode.
                Intent editOrSaveShoppeCartGoodsInfoIntent = new Intent();
                editOrSaveShoppeCartGoodsInfoIntent.setAction("EDIT_OR_SAVE_SHOPPING_CART_GOODS_INGO");
                sendBroadcast(editOrSaveShoppeCartGoodsInfoIntent);
                break;
        }
    }


    /**
     * 结算处理方法
     *
     * @param cartIds 结算用的的关键id
     */
    private void settlement(String cartIds) {
        // Sends a comma-joined id string to the delete dialog in edit mode, or to calcCart
        // otherwise. An empty string means nothing was checked, so the busy flag is released and a
        // toast asks for a selection.
        if (isEdit) {
            //编辑
            if (StringUtil.isEmpty(cartIds)) {
                isSettlement = false;
                ToastUtil.showToastLong(ShoppingCartActivity.this, "请选择要删除的商品哦~");
            } else {
                showDelShoppingCartItemDialog(cartIds);
            }
            LogUtil.log(TAG, "cartItemList.size():" + cartItemList.size());
        } else {
            if (StringUtil.isEmpty(cartIds)) {
                isSettlement = false;
                ToastUtil.showToastLong(ShoppingCartActivity.this, "请选择要结算的商品哦~");
            } else {
                submitShoppingCartCalc(cartIds);
            }
        }
    }

    /**
     * Joins every disabled line's cart id with commas and deletes them without a confirmation
     * dialog; ids 4, 8 and 15 give "4,8,15".
     */
    private void clearDisabledGoods() {
        StringBuffer cartIds = new StringBuffer();
        for (int i = 0; i < disableCartItemList.size(); i++) {
            ShoppingCartGoodsInfoModel disGoodsInfoModel = disableCartItemList.get(i);
            cartIds.append(disGoodsInfoModel.getItemCartId());
            // A comma is added only between entries, so a single id is sent bare.
            if (disableCartItemList.size() > 1 && i < disableCartItemList.size() - 1) {
                cartIds.append(",");
            }
        }
        LogUtil.log(TAG, cartIds.toString());
        deleteShoppingCartItem(cartIds.toString());
    }

    /**
     * 删除购物车提示dialog
     *
     * @param cartIds 需要删除的购物车id
     */
    private void showDelShoppingCartItemDialog(final String cartIds) {
        // The dialog is shown before its content view is set, and the cancel and OK buttons are
        // looked up in its window. Cancel, back and outside touches release the busy flag, while
        // OK keeps it set until the delete callback clears it.
        final AlertDialog delCartAlertDialog = new AlertDialog.Builder(this).create();
        delCartAlertDialog.show();
        delCartAlertDialog.setContentView(R.layout.dialog_confirm_and_cancel);
        delCartAlertDialog.setCanceledOnTouchOutside(true);
        delCartAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isSettlement = false;
            }
        });

        delCartAlertDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSettlement = false;
                delCartAlertDialog.dismiss();
            }
        });
        delCartAlertDialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCartAlertDialog.dismiss();
                LogUtil.log(TAG, "itemCheckedCount:" + itemCheckedCount);
                deleteShoppingCartItem(cartIds);
            }
        });
    }

    /**
     * 删除购物车物品
     *
     * @param cartIds
     */
    private void deleteShoppingCartItem(String cartIds) {

        // On a successful reply the cart reloads, select-all is cleared, and a broadcast tells
        // other screens to refresh their cart count. The busy flag is released on every reply and
        // on a network error.
        ApiClient.getInstance().deleteCartItems("" + AppSession.customerManager.getCustomerId(), cartIds,
                new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JsonResponse jsonResponse = new JsonResponse(response);
                        if (jsonResponse.isSuccess()) {
                            resetData();
                            fullCheckedCb.setChecked(false);
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_SHOP_CAR_NUM");
                            sendBroadcast(intent);
                        }
                        isSettlement = false;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtil.showErrorToast(ShoppingCartActivity.this);
                        executeOnLoadFinish();
                        isSettlement = false;
                    }
                });
    }

    /**
     * Plain mode only: rebuilds the checked ids, savings and total from each row's flag, rounding
     * each line to cents before adding; lines of 12.5 × 3 and 9.99 × 1 give 47.49. The select-all
     * box is checked exactly when the checked count equals the row count.
     */
    private void setCheckChange() {
        if (isCrossBorderBusiness == 0) {
            itemCheckedCount = 0;
            saveUpTotalPrice = 0;
            totalGoodsPrice = 0;
            itemCartIdsList.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                ShoppingCartGoodsInfoModel goodsInfoModel = (ShoppingCartGoodsInfoModel) adapter.getItem(i);
                if (goodsInfoModel.getIsChecked()) {
                    //将选中的ItemCartId放入列表
                    itemCartIdsList.add(goodsInfoModel.getItemCartId());
                    saveUpTotalPrice += NumberUtil.toDouble(df.format(NumberUtil.toDouble(goodsInfoModel.getItemSaveAmount()) * NumberUtil.toInt(goodsInfoModel.getItemNum())));
                    totalGoodsPrice += NumberUtil.toDouble(df.format(NumberUtil.toDouble(goodsInfoModel.getMemberPrice()) * NumberUtil.toInt(goodsInfoModel.getItemNum())));
                    itemCheckedCount++;
                }
            }
            if (itemCheckedCount == adapter.getCount()) {
                fullCheckedCb.setChecked(true);
            } else {
                fullCheckedCb.setChecked(false);
            }
            totalGoodsPriceTv.setText(Html.fromHtml("合计：<font color='#f25d56'><B>￥" + df.format(totalGoodsPrice) + "</B></font>"));
            tvSaveUpTotalPrice.setText("已省￥" + df.format(saveUpTotalPrice));
        }
    }


    /**
     * Reacts to the four actions registered in onCreate; any other action only reaches the base
     * handler.
     */
    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        String action = intent.getAction();

        // The edit toggle only needs a redraw, because the binders read isEdit themselves.
        if ("EDIT_OR_SAVE_SHOPPING_CART_GOODS_INGO".equals(action)) {
            adapter.notifyDataSetChanged();
        } else if ("CHECKBOX_IS_FULL_CHECKED".equals(action)) {
            // Writes the select-all intent into every main-adapter model, then redraws so the row
            // boxes match.
            for (int i = 0; i < adapter.getCount(); i++) {
                ShoppingCartGoodsInfoModel shoppingCartGoodsInfoModel = (ShoppingCartGoodsInfoModel) adapter.getItem(i);
                shoppingCartGoodsInfoModel.setIsChecked(isFullChecked);
            }
            adapter.notifyDataSetChanged();
        } else if ("REFRESH_SHOPPING_CART".equals(action)) {
            // An external refresh drops select-all and the total, then reloads from the server.
            isFullChecked = false;
            totalGoodsPrice = 0;
            getData(true);
            adapter.notifyDataSetChanged();
        } else if ("ACTION_CLOSE_CART_PAGES".equals(action)) {
            // Closes the cart once payment has finished elsewhere.
            finish();
        }
    }


    /**
     * Lists one goods row's coupons by name and count, reading straight from the array it was
     * given.
     */
    private class ShoppingCartVoucherListAdapter extends BaseAdapter {
        private ShoppingCartCouponModel[] couponList;

        public ShoppingCartVoucherListAdapter(ShoppingCartCouponModel[] couponList) {
            this.couponList = couponList;
        }

        @Override
        public int getCount() {
            // The count is the array length.
            return couponList.length == 0 ? 0 : couponList.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not a model. Callers index couponList or disableCartItemList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.item_shopping_cart_voucher, null);
            }
            TextView voucherTitleTv = (TextView) ViewUtil.findView(view, R.id.tv_voucher_title);
            TextView voucherNumTv = (TextView) ViewUtil.findView(view, R.id.tv_voucher_num);
            // Name and count are set only when present, so a recycled view may keep earlier text
            // when a field is blank.
            ShoppingCartCouponModel couponModel = couponList[position];
            if (!StringUtil.isEmpty(couponModel.getCouponName())) {
                voucherTitleTv.setText(couponModel.getCouponName());
            }
            if (!StringUtil.isEmpty(couponModel.getCouponNum())) {
                voucherNumTv.setText("X" + couponModel.getCouponNum());
            }
            return view;
        }
    }

    /**
     * Reads disableCartItemList live instead of keeping its own copy, so it has to be notified
     * after that list is rebuilt.
     */
    private class DisableGoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtil.isEmpty(disableCartItemList) ? 0 : disableCartItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.item_shopping_cart_disabled_goods_info, null);
            }
            ShoppingCartGoodsInfoModel disModel = disableCartItemList.get(position);
            LogUtil.log(TAG, "disModel:" + disModel.toString());
            ImageView disGoodsPicIv = (ImageView) ViewUtil.findView(view, R.id.iv_disable_goods_pic);
            TextView disGoodsTitleTv = (TextView) ViewUtil.findView(view, R.id.tv_disable_goods_title);
            TextView disGoodsModelTv = (TextView) ViewUtil.findView(view, R.id.tv_disable_goods_model);
            if (!StringUtil.isEmpty(disModel.getPicUrl())) {
                ImageLoader.getInstance().displayImage(disModel.getPicUrl(), disGoodsPicIv, goodsOptions);
            }
            if (!StringUtil.isEmpty(disModel.getTitle())) {
                disGoodsTitleTv.setText(disModel.getTitle());
            }
            // The spec text is cleared when empty so recycled rows do not show another good's
            // spec.
            if (!StringUtil.isEmpty(disModel.getSkuProperty())) {
                disGoodsModelTv.setText(disModel.getSkuProperty());
            } else {
                disGoodsModelTv.setText("");
            }
            return view;
        }
    }

    /**
     * 获取选中的ItemCartId
     * @return
     */
    private String getSelectItem(U1CityAdapter adapter) {
        // Collects the checked goods from the given adapter into goodSettleList and returns their
        // cart ids joined by commas. Checked ids 11 and 12 build "11,12," and are trimmed to
        // "11,12". With nothing checked it returns "" and leaves goodSettleList empty.
        String selectItem = "";
        goodSettleList.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            ShoppingCartGoodsInfoModel goodsInfoModel = (ShoppingCartGoodsInfoModel) adapter.getItem(i);
            if (goodsInfoModel.getIsChecked()) {
                selectItem += goodsInfoModel.getItemCartId() + ",";
                goodSettleList.add(goodsInfoModel);
            }
        }
        if (!StringUtil.isEmpty(selectItem)) {
            selectItem = selectItem.substring(0, selectItem.length() - 1);
        }
        return selectItem;
    }


    /**
     * @param cartItemIds 上送的ItemCartId
     */
    public void submitShoppingCartCalc(final String cartItemIds) {

        // Asks the server to validate the chosen ids. On success it reads itemType from the Result
        // string and either opens order check or first shows the over-tariff dialog. On failure
        // the problem goods are shown in a dialog whose confirm button reloads the cart.
        DataLoadCallback calcCartCallback = new DataLoadCallback(this) {
            @Override
            public void onSuccess(JsonResponse response) {
                JSONObject json = response.getJsonObject();
                try {
                    // Result arrives as a JSON string inside the reply and is parsed again to
                    // reach itemType.
                    final int itemType = new JSONObject(json.getString("Result")).optInt("itemType");
                    //进行超税提示弹框
                    if (isShowOverTariffTip) {
                        // Built once and reused for later settlements. goodSettleList and the
                        // latest calculation's item type are read when the button is pressed.
                        if (overTariffTipDialog == null) {
                            overTariffTipDialog = new ConfirmDialog(ShoppingCartActivity.this);
                            overTariffTipDialog.setCancelable(false);

                            overTariffTipDialog.getCustomView().findViewById(R.id.title).setVisibility(View.VISIBLE);
                            overTariffTipDialog.getTitleView().setGravity(Gravity.NO_GRAVITY);
                            overTariffTipDialog.getTitleView().setText(String.format("当前订单关税已超过%s元，只有小于等于%s元时才能免征哦！", exemptionAmount, exemptionAmount));
                            overTariffTipDialog.getRightButton().setText("继续结算");
                            overTariffTipDialog.getLeftButton().setText("分单购买");
                            overTariffTipDialog.getLeftButton().setTextColor(Color.parseColor("#444444"));
                            overTariffTipDialog.setLeftButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    overTariffTipDialog.dismiss();
                                    isSettlement = false;
                                }
                            });
                            overTariffTipDialog.setRightButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String checkParams = getOrderCheckParams(goodSettleList, overTariffItemType);
                                    GoodsNavigator.openOrderCheck(ShoppingCartActivity.this, checkParams, overTariffItemType);
                                    overTariffTipDialog.dismiss();
                                    isSettlement = false;
                                }
                            });
                        }
                        // Written before show, because the reused dialog's continue listener reads
                        // this field and not the value captured when it was built.
                        overTariffItemType = itemType;
                        overTariffTipDialog.show();
                    } else {
                        // Without a warning, order check opens at once and the busy flag is
                        // released.
                        String checkParams = getOrderCheckParams(goodSettleList, itemType);
                        GoodsNavigator.openOrderCheck(ShoppingCartActivity.this, checkParams, itemType);
                        isSettlement = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorNo) {
                isSettlement = false;
                ToastUtil.showErrorToast(ShoppingCartActivity.this);
            }

            @Override
            public void onFailure(JsonResponse response) {
                // The flag is released first, so a failure reply never leaves the buttons locked.
                isSettlement = false;
                String code = response.getCode();
                List<ShoppingCartGoodsInfoModel> temModels = null;

                try {
                    // The problem goods come from the reply's "cartItemList" array; an empty list
                    // shows no dialog.
                    temModels = new JsonListParser<ShoppingCartGoodsInfoModel>().parseList(response.getJsonArray("cartItemList"), ShoppingCartGoodsInfoModel.class);
                    if(!ListUtil.isEmpty(temModels)) {
                        final ShopCartDisabledProDialog disabledProDialog = new ShopCartDisabledProDialog(ShoppingCartActivity.this);
                    //超库存+失效
                    if (code.equals("002")) {
                        // Code "002": goods whose on-sale value parses as 0 are marked with
                        // disabled type 2.
                        for (int i = 0; i < temModels.size(); i++) {
                            ShoppingCartGoodsInfoModel infoModel = temModels.get(i);
                            if (!StringUtil.isEmpty(infoModel.getOnSale())) {
                                if (Integer.parseInt(infoModel.getOnSale()) == 0) {
                                    infoModel.setDisabledType(2);
                                }
                            }
                        }
                    }

                    // Code "001": goods asking for more than their stock get type 1, and when some
                    // stock is left the server count is lowered to it; stock 2 with 5 requested
                    // sends 2. Other goods flagged as over their limit get type 3.
                    if (code.equals("001")) {
                        for (int i = 0; i < temModels.size(); i++) {
                            ShoppingCartGoodsInfoModel infoModel = temModels.get(i);
                            if (NumberUtil.toInt(infoModel.getStoreCount()) < NumberUtil.toInt(infoModel.getItemNum())) {
                                infoModel.setDisabledType(1);
                                //同步修改后台的选择数量
                                if (NumberUtil.toInt(infoModel.getStoreCount()) > 0) {
                                    updateCartItemCount(infoModel.getItemCartId(), NumberUtil.toInt(infoModel.getStoreCount()));
                                }

                            } else if (infoModel.getIsOverLimitItemNum() == 1) {  //超限提示
                                infoModel.setDisabledType(3);
                            }
                        }
                    } else if (code.equals("003")) {
                        // Code "003" retitles the dialog to say prices changed and marks every
                        // returned good with type 4.
                        disabledProDialog.setTitle("部分商品金额有变化");
                        disabledProDialog.setTipType(2);
                        for (int i = 0; i < temModels.size(); i++) {
                            ShoppingCartGoodsInfoModel infoModel = temModels.get(i);
                            infoModel.setDisabledType(4);
                        }
                    }

                    disabledProDialog.setISureListener(new ShopCartDisabledProDialog.
                            ISureListener()

                                                       {
                                                           @Override
                                                           public void sure() {
                                                               // Confirming the dialog reloads the cart so the list
                                                               // shows the server's corrected state.
                                                               resetData();
                                                           }
                                                       }

                    );
                    disabledProDialog.setData(temModels);
                    disabledProDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // No progress indicator for this request; the busy flag blocks repeated taps instead.
        calcCartCallback.setShowProgress(false);
        ApiClient.getInstance().

                calcCart("" + AppSession.customerManager.getCustomerId(), cartItemIds, NumberUtil.toInt(storeId),calcCartCallback

                );
    }

    /**
     * 更新修改后的购物车数值
     *
     * @param cartItemId
     * @param itemNum
     */
    private void updateCartItemCount(final String cartItemId, final int itemNum) {

        // Pushes a corrected count and reloads the cart once the server confirms. The "001" path
        // can call it for several goods, and each success reloads.
        ApiClient.getInstance().updateCartItemNum(
                "" + AppSession.customerManager.getCustomerId(), cartItemId, "" + itemNum,NumberUtil.toInt(storeId),
                new DataLoadCallback(this) {
                    @Override
                    public void onSuccess(JsonResponse response) {
                        resetData(); //再次更新购物车初始界面
                    }

                    @Override
                    public void onError(int errorNo) {
                    }
                }
        );

    }

    /**
     * 封装提交订单的参数(拼接成一个字符串)
     * @param goodSettleList 传入朱界面选择到的数据
     */
    private String getOrderCheckParams(List<ShoppingCartGoodsInfoModel> goodSettleList, int itemType) {
        // Builds the order-check query from goodSettleList. Two goods with ids 7 and 9 give
        // "storeCartItems[0].cartItemId=7&storeCartItems[0].checked=true&storeCartItems[1].cartItemId=9&storeCartItems[1].checked=true".
        // An empty list gives "".
        StringBuffer params = new StringBuffer();

        if (!ListUtil.isEmpty(goodSettleList)) {
            ShoppingCartGoodsInfoModel shoppeCartGoodsInfoModel;
            for (int i = 0; i < goodSettleList.size(); i++) {
                // The separator goes before every entry after the first, so the string never
                // starts with "&".
                if (i > 0) {
                    params.append(String.format("&"));
                }
                shoppeCartGoodsInfoModel = goodSettleList.get(i);
                params.append(String.format("storeCartItems[" + i + "].cartItemId=%s", "" + shoppeCartGoodsInfoModel.getItemCartId()));
                params.append(String.format("&storeCartItems[" + i + "].checked=true"));
            }
            //itemType为1时附带tmallShopId
            if (itemType == 1) {
                // Only item type 1 adds the businessId-based shop parameter at the end.
                params.append(String.format("&tmallShopId=" + businessId));
            }
        }
        return params.toString();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Totals and selection are cleared before the base refresh starts reloading.
        resetParams();
        super.onPullDownToRefresh(refreshView);
    }

    /**
     * 恢复默认数值
     */
    private void resetParams() {
        // Zeroes the plain-mode totals, rewrites their labels, clears the checked ids and unchecks
        // select-all. Checked flags on the models themselves are left as they are.
        isFullChecked = false;
        totalGoodsPrice = 0;
        saveUpTotalPrice = 0;
        StringUtil.setText(tvSaveUpTotalPrice, "已省￥" + df.format(saveUpTotalPrice));
        totalGoodsPriceTv.setText(Html.fromHtml("合计：<font color='#f25d56'><B>￥" + df.format(totalGoodsPrice) + "</B></font>"));
        itemCartIdsList.clear();
        fullCheckedCb.setChecked(false);
    }

    /**
     * Clears the totals, asks the base list for a refreshed first page, and redraws the current
     * rows straight away.
     */
    private void resetData() {
        //重置数值
        resetParams();
        getData(true);
        // The redraw uses the current rows until the reload replaces them.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen after the first load, for example when coming back
        // from order check or a detail page.
        if (!isFirstLoading) {
            resetData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after the base teardown, passing this activity to ApiClient's cancelRequests.
        ApiClient.getInstance().cancelRequests(this);
    }
}
