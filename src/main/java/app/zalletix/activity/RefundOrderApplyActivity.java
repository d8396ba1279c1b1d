/*
 * Runs the screen where a customer applies to return goods or get a refund for an order, edits
 * such an application, or completes refund details, with the mode taken from the actionType intent
 * extra. getReasonType folds the modes into two paths: goods return (0) and money refund (1).
 * initView builds the views in order, and initData loads the reason list, the refund account and
 * the goods list. Submitting checks the reason and the account form, uploads every picture in
 * bitmapList, and sends the apply request once the last upload succeeds. bitmapList holds pictures
 * keyed 0 to n-1 and is shared by PicAdapter, the image loaders, the picture taker and the delete
 * dialog.
 */
package app.zalletix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.App;
import app.zalletix.a15300.R;

import com.alibaba.fastjson.JSON;
import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.RefundAccountChecker;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.common.MainNavigator;
import com.android.laidianyi.common.RefundAccountForm;
import com.android.laidianyi.model.OrderGoodsModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;
import com.android.laidianyi.model.RefundCauseModel;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.common.picturetaker.PictureTakeDialog;
import com.u1city.module.common.picturetaker.PictureTaker;
import com.u1city.module.util.BitmapUtil;
import com.u1city.module.util.FastClickAvoider;
import com.u1city.module.util.ListUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.ViewUtil;
import com.u1city.module.widget.ExactlyGridView;
import com.u1city.module.widget.ExactlyListView;
import com.u1city.module.widget.LoadingDialog;
import com.u1city.module.widget.OnSinglePickedListener;
import com.u1city.module.widget.SinglePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退货(退款)页面
 */
public class RefundOrderApplyActivity extends RealBaseActivity implements OnClickListener {
    /**
     * Fills and reads the refund account inputs. It is created in initRefundAccountInfo during
     * initView, so the account callbacks started from initData can use it.
     */
    private RefundAccountForm refundAccountPresenter;
    /**
     * Throttles the submit button so a quick double tap cannot start two uploads and two apply
     * requests.
     */
    private final FastClickAvoider fastClickAvoider = new FastClickAvoider();
    /**
     * Starts as an empty model and is replaced by the parsed server account in
     * requestCustomerRefundAccount and refundAccountCallback; that parse can leave it null.
     */
    private RefundAccountModel refundAccountModel = new RefundAccountModel();
    /**
     * Comes from the "model_order" extra; for actionType 4 it is replaced by the first order
     * returned in getRefundInfoByMoneyId.
     */
    private OrderModel orderModel;
    private PicAdapter adapter;
    /**
     * Slot of the add button last tapped.
     */
    private int picIndex = 0;
    /**
     * Counts uploads that succeeded in the current submit; submitApplyRefund resets it, and the
     * apply request is sent when it equals bitmapList.size().
     */
    private int uploadImageCount = 0;
    private LinearLayout goodsListLl;
    private LinearLayout goodsListTitleLl;
    private TextView goodsMoneyTv;
    private TextView goodsExpandTv;
    private ExactlyListView goodsElv;
    private View titleBorderView;
    private View goodsListFooterView;
    private LoadingDialog loadingDialog;
    private SinglePickerDialog reasonPickerDialog;
    /**
     * Maps reason id to reason text; setReasonId searches it by text to find the id to send.
     */
    private SparseArray<String> causeArray = new SparseArray<>();
    /**
     * Reason texts in server order, given to the picker dialog and used to find the preselected
     * position.
     */
    private List<String> causeTexts = new ArrayList<>();
    /**
     * Read from the REFUND_APPLY_TYPE extra with -1 when absent; getReasonType treats -1 like 0,
     * as a goods return.
     */
    private int actionType;//0表示申请退货；1表示申请退款；2表示修改退货申请；3表示修改退款申请；4表示完善退款信息
    /**
     * Reason id sent with both apply requests; it keeps its previous value, 0 at first, when the
     * chosen text matches no loaded reason.
     */
    private int reasonId;
    /**
     * Goods-return id sent with applyRequestRefundGoods: "0" for a new return, the order's goods
     * id when editing (actionType 2).
     */
    private String returnGoodsId = "0";
    /**
     * Formats amounts with exactly two decimals, e.g. 95 becomes "95.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private LinearLayout picInfoLl;
    private View picInfoBorderView;
    /**
     * Snapshot of the account form taken when submit is tapped; it is validated and then sent with
     * the apply request.
     */
    private RefundAccountModel resultAccountModel;
    private TextView paymentDescriptionTv;
    private LinearLayout emptyAccountIntoLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the action that onReceiveBroadCast reacts to by reloading the refund account;
        // the filter is set before super.onCreate receives the layouts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFUND_ACCOUNT_UPDATE_SUCCESS");
        setIntentFilter(intentFilter);

        super.onCreate(savedInstanceState, R.layout.activity_refund_order_apply, R.layout.title_default);
    }

    /**
     * Shows or hides refund destinations. For an order cancelled by a payment account failure with
     * no account on file, it forces account type 0 and shows the account input block. Otherwise
     * the wallet option and notice follow the wallet flag, and the divider and "other account"
     * option appear only when both are allowed. The input block follows the bank flag and is also
     * shown when neither is allowed. Example: wallet only hides the block; neither shows it.
     */
    private void handlerRefunTypeView(boolean isHasWalletAccount, boolean isHasBankAccount) {
        if (orderModel.isOrderCancleByPayAccountFail() && RefundAccountChecker.isAccountEmpty(refundAccountModel)) {
            refundAccountModel.setAccountType(0);
            emptyAccountIntoLL.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.refund_to_wallet_account_tv).setVisibility(isHasWalletAccount ? View.VISIBLE : View.GONE);
            findViewById(R.id.refund_to_wallet_account_notice_tv).setVisibility(isHasWalletAccount ? View.VISIBLE : View.GONE);
            findViewById(R.id.wallect_account_border_view).setVisibility(isHasWalletAccount && isHasBankAccount ? View.VISIBLE : View.GONE);
            findViewById(R.id.refund_to_other_account_tv).setVisibility(isHasWalletAccount && isHasBankAccount ? View.VISIBLE : View.GONE);
            emptyAccountIntoLL.setVisibility(isHasBankAccount ? View.VISIBLE : View.GONE);
            if (!isHasWalletAccount && !isHasBankAccount) {
                emptyAccountIntoLL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        // The extras are read before anything else because every later step depends on actionType
        // and orderModel.
        actionType = intent.getIntExtra("REFUND_APPLY_TYPE", -1);
        orderModel = (OrderModel) intent.getSerializableExtra("model_order");
        loadingDialog = new LoadingDialog(this);

        // Order matters: initMainView and initPicGridView assign the views that the reason-type
        // branch below changes, and initPicGridView must create bitmapList and adapter before
        // setPicInfo runs.
        initTitle();
        initMainView();
        initPicGridView();
        initPictureTaker();
        // Goods returns show the evidence picture grid and its info row; money refunds hide them,
        // so a refund submits with no pictures unless saved ones load.
        if (getReasonType() == 0) {
            reasonDesTv.setText("退货原因：");
            refundCauseTv.setText("请选择退货原因");
            refundRemarkTv.setHint("请填写退货说明");
            refundPicGv.setVisibility(View.VISIBLE);
            picInfoLl.setVisibility(View.VISIBLE);
            picInfoBorderView.setVisibility(View.VISIBLE);
        } else if (getReasonType() == 1) {
            reasonDesTv.setText("退款原因：");
            // For an order cancelled by a payment account failure, the reason text comes from the
            // order in initPayFailedMessage, so no placeholder is written here.
            if (orderModel != null && !orderModel.isOrderCancleByPayAccountFail()) {
                refundCauseTv.setText("请选择退款原因");
            }
            refundRemarkTv.setHint("请填写退款说明");
            refundPicGv.setVisibility(View.GONE);
            picInfoLl.setVisibility(View.GONE);
            picInfoBorderView.setVisibility(View.GONE);
            paymentDescriptionTv.setText("预计退款金额：");
        }

        if (actionType == 0) {
            titleTv.setText("申请退货");
            applyTv.setText("提交申请");
            // A new return starts with goods id "0".
            returnGoodsId = "0";
        } else if (actionType == 1) {
            titleTv.setText("申请退款");
            applyTv.setText("提交申请");
        } else if (actionType == 2) {
            titleTv.setText("修改申请");
            applyTv.setText("保存修改");
            if (orderModel != null) {
                StringUtil.setTextSafely(refundRemarkTv, orderModel.getBackRemark());
                StringUtil.setTextSafely(refundCauseTv, orderModel.getBackReason());
                // Editing a return keeps the existing goods id so the server updates that return.
                returnGoodsId = orderModel.getGoodsId();
                // Loads the pictures saved with the application into the grid in the background.
                setPicInfo();
            }
        } else if (actionType == 3) {
            titleTv.setText("修改申请");
            applyTv.setText("保存修改");
            if (orderModel != null) {
                StringUtil.setTextSafely(refundRemarkTv, orderModel.getRefundRemark());
                StringUtil.setTextSafely(refundCauseTv, orderModel.getRefundReason());
                setPicInfo();
            }
        } else if (actionType == 4) {
            paymentDescriptionTv.setText("预计退款金额");
            titleTv.setText("完善退款信息");
            applyTv.setText("确认修改");
        }
        // These run after the mode branches, so for an order cancelled by a payment account
        // failure they override the remark hint and reason text set above.
        initPayFailedMessage();
        initRefundAccountInfo();
    }

    /**
     * 初始化订单商品列表
     */
    private void initReturnGoodsListView() {
        goodsListLl = (LinearLayout) findViewById(R.id.activity_refund_order_apply_ll);
        goodsListTitleLl = (LinearLayout) findViewById(R.id.activity_refund_order_apply_title_ll);
        goodsMoneyTv = (TextView) findViewById(R.id.activity_refund_order_apply_money_tv);
        goodsExpandTv = (TextView) findViewById(R.id.activity_refund_order_apply_expand_tv);
        goodsElv = (ExactlyListView) findViewById(R.id.activity_refund_order_apply_elv);
        titleBorderView = findViewById(R.id.activity_refund_order_apply_title_border_view);

        // The footer holds the order's paid amount and any coupon and sits below the goods rows.
        goodsListFooterView = LayoutInflater.from(this).inflate(R.layout.head_refund_order_apply_goods, null);
        goodsElv.addFooterView(goodsListFooterView);

        goodsListTitleLl.setOnClickListener(this);
    }

    /**
     * 设置订单商品列表数据
     */
    private void setReturnGoodsListView() {
        if (orderModel != null) {
            goodsListLl.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_refund_order_apply_payment_ll).setVisibility(View.GONE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (actionType == 0) {
                double refundMoney = RefundAccountChecker.calculateRefundMoney(orderModel, actionType);
                builder = StringUtil.highlightFrom("预计退款金额：￥" + df.format(refundMoney), "#f25d56", 7);
            } else if (actionType == 2) {
                builder = StringUtil.highlightFrom("预计退款金额：￥" + orderModel.getBackMoney(), "#f25d56", 7);
            }
            goodsMoneyTv.setText(builder);
            OrderGoodsModel[] goodsModels = orderModel.getItemList();
            // The adapter is set only when the order has items; otherwise the list shows only its
            // footer.
            if (goodsModels != null && goodsModels.length > 0) {
                goodsElv.setAdapter(new GoodsListAdapter(this, Arrays.asList(goodsModels)));
            }

            TextView footerMoneyTv = (TextView) goodsListFooterView.findViewById(R.id.head_refund_order_apply_goods_money_tv);
            SpannableStringBuilder footerBuilder;
            // Example with a coupon: "订单优惠：￥5，实付款：￥95". couponText has length 7, so 5 to 7 colours "￥5",
            // and 7 + 5 = 12 skips "，实付款：" to colour "￥95". Without a coupon, index 4 is the ￥ of
            // "实付款：￥".
            if (NumberUtil.toDouble(orderModel.getCouponValue()) > 0) {
                String footerText = "订单优惠：￥" + orderModel.getCouponValue() + "，实付款：￥"
                        + orderModel.getPayment();
                String couponText = "订单优惠：￥" + orderModel.getCouponValue();
                footerBuilder = StringUtil.highlightRange(footerText, "#f25d56", 5, couponText.length());
                StringUtil.highlightBuilderFrom(footerBuilder, "#f25d56", couponText.length() + 5);
            } else {
                footerBuilder = StringUtil.highlightFrom("实付款：￥" + orderModel.getPayment(), "#f25d56", 4);
            }
            footerMoneyTv.setText(footerBuilder);
        }
    }

    /**
     * 设置申请时的图片信息
     */
    private void setPicInfo() {
        // Each saved picture that loads is added after the pictures already there, so the keys
        // stay 0 to size-1 when a load fails or a picture was added first.
        String[] picInfos = orderModel.getPicInfoList();
        if (picInfos != null) {
            for (int i = 0; i < picInfos.length; i++) {
                // Each URL loads in the background through the shared loader, so the pictures take
                // slots in the order the loads finish, which can differ from the array order.
                ImageLoader.getInstance().loadImage(picInfos[i], new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        bitmapList.put(bitmapList.size(), loadedImage);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initMainView() {
        findViewById(R.id.ll_refund_cause).setOnClickListener(this);
        applyTv = (TextView) findViewById(R.id.tv_apply_btn);
        applyTv.setOnClickListener(this);
        refundCauseTv = (TextView) findViewById(R.id.tv_refund_cause);
        reasonDesTv = (TextView) findViewById(R.id.tv_refund_reason_description);
        refundRemarkTv = (EditText) findViewById(R.id.et_refund_remark);
        refundPaymentTv = (TextView) findViewById(R.id.tv_refund_payment);
        paymentDescriptionTv = (TextView) findViewById(R.id.activity_refund_order_apply_paymen_description_tv);
        emptyAccountIntoLL = (LinearLayout) findViewById(R.id.ll_empty_account_info);
        setPayment();
    }

    /**
     * Shows the order's payment total, or the refund money for an order cancelled by a payment
     * account failure; with no order the text is left as it is.
     */
    private void setPayment() {
        if (orderModel != null) {
            if (!orderModel.isOrderCancleByPayAccountFail()) {
                refundPaymentTv.setText("￥" + orderModel.getPayment());
            } else {
                refundPaymentTv.setText("￥" + orderModel.getRefundMoney());
            }
        }
    }

    private void initPictureTaker() {
        // Pictures are taken without cropping; the listener receives the bitmap after
        // onActivityResult passes the result on.
        pictureTaker = new PictureTaker(this, "/LDY");
        pictureTaker.setCropEnabled(false);
        pictureTaker.setOnTakePictureListener(new PictureTaker.OnTakePictureListener() {

            @Override
            public void onPictureTaked(Bitmap bitmap) {
                if (bitmap != null) {
                    // Added after the pictures already there: a saved picture may have loaded
                    // since the dialog opened.
                    bitmapList.put(bitmapList.size(), bitmap);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * The dialog is built on first use and reused afterwards, so it always works with the same
     * picture taker.
     */
    public void showPictureTakerDialog() {
        if (pictureTakeDialog == null) {
            pictureTakeDialog = new PictureTakeDialog(this, pictureTaker);
        }
        pictureTakeDialog.show();
    }

    private PictureTakeDialog pictureTakeDialog;
    private PictureTaker pictureTaker;

    private void initTitle() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        // Sets the title text size and makes the back button close the screen through onClick.
        titleTv.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
    }

    /**
     * Pictures keyed 0 to n-1. getView reads by position, submit uploads keys 0 to size-1, and the
     * delete dialog renumbers after a removal.
     */
    private SparseArray<Bitmap> bitmapList;
    /**
     * Upload URLs in the order their uploads finish; cleared at each submit and joined with commas
     * for a goods return.
     */
    private ArrayList<String> urlList;
    private ExactlyGridView refundPicGv;
    private TextView titleTv;
    private TextView applyTv;
    private TextView refundCauseTv;
    private TextView reasonDesTv;
    private EditText refundRemarkTv;
    private TextView refundPaymentTv;

    /**
     * Creates the picture store and URL list and attaches PicAdapter; the info row and divider
     * views are kept so initView can hide them for refunds.
     */
    private void initPicGridView() {
        bitmapList = new SparseArray<Bitmap>();
        urlList = new ArrayList<String>();
        refundPicGv = (ExactlyGridView) findViewById(R.id.gv_refund_pic);
        adapter = new PicAdapter();
        refundPicGv.setAdapter(adapter);
        picInfoLl = (LinearLayout) findViewById(R.id.activity_refund_order_apply_picinfo_ll);
        picInfoBorderView = findViewById(R.id.picinfo_border_view);
    }

    /**
     * The account block is shown for every mode except 4, whose visibility comes from the loaded
     * account in refundAccountCallback.
     */
    private void initRefundAccountInfo() {
        if (this.actionType != 4) {
            emptyAccountIntoLL.setVisibility(View.VISIBLE);
        }
        refundAccountPresenter = new RefundAccountForm(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The reason list is skipped for orders cancelled by a payment account failure, because
        // their reason is fixed from the order and the row is made unclickable.
        if (orderModel != null && !orderModel.isOrderCancleByPayAccountFail()) {
            getRefundCauseList();
        }
        // New applications (0, 1) work out the allowed destinations from the order; mode 4 loads
        // the refund by money id; edits (2, 3) load the saved account through getRefundMode.
        if (actionType == 0 || actionType == 1) {
            getCustomerRefundAccount();
        } else {
            if (actionType == 4) {
                getRefundInfoByMoneyId();
            } else {
                getRefundMode();
            }
        }
        // The goods list views are bound only the first time and filled each time initData runs
        // for a goods return.
        if (getReasonType() == 0) {
            if (goodsListLl == null) {
                initReturnGoodsListView();
            }
            setReturnGoodsListView();
        }
    }

    /**
     * For an order cancelled by a payment account failure, it locks the reason row and hides its
     * chevron. setClickable(false) runs after initMainView set the click listener, which had made
     * the row clickable, so the row stops responding. It is called again after mode 4 reloads the
     * order.
     */
    private void initPayFailedMessage() {
        if (orderModel != null) {
            if (orderModel.isOrderCancleByPayAccountFail()) {

                findViewById(R.id.ll_refund_cause).setClickable(false);
                refundRemarkTv.setHint("请填写备注信息");
                findViewById(R.id.ic_choose_refund).setVisibility(View.GONE);
                StringUtil.setTextSafely(refundCauseTv, orderModel.getRefundReason());
            } else {
                findViewById(R.id.ic_choose_refund).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only when logged in and the money_id extra parses above zero. On a non-empty result it
     * replaces orderModel with the first order in orderList, refreshes the failure UI and refund
     * amount, then loads the account with order type 1 and this money id. An empty list or a
     * failure leaves the screen unchanged.
     */
    public void getRefundInfoByMoneyId() {
        String moneyId = getIntent().getStringExtra("money_id");
        if (AppSession.isLogin() && !(NumberUtil.toDouble(moneyId) <= 0)) {
            String customerId = AppSession.customerManager.getCustomerId() + "";
            ApiClient.getInstance().getRefundOrderInfo(customerId, moneyId, new DataLoadCallback(this) {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(JsonResponse json) throws Exception {
                    List<OrderModel> models = new ArrayList<OrderModel>();
                    JsonListParser<OrderModel> parser = new JsonListParser<OrderModel>();
                    if (!StringUtil.isEmpty(json.getResult())) {
                        models = parser.parseList(json.getString("orderList"), OrderModel.class);
                        if (models.size() > 0) {
                            orderModel = models.get(0);
                            initPayFailedMessage();
                            refundPaymentTv.setText("￥" + orderModel.getRefundMoney());
                            getRefundAccountById(1, moneyId);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                }
            });
        }
    }

    /**
     * When only a wallet refund is allowed, no request is made: account type 2 is written into the
     * form directly. Otherwise the customer's saved account is fetched.
     */
    private void getCustomerRefundAccount() {
        if (orderModel != null) {
            boolean isHasWalletAccount = RefundAccountChecker.canRefundToWallet(orderModel);
            boolean isHasBankAccount = RefundAccountChecker.canRefundToOtherAccount(orderModel, actionType);
            handlerRefunTypeView(isHasWalletAccount, isHasBankAccount);
            if (isHasWalletAccount && !isHasBankAccount) {
                refundAccountModel.setAccountType(2);
                refundAccountPresenter.fillAccount(refundAccountModel);
                return;
            }
            requestCustomerRefundAccount();
        }
    }

    /**
     * Saved account types 2 and 5 are reset to 0. When both destinations are allowed, 0 becomes 3
     * and 1 becomes 4. Example: a saved type 5 with both allowed goes 5 to 0 to 3. If the result
     * parses to null, the form is left as it is and failures are ignored.
     */
    private void requestCustomerRefundAccount() {
        ApiClient.getInstance().getCustomerRefundAccount(
                AppSession.customerManager.getCustomerId() + "", new DataLoadCallback(RefundOrderApplyActivity.this) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(JsonResponse json) {
                        JsonListParser<RefundAccountModel> parser = new JsonListParser<RefundAccountModel>();
                        refundAccountModel = parser.parseObject(json.getResult(), RefundAccountModel.class);
                        boolean isHasWalletAccount = RefundAccountChecker.canRefundToWallet(orderModel);
                        boolean isHasBankAccount = RefundAccountChecker.canRefundToOtherAccount(orderModel, actionType);
                        if (refundAccountModel != null) {
                            if (refundAccountModel.getAccountType() == 2 || refundAccountModel.getAccountType() == 5) {
                                refundAccountModel.setAccountType(0);
                            }
                            if (isHasWalletAccount && isHasBankAccount) {
                                if (refundAccountModel.getAccountType() == 0) {
                                    refundAccountModel.setAccountType(3);
                                } else if (refundAccountModel.getAccountType() == 1) {
                                    refundAccountModel.setAccountType(4);
                                }
                            }
                            refundAccountPresenter.fillAccount(refundAccountModel);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }
                });
    }

    /**
     * Used after a successful submit: when the FROM_PAY_FAIL extra is true, it opens the order
     * list and switches to its first tab. It returns the flag so the caller skips the separate
     * list refreshes.
     */
    private boolean openOrderListIfPayFail() {
        boolean isPayFail = getIntent().getBooleanExtra("FROM_PAY_FAIL", false);
        if (isPayFail) {
            new Intent(this, MyOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(new Intent(this, MyOrderActivity.class), false);
            MainNavigator.switchOrderListTab(this, 0);
        }
        return isPayFail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refund_cause:
                showReasonPickerDialog();
                break;
            case R.id.activity_refund_order_apply_title_ll:
                // Toggles the goods list, swapping the arrow icon, label and divider to match.
                if (goodsElv.getVisibility() == View.VISIBLE) {
                    goodsElv.setVisibility(View.GONE);
                    goodsExpandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    goodsExpandTv.setText("详情");
                    titleBorderView.setVisibility(View.GONE);
                } else {
                    goodsElv.setVisibility(View.VISIBLE);
                    goodsExpandTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                    goodsExpandTv.setText("收起");
                    titleBorderView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_apply_btn:
                // The loading dialog is shown first and dismissed on every early exit. A reason
                // text still equal to either placeholder means no reason was picked; edited and
                // payment-failure orders already show a stored reason and pass.
                if (!fastClickAvoider.isFastClick()) {
                    loadingDialog.show();
                    if ("请选择退货原因".equals(refundCauseTv.getText().toString())) {
                        ToastUtil.showToast(this, "请选择退货原因");
                        loadingDialog.dismiss();
                        break;
                    }

                    if ("请选择退款原因".equals(refundCauseTv.getText().toString())) {
                        ToastUtil.showToast(this, "请选择退款原因");
                        loadingDialog.dismiss();
                        break;
                    }
                    // The form is copied before validation so the validated object is the one
                    // sent; when validation fails, only the loading dialog is dismissed.
                    resultAccountModel = refundAccountPresenter.copyAccount();
                    if (refundAccountPresenter.validateAccount(resultAccountModel)) {
                        submitApplyRefund();
                    } else {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case R.id.ibt_back:
                // The back button closes the screen with the base class's exit animation.
                this.finishAnimation();
                break;
        }
    }

    /**
     * Resets the counter and URL list so a retry after a failed upload starts clean, then starts
     * one upload per picture at the same time. The apply request is sent from the last successful
     * upload callback. Example: two pictures start two uploads, and the second success brings the
     * count to 2, which equals the size, so the apply runs. With no pictures it applies at once.
     */
    private void submitApplyRefund() {
        uploadImageCount = 0;
        urlList.clear();
        if (bitmapList.size() > 0) {
            for (int i = 0; i < bitmapList.size(); i++) {
                uploadImage(bitmapList.get(i));
            }
        } else if (bitmapList.size() == 0) {
            switchTypeAndApply();
        }
    }

    //修改退款申请或完善退款信息为2，其余为0
    private String getRefundType() {
        return actionType == 3 ||
                actionType == 4 ? "2" : "0";
    }

    /**
     * 申请退款请求
     */
    private void applyRequestRefund() {
        if (orderModel != null) {
            if (orderModel.isOrderCancleByPayAccountFail()) {
                reasonId = orderModel.getReasonId();
            } else {
                setReasonId(refundCauseTv.getText().toString());
            }
            ApiClient.getInstance().applyRefundMoney("" + AppSession.customerManager.getCustomerId(), orderModel.getTid(), reasonId + "",
                    refundRemarkTv.getText().toString().trim(), getRefundType(),
                    orderModel.getMoneyId(), resultAccountModel, new JsonResponseCallback(this) {

                        @Override
                        public void onResult(JSONObject json) {
                            LogUtil.debug(BaseActivity.TAG, "" + json.toString());
                            loadingDialog.dismiss();
                            String result = json.optString("Result");
                            final JsonResponse response = new JsonResponse(json);
                            if (response.isSuccess()) {
                                String moneyId = "";
                                if ("0".equals(getRefundType())) {
                                    try {
                                        moneyId = response.getString("moneyId");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    moneyId = orderModel.getMoneyId();
                                }
                                submitApplySuccessDialog(moneyId);
                                MainNavigator.notifyRefundSubmitted(RefundOrderApplyActivity.this, 1, moneyId);
                            } else {
                                if (!StringUtil.isEmpty(result)) {
                                    ToastUtil.showToast(App.getContext(), result);
                                } else {
                                    ToastUtil.showToastLong(App.getContext(), "操作异常，请稍候再试！");
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            ToastUtil.showToastLong(App.getContext(), "操作异常，请稍候再试！");
                            loadingDialog.dismiss();
                            LogUtil.debug("api4", volleyError.toString());
                        }
                    });
        }
    }

    /**
     * 申请退货请求
     */
    private void applyRequestRefundGoods() {
        if (orderModel != null) {
            String refundType = "0";
            if (this.actionType == 2) {
                refundType = "2";

            }
            ArrayList<HashMap<String, String>> itemList = new ArrayList<>();
            for (int i = 0; i < orderModel.getItemList().length; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("itemOrderId", orderModel.getItemList()[i].getItemOrderId());
                if (actionType == 0) {
                    map.put("itemNum", orderModel.getItemList()[i].getSeletedNum() + "");
                } else {
                    map.put("itemNum", orderModel.getItemList()[i].getReturnNum() + "");
                }
                itemList.add(map);

            }
            HashMap<String, ArrayList<HashMap<String, String>>> object = new HashMap<>();
            object.put("ItemInfo", itemList);
            String itemOrderList = JSON.toJSONString(object);
            StringBuffer picInfoBuff = new StringBuffer();
            for (int j = 0; j < urlList.size(); j++) {
                picInfoBuff.append(urlList.get(j));
                if (j != urlList.size() - 1) {
                    picInfoBuff.append(",");
                }
            }
            String picInfos = picInfoBuff.toString();
            LogUtil.debug("api4", "picInfo:" + picInfos);
            LogUtil.debug("api4", "urlList.size():" + urlList.size());

            // The reason id is looked up only now, so the last picked text is what gets sent.
            setReasonId(refundCauseTv.getText().toString());
            ApiClient.getInstance().applyRefundGoods(AppSession.customerManager.getCustomerId(), orderModel.getTid(), reasonId + "",
                    refundRemarkTv.getText().toString().trim(), itemOrderList, picInfos,
                    refundType, returnGoodsId + "", orderModel.getTmallShopId(), resultAccountModel, new JsonResponseCallback(this) {
                        @Override
                        public void onResult(JSONObject json) {
                            loadingDialog.dismiss();
                            try {
                                final JsonResponse response = new JsonResponse(json);
                                // Result is parsed as a JSON object to read goodsId. When it is
                                // empty the dialog falls back to the order's goods id, and any
                                // parse error shows the generic message.
                                JSONObject result = new JSONObject(json.getString("Result"));
                                String goodsId = result.optString("goodsId");
                                final String msg = response.getString("Msg");
                                if (response.isSuccess()) {
                                    submitApplySuccessDialog(
                                            "" + (StringUtil.isEmpty(goodsId)
                                                    ? orderModel.getGoodsId() : goodsId));
                                    MainNavigator.notifyRefundSubmitted(RefundOrderApplyActivity.this, 0, goodsId);
                                } else {
                                    if (!StringUtil.isEmpty(msg)) {
                                        ToastUtil.showToast(App.getContext(), msg);
                                    } else {
                                        ToastUtil.showToastLong(App.getContext(), "操作异常，请稍候再试！");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToastLong(App.getContext(), "操作异常，请稍候再试！");
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            ToastUtil.showToastLong(App.getContext(), "操作异常，请稍候再试！");
                            loadingDialog.dismiss();
                            LogUtil.debug("api4", "bbb" + volleyError.toString());
                        }
                    });
        }
    }

    /**
     * Modes 0 and 2 give 0 (goods return) and modes 1, 3 and 4 give 1 (money refund); any other
     * value, including -1, stays 0.
     */
    private int getReasonType() {
        int reasonType = 0;
        if (this.actionType == 0) {
            reasonType = 0;
        } else if (this.actionType == 2) {
            reasonType = 0;
        }
        if ((this.actionType == 1) || (this.actionType == 3) || (this.actionType == 4)) {
            reasonType = 1;
        }
        return reasonType;
    }

    public void getRefundCauseList() {
        // Loads silently with no progress dialog and only when logged in; the reasons arrive in
        // refundCauseCallback.
        refundCauseCallback.setShowProgress(false);
        if (AppSession.isLogin()) {
            ApiClient.getInstance().getRefundReasons(AppSession.customerManager.getCustomerId(),
                    getReasonType(), refundCauseCallback);
        }
    }

    /**
     * Fills both reason stores in server order. If two reasons share an id, causeArray keeps the
     * later text while causeTexts keeps both entries; a failure leaves them empty, so the picker
     * never opens.
     */
    private DataLoadCallback refundCauseCallback = new DataLoadCallback(this) {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(JsonResponse json) throws Exception {
            JsonListParser<RefundCauseModel> parser = new JsonListParser<RefundCauseModel>();
            List<RefundCauseModel> models = parser.parseList(json.getString("refundResonList"), RefundCauseModel.class);
            for (RefundCauseModel model : models) {
                causeArray.put(model.getReasonId(), model.getReasonRemark());
                causeTexts.add(model.getReasonRemark());
            }
        }

        @Override
        public void onFailure(int errorCode) {
        }
    };

    /**
     * Returns silently until reasons have loaded. The dialog is built once with the mode's title
     * and list, and later taps reuse it. A pick writes the text into the reason field, which
     * setReasonId later maps back to an id.
     */
    private void showReasonPickerDialog() {
        if (ListUtil.isEmpty(causeTexts)) {
            return;
        }
        if (causeArray.size() <= 0) {
            return;
        }
        String title = "";
        if (getReasonType() == 0) {
            title = "请选择退货原因";
        }
        if (getReasonType() == 1) {
            title = "请选择退款原因";
        }
        if (reasonPickerDialog == null) {
            reasonPickerDialog = new SinglePickerDialog(this);
            reasonPickerDialog.getTitleTv().setText(title);
            reasonPickerDialog.setDatas(causeTexts);
            reasonPickerDialog.setOnSinglePickedListener(new OnSinglePickedListener() {
                public void onPicked(String content) {
                    refundCauseTv.setText(content);
                }
            });
            // When editing, the saved return or refund reason is preselected if the list holds it.
            if ((actionType == 3 || actionType == 2) && orderModel != null) {
                int position = causeTexts.indexOf(actionType == 2 ? orderModel.getBackReason() : orderModel.getRefundReason());
                if (position != -1) {
                    reasonPickerDialog.getPickerView().setSelected(position);
                }
            }
        }
        reasonPickerDialog.show();
    }

    /**
     * Scans every entry, so the last id whose text equals the string wins; no match or a null
     * string leaves reasonId unchanged. Example: {3:"A", 7:"B"} with "B" sets 7.
     */
    private void setReasonId(String reasonStr) {
        if (reasonStr != null) {
            for (int i = 0; i < causeArray.size(); i++) {
                if (reasonStr.equals(causeArray.valueAt(i))) {
                    reasonId = causeArray.keyAt(i);
                }
            }
        }
    }

    /**
     * Confirms removal of the picture at this position. Example: keys 0, 1, 2 with 1 deleted leave
     * values at 0 and 2, which the rebuild renumbers to 0 and 1 so getView and the upload loop
     * find them by index.
     */
    public void showDelPicDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(RefundOrderApplyActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_refund_success);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView okTv = (TextView) dialog.getWindow().findViewById(R.id.tv_ok);
        okTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bitmapList.size() > 0) {
                    bitmapList.remove(position);
                    // 删除后重新编号，保持图片下标连续
                    SparseArray<Bitmap> remaining = new SparseArray<Bitmap>();
                    for (int i = 0; i < bitmapList.size(); i++) {
                        remaining.put(i, bitmapList.valueAt(i));
                    }
                    bitmapList = remaining;
                }
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }

        });
        TextView cancelTv = (TextView) dialog.getWindow().findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Edits (2, 3) get a short "changed" title, and other modes the "submitted, please wait"
     * message. OK notifies the listeners with the reason type and id, then either opens the order
     * list for a payment-failure entry or refreshes order tab 0 plus tab 3 for returns or tab 2
     * for refunds. Finally it closes the dialog and the screen.
     */
    public void submitApplySuccessDialog(final String refundId) {
        final AlertDialog dialog = new AlertDialog.Builder(RefundOrderApplyActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_refund_apply_success);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView titleTv = (TextView) dialog.getWindow().findViewById(R.id.tv_refund_apply_title);
        if (actionType == 3 || actionType == 2) {
            titleTv.setText("修改成功");
        } else {
            titleTv.setText("申请提交成功，商家会尽快为您处理，请耐心等待~");
        }
        TextView okTv = (TextView) dialog.getWindow().findViewById(R.id.tv_apply_ok);
        okTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int reasonType = getReasonType();
                MainNavigator.notifyRefundSubmitted(RefundOrderApplyActivity.this, reasonType, refundId);
                // An edit (2, 3, 4) may have changed the refund account, which the refund method page shows.
                if (actionType >= 2) {
                    sendBroadcast(new Intent("REFUND_ACCOUNT_UPDATE_SUCCESS").setPackage(getPackageName()));
                }
                if (!openOrderListIfPayFail()) {
                    MainNavigator.refreshOrderList(RefundOrderApplyActivity.this, 0);
                    if (reasonType == 0) {
                        MainNavigator.refreshOrderList(RefundOrderApplyActivity.this, 3);
                    } else if (reasonType == 1) {
                        MainNavigator.refreshOrderList(RefundOrderApplyActivity.this, 2);
                    }
                }
                dialog.dismiss();
                finishAnimation();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes camera or gallery results to the picture taker, which calls onPictureTaked with
        // the bitmap.
        pictureTaker.handleActivityResult(data, requestCode);

    }

    /**
     * Shows the pictures plus one add slot, up to three cells. Example: 0 pictures give 1 cell, 2
     * give 3, and 3 give 3 with no add slot. More than three pictures still show only three.
     */
    class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (bitmapList != null) {
                count = bitmapList.size();
            }
            if (count < 3) {
                count++;
            }
            if (count > 3) {
                count = 3;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Both image views are tagged with the position so the shared listeners know the slot. A
         * picture slot shows its bitmap and the delete button; the add slot shows the upload
         * image, and its delete button is INVISIBLE so it keeps its layout space.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RefundOrderApplyActivity.this).inflate(R.layout.item_refund_pic, null);
            }
            ImageView picIv = (ImageView) ViewUtil.findView(convertView, R.id.iv_evidence_pic);
            picIv.setTag(R.id.tag_position, position);
            picIv.setOnClickListener(addPicListener);
            ImageView delIv = (ImageView) ViewUtil.findView(convertView, R.id.iv_del_pic);
            delIv.setTag(R.id.tag_position, position);
            delIv.setOnClickListener(delPicListener);
            if (position < bitmapList.size()) {
                Bitmap bitmap = bitmapList.get(position);
                if (bitmap != null) {
                    picIv.setImageBitmap(bitmap);
                }
                delIv.setVisibility(View.VISIBLE);
            } else {
                picIv.setImageResource(R.drawable.img_upload);
                delIv.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    private View.OnClickListener addPicListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_position);
            // Only the add slot, whose position equals the picture count, opens the picture
            // dialog; tapping a picture does nothing. The taken picture is added at the end.
            picIndex = position.intValue();
            if (picIndex >= bitmapList.size()) {
                showPictureTakerDialog();
            }
        }

    };

    /**
     * The delete button is visible only on picture slots, so the position passed is always a
     * stored key.
     */
    private View.OnClickListener delPicListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_position);
            showDelPicDialog(position);
        }
    };

    /**
     * The file name joins the customer's mobile, the current time in milliseconds and
     * "_self_photo.jpg", and the bitmap is compressed at quality 75. On success the "all" URL is
     * appended with backslashes removed (e.g. "a\/b" becomes "a/b"). A failed upload dismisses the
     * loading dialog; the count then never reaches the size, so no apply is sent for that submit.
     */
    private void uploadImage(Bitmap bitmap) {
        AppSession.init(this);
        ApiClient.getInstance().init(this);
        String fileName = AppSession.customerManager.getMobile() + "_"
                + new Date().getTime() + "_self_photo" + ".jpg";
        ApiClient.getInstance().uploadImage(BitmapUtil.compress(bitmap, 75), fileName, new JsonResponseCallback(RefundOrderApplyActivity.this) {
            @Override
            public void onResult(JSONObject json) {
                LogUtil.debug("api4", "kkk" + json.toString());
                JsonResponse response = new JsonResponse(json);
                if (response.isSuccess()) {
                    try {
                        urlList.add(response.getString("all").replace("\\", ""));
                        uploadImageCount++;
                        if (uploadImageCount == bitmapList.size()) {
                            switchTypeAndApply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                } else {
                    ToastUtil.showToast(RefundOrderApplyActivity.this, "上传凭证失败，请重试");
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                ToastUtil.showToastLong(RefundOrderApplyActivity.this, "上传凭证失败，请重试");
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        String action = intent.getAction();
        if ("REFUND_ACCOUNT_UPDATE_SUCCESS".equals(action)) {
            if (actionType == 0 ||
                    actionType == 1) {
                getCustomerRefundAccount();
                return;
            }
            getRefundMode();
        }
    }

    /**
     * An edited return looks up the account by goods id with order type 0, and an edited refund by
     * money id with type 1; other modes load nothing.
     */
    private void getRefundMode() {
        if (orderModel != null) {
            String bisId = "";
            int orderType = -1;
            if (actionType == 2) {
                bisId = orderModel.getGoodsId();
                orderType = 0;
            } else if (actionType == 3) {
                bisId = orderModel.getMoneyId();
                orderType = 1;
            } else {
                return;
            }
            getRefundAccountById(orderType, bisId);
        }
    }

    /**
     * Uses the order's own customer id, not the session's, and sends no progress dialog.
     */
    private void getRefundAccountById(int orderType, String accountId) {
        refundAccountCallback.setShowProgress(false);
        ApiClient.getInstance().getRefundAccount(orderModel.getCustomerId(), orderType, accountId, refundAccountCallback);
    }

    /**
     * Unlike requestCustomerRefundAccount, the destinations shown here come from the loaded
     * account's own details rather than the order, and the account is written into the form
     * unchanged.
     */
    private DataLoadCallback refundAccountCallback = new DataLoadCallback(this) {
        @Override
        public void onSuccess(JsonResponse json) {
            JsonListParser<RefundAccountModel> parser = new JsonListParser<RefundAccountModel>();
            refundAccountModel = parser.parseObject(json.getResult(), RefundAccountModel.class);
            boolean isHasWalletAccount = RefundAccountChecker.hasWalletAccount(refundAccountModel);
            boolean isHasBankAccount = RefundAccountChecker.hasOtherAccount(refundAccountModel);
            handlerRefunTypeView(isHasWalletAccount, isHasBankAccount);
            refundAccountPresenter.fillAccount(refundAccountModel);
        }

        @Override
        public void onFailure(int errorCode) {
        }
    };

    /**
     * Called once uploads are done, or at once when there are no pictures; it picks the request by
     * reason type.
     */
    private void switchTypeAndApply() {
        switch (getReasonType()) {
            case 0:
                applyRequestRefundGoods();//申请退货
                break;
            case 1:
                applyRequestRefund();//申请退款
                break;
        }
    }

    /**
     * One row per order item, showing its title, quantity and refund. The quantity is the selected
     * count for a new return and the stored return count otherwise. Refund = quantity × (price −
     * average coupon discount), e.g. 2 × (50 − 2.5) = 95.00; highlighting starts at index 5, the
     * "￥" after the five-character label.
     */
    private class GoodsListAdapter extends U1CityAdapter<OrderGoodsModel> {

        public GoodsListAdapter(Context context, List<OrderGoodsModel> listData) {
            super(context, listData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_refund_order_apply_goods, null);
            }
            OrderGoodsModel model = getItem(position);
            if (model != null) {
                TextView nameTv = (TextView) ViewUtil.findView(convertView, R.id.item_refund_order_apply_goods_name_tv);
                TextView numTv = (TextView) ViewUtil.findView(convertView, R.id.item_refund_order_apply_goods_num_tv);
                TextView moneyTv = (TextView) ViewUtil.findView(convertView, R.id.item_refund_order_apply_goods_money_tv);
                StringUtil.setTextSafely(nameTv, model.getTitle());
                int returnNum = 0;
                if (actionType == 0) {
                    returnNum = model.getSeletedNum();
                } else {
                    returnNum = model.getReturnNum();
                }
                numTv.setText("数量：" + returnNum);
                moneyTv.setText(StringUtil.highlightFrom("退款金额：￥" +
                        df.format(
                                returnNum * (model.getProductPrice() - model.getAvgCouponDiscountFee())
                        ), "#f25d56", 5));
            }
            return convertView;
        }
    }
}
