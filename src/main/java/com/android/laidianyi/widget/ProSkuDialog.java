/*
 * Shows a bottom sheet where the user picks one value per product property and a quantity, then
 * passes the choice to an IProSkuOperatorListener as a string map keyed by the SELECT* and PRONNUM
 * constants. setProData joins the model's property-path entries with item info by SKU id, fills
 * price and stock, and builds one ProSkuItemView per property. Each pick calls back into
 * selectSkuListener, which sums stock over matching combinations and, once every property is
 * chosen, records the SKU id, price and id group. It then flags which remaining values still have
 * stock and broadcasts PROSKU_CHANGESKUSTATE. setBtnState reads the model, so setProData must run
 * first; validate checks that every property is picked and stores the joined names.
 */
package com.android.laidianyi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.ProDetailModel;
import com.android.laidianyi.model.ProPpathIdMapModel;
import com.android.laidianyi.model.ProSkuIdInfoModel;
import com.android.laidianyi.model.ProSkuItemInfoModel;
import com.android.laidianyi.model.ProSkuPropsModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.NumberUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.widget.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品规格弹出框
 * 
 */
public class ProSkuDialog extends BaseDialog implements View.OnClickListener,
        ProSkuItemView.ISelectSkuListener
{
    // sku：属性容器
    private LinearLayout llSkuList;

    // 选中sku规格名称
    private StringBuffer selectSkuNameGroup = new StringBuffer();
    /**
     * Result handed to the listener. Entries are written by createSkuItemList when there are no
     * properties, by getSelectProSkuIdInfoList on a full selection, by validate and by
     * getSelectValue. Nothing in this class removes entries, so a value from an earlier full
     * selection stays until it is overwritten.
     */
    private Map<String, String> selectValue;

    // 商品数量，根据实时的库存剩余数量对应，为当前活动库存数
    private TextView tvProNum, tvProStockNum;
    // 数量右侧文字提示
    private TextView tvLimitTip;
    // 商品图片
    private ImageView ivProImage;
    // 商品名称、现价、原价
    private TextView tvProName, tvCurrentPrice, tvOriginalPrice, tvActivityLabel;
    // 加入购物车、立即购买
    private Button btnAddCart, btnBugNow;

    // sku属性映射数组
    private ProPpathIdMapModel[] proPpathIdMapList;
    // sku信息数组
    private ProSkuItemInfoModel[] proSkuItemInfoList;
    // sku属性组合信息
    private List<ProSkuIdInfoModel> proSkuIdInfoList;
    //积分兑换数量
    private TextView tvExchagePointNum;
    /**
     * Used to build item views, show toasts and send the refresh broadcast.
     */
    private Context context;

    public ProSkuDialog(Activity context)
    {
        // Gravity BOTTOM pins the sheet to the lower screen edge; createSkuItemList later sets its
        // width and height.
        super(context, R.layout.dialog_pro_sku_dialog, R.style.dialog_bottom);
        getWindow().setGravity(Gravity.BOTTOM);
        this.context = context;
        init();
    }

    /**
     * Creates the view list and result map after the base init; both must exist before setProData
     * adds rows or writes selections.
     */
    @Override
    public void init()
    {
        super.init();
        proSkuItemViewList = new ArrayList<ProSkuItemView>();
        selectValue = new HashMap<String, String>();
    }

    @Override
    public void initView()
    {
        // Caches the widgets the rest of the class updates; tvProNum and tvProStockNum hold
        // quantity and stock as text, and onClick parses them back as numbers.
        llSkuList = (LinearLayout) findViewById(R.id.ll_proskuitemlist);
        tvProNum = (TextView) findViewById(R.id.tv_pronum);
        tvProStockNum = (TextView) findViewById(R.id.tv_prostocknum);
        ivProImage = (ImageView) findViewById(R.id.iv_proimage);
        tvProName = (TextView) findViewById(R.id.tv_proname);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_currentprice);
        tvOriginalPrice = (TextView) findViewById(R.id.tv_originalprice);
        btnAddCart = (Button) findViewById(R.id.btn_addcart);
        btnBugNow = (Button) findViewById(R.id.btn_bugnow);
        tvExchagePointNum = (TextView) findViewById(R.id.tv_exchagePointNum);
        tvLimitTip = (TextView) findViewById(R.id.tvLimitTip);
        tvActivityLabel = (TextView) findViewById(R.id.tvActivityLabel);
    }

    @Override
    public void setListener()
    {
        // Close, minus, plus and both action buttons all go to onClick, which dispatches on view
        // ID.
        findViewById(R.id.iv_closeproskudialog).setOnClickListener(this);
        findViewById(R.id.iv_subtractpronum).setOnClickListener(this);
        findViewById(R.id.iv_addpronum).setOnClickListener(this);
        btnAddCart.setOnClickListener(this);
        btnBugNow.setOnClickListener(this);
    }

    /********************************************* sku数据处理 ******************************************************/

    // 商品sku详情实体
    private ProDetailModel proDetailModel;

    /**
     * Does nothing for a null model. Type 0 is an ordinary product showing price, original price
     * and stock; type 1 is a points exchange showing the point cost instead.
     */
    public void setProData(ProDetailModel proDetailModel, int businessType)
    {
        if (proDetailModel != null)
        {
            this.businessType = businessType;
            this.proDetailModel = proDetailModel;

            proPpathIdMapList = proDetailModel.getPpathIdMap();
            proSkuItemInfoList = proDetailModel.getItemInfoList();
            // Must be built before any pick, since getSelectProSkuIdInfoList scans this list for
            // every stock and price lookup.
            proSkuIdInfoList = getProSkuIdInfo();

            // 加载商品图片
            ImageLoader.getInstance().displayImage(proDetailModel.getPicUrl(), ivProImage);

            // 商品名称
            StringUtil.setText(tvProName, proDetailModel.getTitle());

            switch (businessType)
            {
                // 商品
                case 0:
                    // 商品现价
                    StringUtil.setText(tvCurrentPrice, proDetailModel.getMemberPrice());
                    // 当会员价和现价不一致时显示现价
                    if (!StringUtil.isEqual(proDetailModel.getMemberPrice(), proDetailModel.getPrice()))
                    {
                        // The struck-through original price appears only when member price and
                        // price differ as strings; the level label is shown with it only if the
                        // level name is non-empty.
                        tvOriginalPrice.setVisibility(View.VISIBLE);
                        // 商品原价
                        StringUtil.setText(tvOriginalPrice, "￥" + proDetailModel.getPrice());
                        // 原价设置中划线
                        tvOriginalPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        if(!StringUtil.isEmpty(proDetailModel.getLevelName())){
                            StringUtil.setText(tvActivityLabel,proDetailModel.getLevelName());
                            tvActivityLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    // 商品库存数量
                    String proStockNumStr = String.valueOf(proDetailModel.getStoreCount());
                    StringUtil.setText(tvProStockNum, proStockNumStr);
                    // A stock of 0 also sets the quantity to 0, so minus refuses to go lower and
                    // plus stops at once because quantity already equals stock.
                    proStockNum = Integer.parseInt(proStockNumStr);
                    if (proStockNum == 0)
                    {
                        StringUtil.setText(tvProNum, "0");
                    }
                    findViewById(R.id.llyt_ProPrice).setVisibility(View.VISIBLE);
                    findViewById(R.id.llyt_ProSkuPronum).setVisibility(View.VISIBLE);

                    // Promotion items show the level label even when member price equals price,
                    // the case the block above skips.
                    if (proDetailModel.getIsPromotion() == 1)
                    {
                        if (!(StringUtil.isEmpty(proDetailModel.getLevelName()))){
                            StringUtil.setText(tvActivityLabel, proDetailModel.getLevelName());
                            tvActivityLabel.setVisibility(View.VISIBLE);
                        }
                    }

                    break;

                // 积分兑换商品
                case 1:
                    findViewById(R.id.llyt_proExchangePoint).setVisibility(View.VISIBLE);
                    StringUtil.setText(tvExchagePointNum, String.valueOf(proDetailModel.getExchangePoint()));
                    // setBtnState may later overwrite this confirm text.
                    btnBugNow.setText("确定");
                    break;
            }
            // Built last so the no-property path can read the member price and limit from the
            // model stored above.
            createSkuItemList();
        }
    }

    // 业务场景类型
    private int businessType;

    /**
     * 设置加入购物车和立即购买按钮的显示
     * 
     * @param iSkuOperatorType
     *            SKU操作场景类型
     */
    public void setBtnState(int iSkuOperatorType)
    {
        // 商品状态（0：正常，1：已下架，2 ：已售磬，3：预售结束）
        switch (proDetailModel.getProStatus())
        {
            // Only status 0 leaves the buttons usable. Operator type 0 shows both buttons, or for
            // presale a single confirm-style buy button; types 1 and 2 keep only the requested
            // button, relabelled to confirm.
            case 0:
                switch (iSkuOperatorType)
                {
                    // 详情进行购物车操作
                    case 0:
                        btnBugNow.setVisibility(View.VISIBLE);
                        if (proDetailModel.getIsPreSale() == 0)
                        {
                            btnBugNow.setText("立即购买");
                            btnAddCart.setText("加入购物车");
                            btnBugNow.setBackgroundColor(Color.parseColor("#ff5000"));
                            btnAddCart.setVisibility(View.VISIBLE);
                        } else
                        {
                            btnBugNow.setText("确定");
                            btnBugNow.setBackgroundColor(Color.parseColor("#ffa72d"));
                        }
                        break;
                    // 进行加入购物车操作
                    case 1:
                        btnAddCart.setText("确定");
                        btnBugNow.setVisibility(View.GONE);
                        btnAddCart.setVisibility(View.VISIBLE);
                        break;
                    // 进行立即购买操作
                    case 2:
                        btnBugNow.setText("确定");
                        btnBugNow.setBackgroundColor(Color.parseColor("#ffa72d"));
                        btnBugNow.setVisibility(View.VISIBLE);
                        btnAddCart.setVisibility(View.GONE);
                        break;
                }

                break;

            // Statuses 1 to 3 hide the cart button and show a disabled grey buy button whose text
            // states the reason.
            case 1:
                btnBugNow.setVisibility(View.VISIBLE);
                setBugNowUnEnable();
                btnAddCart.setVisibility(View.GONE);
                btnBugNow.setText("商品已下架");
                break;

            case 2:
                btnBugNow.setVisibility(View.VISIBLE);
                setBugNowUnEnable();
                btnAddCart.setVisibility(View.GONE);
                btnBugNow.setText("商品已售罄");
                break;

            case 3:
                btnBugNow.setVisibility(View.VISIBLE);
                setBugNowUnEnable();
                btnAddCart.setVisibility(View.GONE);
                btnBugNow.setText("预售结束");
                break;
        }
    }

    // sku视图列表
    private List<ProSkuItemView> proSkuItemViewList;

    /**
     * One row per property, in the model's order, so a row's index in proSkuItemViewList equals
     * its property index; setSkuItemState relies on this when it matches selectIndexGroup against
     * getSkuProps().
     */
    private void createSkuItemList()
    {
        ProSkuPropsModel[] proSkuProps = proDetailModel.getSkuProps();
        if(proSkuProps!= null && proSkuProps.length > 0){
            for (int i = 0; i < proSkuProps.length; i++)
            {
                ProSkuItemView proSkuItemView = new ProSkuItemView(context);
                proSkuItemView.setSkuItemData(proSkuProps[i]);
                proSkuItemView.setSelectSkuListener(this);
                proSkuItemViewList.add(proSkuItemView);
                llSkuList.addView(proSkuItemView);
            }
        }else{
            // With no properties there is nothing to pick, so the map is preset to SKU id 0, an
            // empty name group and the member price, and the product-level limit applies.
            selectValue.put(ProSkuDialog.SELECTSKUNAMEGROUP, "");
            selectValue.put(ProSkuDialog.SELECTSKUID, "0");
            selectValue.put(ProSkuDialog.SELECTSKUPRICE,
                    proDetailModel.getMemberPrice());
            setLimitTip(proDetailModel.getLimitQuantity());
        }

        // 动态设置sku面板高度
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full screen width; the height fraction below grows with the property count.
        params.width = display.getWidth();

        // 没有sku属性时按0个处理
        int skuPropsCount = proSkuProps == null ? 0 : proSkuProps.length;
        // On a 1920-pixel-tall display: two or more properties give 1440, exactly one gives 1280,
        // none gives 960.
        if (skuPropsCount > 1)
        {
            params.height = display.getHeight() * 3 / 4;
        } else if (skuPropsCount == 1)
        {
            params.height = display.getHeight() * 2 / 3;
        } else if (skuPropsCount == 0)
        {
            params.height = display.getHeight() / 2;
        }
        getWindow().setAttributes(params);
    }

    private void setLimitTip(int limitNum)
    {
        // A limit of 0 or less hides the tip. The stored value drives the plus-button checks in
        // onClick, where 0 means only stock caps the quantity.
        if (limitNum > 0)
        {
            tvLimitTip.setVisibility(View.VISIBLE);
            StringUtil.setText(tvLimitTip, String.format("(商品限购%s件)", limitNum));
        } else
        {
            tvLimitTip.setVisibility(View.GONE);
        }
        this.limitNum = limitNum;
    }

    public void unRegisterBroadCast()
    {
        // Delegates to every row so each drops its own broadcast registration.
        if (proSkuItemViewList.size() > 0)
        {
            for (int i = 0; i < proSkuItemViewList.size(); i++)
            {
                proSkuItemViewList.get(i).unRegisterBroadCast();
            }
        }
    }

    public void removeAllProSkuView()
    {
        // Rows are unregistered before the list is cleared, because afterwards this class holds no
        // reference to them.
        llSkuList.removeAllViews();
        unRegisterBroadCast();
        proSkuItemViewList.clear();
    }

    /**
     * 刷新商品SKU状态，发送广播：PROSKU_CHANGESKUSTATE
     */
    private void refreshProSkuState()
    {
        // The action carries no extras, so receivers get only the signal to refresh.
        Intent intent = new Intent("PROSKU_CHANGESKUSTATE");
        context.sendBroadcast(intent);
    }

    /**
     * Map keys: name group, SKU id, price, property id group, and PRONNUM for the quantity text.
     */
    public static final String SELECTSKUNAMEGROUP = "SELECTSKUNAMEGROUP";

    public static final String SELECTSKUID = "SELECTSKUID";

    public static final String SELECTSKUPRICE = "SELECTSKUPRICE";

    public static final String SELECTSKUIDGROUP = "SELECTSKUIDGROUP";

    public static final String PRONNUM = "PRONNUM";

    private Map<String, String> getSelectValue()
    {
        // Appends the name group of each row that has a pick to the shared buffer and drops the
        // trailing separator. The buffer is not put into the map here; the SELECTSKUNAMEGROUP
        // entry is the one validate or createSkuItemList wrote.
        for (int i = 0; i < proSkuItemViewList.size(); i++)
        {
            if (!StringUtil.isEmpty(proSkuItemViewList.get(i).getSelectSkuItemIdGroup()))
            {
                selectSkuNameGroup.append(proSkuItemViewList.get(i).getSelectSkuItemNameGroup()
                        + ";");
            }
        }
        // 去掉最后的分隔符“;”
        if (selectSkuNameGroup.length() > 0)
        {
            selectSkuNameGroup.deleteCharAt(selectSkuNameGroup.length() - 1);
        }
        // Quantity is taken from the label text, so the listener sees exactly what is displayed.
        selectValue.put(ProSkuDialog.PRONNUM, tvProNum.getText().toString());
        return selectValue;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 关闭sku面板
            case R.id.iv_closeproskudialog:
                dismiss();
                break;
            // 增加商品数量
            case R.id.iv_addpronum:
                // Quantity is read back from the label, so its text must stay an integer or
                // parseInt throws.
                proNum = Integer.parseInt(String.valueOf(tvProNum.getText()));

                // sku限额
                if (limitNum != 0)
                {
                    // 当前选择数量小于限购数量时，按剩余库存判断
                    if (limitNum > proNum)
                    {
                        // While below the limit, the stock label caps the count. Example: limit 3,
                        // stock 2, quantity 2 shows the stock toast; with stock 5, quantity 2
                        // rises to 3, and the next click goes to the limit branch.
                        if (proNum == NumberUtil.toInt(tvProStockNum.getText().toString()))
                        {
                            ToastUtil.showToast(context, "不能再增加了哦");
                            break;
                        }
                    } else
                    {
                        // 否则按限购数量判断
                        if (limitNum == NumberUtil.toInt(tvProNum.getText().toString()))
                        {
                            // Reached when quantity is at or above the limit; the toast fires only
                            // when quantity equals the limit, e.g. limit 3 and quantity 3.
                            ToastUtil.showToast(context, "亲,该商品限购" + limitNum + "件哦");
                            break;
                        }
                    }
                }
                // 无限额
                else
                {
                    // 按剩余库存判断
                    if (limitNum == 0 && proNum == NumberUtil.toInt(tvProStockNum.getText().toString()))
                    {
                        // No limit set, so the stock label is the only cap.
                        ToastUtil.showToast(context, "不能再增加了哦");
                        break;
                    }
                }

                proNum++;
                StringUtil.setText(tvProNum, String.valueOf(proNum));
                break;
            // 减少商品数量
            case R.id.iv_subtractpronum:
                proNum = Integer.parseInt(String.valueOf(tvProNum.getText()));
                // The floor is 1, or 0 when setProData found no stock.
                if (proNum == 1 || proNum == 0)
                {
                    ToastUtil.showToast(context, "不能再减少了哦");
                    break;
                }
                proNum--;
                StringUtil.setText(tvProNum, String.valueOf(proNum));
                break;
            // 加入购物车
            case R.id.btn_addcart:
                if (iProSkuOperatorListener != null)
                {
                    // getSelectValue returns the field itself, not a copy, so later picks change
                    // the map the listener holds.
                    iProSkuOperatorListener.addCart(getSelectValue());
                }
                break;
            // 立即购买
            case R.id.btn_bugnow:
                if (iProSkuOperatorListener != null)
                {
                    iProSkuOperatorListener.buyNow(getSelectValue());
                }
                break;
        }
    }

    /********************************************* sku跳转监听 ******************************************************/
    private IProSkuOperatorListener iProSkuOperatorListener;

    public void setIProSkuOperatorListener(IProSkuOperatorListener iProSkuOperatorListener)
    {
        this.iProSkuOperatorListener = iProSkuOperatorListener;
    }

    /**
     * Callbacks for the two action buttons; both receive the same selection map.
     */
    public interface IProSkuOperatorListener
    {
        void addCart(Map<String, String> selectValue);

        void buyNow(Map<String, String> selectValue);
    }

    /********************************************* sku数量变化监听 ******************************************************/

    // 当前选择的商品数量
    private int proNum;
    // 统计同商品库存
    private int proStockNum;
    // 统计同商品限额
    private int limitNum = 0;

    /**
     * Each property row calls this after a pick; position is passed to setSkuState unchanged.
     */
    @Override
    public void selectSkuListener(int position)
    {
        setSkuState(position);
    }

    private void setSkuState(int position)
    {
        // Reset because getSelectProSkuIdInfoList adds to proStockNum rather than assigning it.
        proStockNum = 0;
        List<String> selectSkuItemIdGroup = new ArrayList<String>();
        List<Integer> selectIndexGroup = new ArrayList<Integer>();
        for (int i = 0; i < proSkuItemViewList.size(); i++)
        {
            if (!StringUtil.isEmpty(proSkuItemViewList.get(i).getSelectSkuItemIdGroup()))
            {
                selectSkuItemIdGroup.add(proSkuItemViewList.get(i).getSelectSkuItemIdGroup());
                selectIndexGroup.add(i);
            }
        }
        // Counts the rows that have a pick; it is a count, not an index.
        int selectIndex = selectSkuItemIdGroup.size();
        List<ProSkuIdInfoModel> proSkuIdInfoList = getSelectProSkuIdInfoList(selectSkuItemIdGroup);

        // 设置商品数量
        StringUtil.setText(tvProStockNum, String.valueOf(proStockNum));
        // Every pick resets the quantity to 1 and shows the stock summed over combinations
        // matching all current picks; with no picks that is the total of every combination.
        StringUtil.setText(tvProNum, "1");

        // 重置所有sku状态
        if (selectIndex == proSkuItemViewList.size() || position == 1)
        {
            // When position is 1 and exactly one row is unpicked, flags are left as they are and
            // only the broadcast goes out, unless that leaves a single pick. Example: three rows
            // with two picked returns here; two rows with one picked falls through to the full
            // recompute.
            if (position == 1 && selectIndex == proSkuItemViewList.size() - 1)
            {
                if (selectIndex != 1)
                {
                    // 刷新购物车面板sku状态
                    refreshProSkuState();
                    return;
                }
            }

            // Full recompute: each row i is matched against the picks of the other rows only, so
            // row i's own values stay selectable if they combine in stock with those picks. Row i
            // is left out of selectIndexGroup, so its flags get rewritten. The stock label was set
            // before this loop; the sums the loop adds change only the proStockNum field.
            for (int i = 0; i < proSkuItemViewList.size(); i++)
            {
                selectIndexGroup.clear();
                selectSkuItemIdGroup.clear();
                for (int j = 0; j < proSkuItemViewList.size(); j++)
                {
                    if (j != i && !StringUtil.isEmpty(proSkuItemViewList.get(j).getSelectSkuItemIdGroup()))
                    {
                        selectSkuItemIdGroup.add(proSkuItemViewList.get(j).getSelectSkuItemIdGroup());
                        selectIndexGroup.add(j);
                    }
                }
                setSkuItemState(selectIndexGroup, getSelectProSkuIdInfoList(selectSkuItemIdGroup));
            }

            // 刷新购物车面板sku状态
            refreshProSkuState();
        }
        // 选中部分sku
        else
        {
            // Partial pick: unpicked rows are flagged against combinations matching every current
            // pick, while picked rows keep their flags.
            setSkuItemState(selectIndexGroup, proSkuIdInfoList);
            // 刷新购物车面板sku状态
            refreshProSkuState();
        }
    }

    /**
     * 设置sku状态
     */
    private void setSkuItemState(List<Integer> selectIndexGroup,
            List<ProSkuIdInfoModel> proSkuIdInfoList)
    {
        // For each property not in selectIndexGroup, a value's store count becomes 1 if any listed
        // combination containing its ID has quantity above 0, otherwise 0. Matching is a substring
        // test on the combination's property-group string. Example: one combination holding value
        // S with quantity 0 and one holding M with quantity 4 give S a count of 0 and M a count of
        // 1.
        for (int i = 0; i < proDetailModel.getSkuProps().length; i++)
        {
            if (!selectIndexGroup.contains(i))
            {
                ProSkuPropsModel.Value[] value = proDetailModel.getSkuProps()[i].getValues();
                for (int j = 0; j < value.length; j++)
                {
                    boolean isEnable = true;
                    for (int m = 0; m < proSkuIdInfoList.size(); m++)
                    {
                        if (proSkuIdInfoList.get(m).getProPpathIdMap().getSkuPropsGroup()
                                .contains(value[j].getValueId()))
                        {
                            // 当此商品库存<=0时，sku不可选
                            if (proSkuIdInfoList.get(m).getProSkuItemInfo().getQuantity() > 0)
                            {
                                isEnable = false;
                                break;
                            }
                        }
                    }
                    value[j].setStoreCount(isEnable ? 0 : 1);
                }
            }
        }
    }

    // 选中sku的库存数量
    private List<ProSkuIdInfoModel> getSelectProSkuIdInfoList(List<String> selectSkuItemIdGroup)
    {
        // Keeps each combination whose property-group string contains every picked id group and
        // adds its quantity to proStockNum; an empty pick list keeps all combinations.
        List<ProSkuIdInfoModel> list = new ArrayList<ProSkuIdInfoModel>();
        for (int i = 0; i < proSkuIdInfoList.size(); i++)
        {
            boolean isAdd = true;
            for (int j = 0; j < selectSkuItemIdGroup.size(); j++)
            {
                if (!proSkuIdInfoList.get(i).getProPpathIdMap().getSkuPropsGroup()
                        .contains(selectSkuItemIdGroup.get(j)))
                {
                    isAdd = false;
                    break;
                }
            }

            if (isAdd)
            {
                proStockNum += proSkuIdInfoList.get(i).getProSkuItemInfo().getQuantity();
                list.add(proSkuIdInfoList.get(i));

                // 所有类别sku都已选中
                if (selectSkuItemIdGroup.size() == proDetailModel.getSkuProps().length)
                {
                    // Only when the picks cover every property: the first matching combination
                    // fixes the SKU id, price and id group, and the break below stops the scan, so
                    // later matches are neither listed nor counted.
                    selectValue.put(ProSkuDialog.SELECTSKUID,
                            proSkuIdInfoList.get(i).getSkuId());
                    selectValue.put(ProSkuDialog.SELECTSKUPRICE, String.valueOf(proSkuIdInfoList.get(i)
                            .getProSkuItemInfo().getMemberPrice()));
                    selectValue.put(ProSkuDialog.SELECTSKUIDGROUP, proSkuIdInfoList.get(i)
                            .getProPpathIdMap().getSkuPropsGroup());
                    // 设置价格
                    if (businessType == 0)
                    {
                        // Ordinary products also take this SKU's price, limit, original price and
                        // level label; points items keep their point display.
                        StringUtil.setText(tvCurrentPrice, proSkuIdInfoList.get(i).getProSkuItemInfo()
                                .getMemberPrice());

                        //商品限购

                        setLimitTip(proSkuIdInfoList.get(i).getProSkuItemInfo().getLimitQuantity());

                        String levelName = proSkuIdInfoList.get(i).getProSkuItemInfo().getLevelName();
                        // Mirrors the rule in setProData, except that here an empty level name
                        // hides the label and equal prices hide the original price.
                        if (!StringUtil.isEqual(
                                proSkuIdInfoList.get(i).getProSkuItemInfo().getMemberPrice(),
                                proSkuIdInfoList.get(i).getProSkuItemInfo().getPrice()))
                        {
                            tvOriginalPrice.setVisibility(View.VISIBLE);
                            StringUtil.setText(
                                    tvOriginalPrice,
                                    "￥"
                                            + proSkuIdInfoList.get(i).getProSkuItemInfo()
                                                    .getPrice());

                            if(!StringUtil.isEmpty(levelName)){
                                StringUtil.setText(tvActivityLabel,levelName);
                                tvActivityLabel.setVisibility(View.VISIBLE);
                            }else{
                                tvActivityLabel.setVisibility(View.GONE);
                            }
                        }else{
                            tvOriginalPrice.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }
        return list;
    }

    // 生成sku属性组合信息
    private List<ProSkuIdInfoModel> getProSkuIdInfo()
    {
        // Pairs each property-path entry with the first item info that has the same SKU id.
        // Entries with no matching info are dropped, and the work grows as path entries times info
        // entries.
        List<ProSkuIdInfoModel> proSkuIdInfo = new ArrayList<ProSkuIdInfoModel>();
        for (int i = 0; i < proPpathIdMapList.length; i++)
        {
            for (int j = 0; j < proSkuItemInfoList.length; j++)
            {
                if (StringUtil.isEqual(proPpathIdMapList[i].getSkuId(),
                        proSkuItemInfoList[j].getSkuId()))
                {
                    ProSkuIdInfoModel proSkuIdInfoModel = new ProSkuIdInfoModel();
                    proSkuIdInfoModel.setSkuId(proPpathIdMapList[i].getSkuId());
                    proSkuIdInfoModel.setProSkuItemInfo(proSkuItemInfoList[j]);
                    proSkuIdInfoModel.setProPpathIdMap(proPpathIdMapList[i]);
                    proSkuIdInfo.add(proSkuIdInfoModel);
                    break;
                }
            }
        }
        return proSkuIdInfo;
    }

    /**
     * 控件状态设置，库存不足时，立即购买按钮变灰不可点击
     */
    private void setBugNowUnEnable()
    {
        // Grey background plus setEnabled(false) so the buy button no longer reacts to clicks.
        btnBugNow.setBackgroundColor(Color.parseColor("#999999"));
        btnBugNow.setEnabled(false);
    }

    /*
     * sku选择校验
     */
    public boolean validate()
    {
        // 规格验证，有sku属性的话验证是否全选
        selectSkuNameGroup.setLength(0);
        // Rows are checked in order, and the first one without a pick shows a toast naming its
        // category and fails. With no rows the check passes at once, leaving the name-group entry
        // that createSkuItemList set.
        if (proSkuItemViewList != null && proSkuItemViewList.size() > 0)
        {
            boolean pass = true;
            for (int i = 0; i < proSkuItemViewList.size(); i++)
            {
                if (StringUtil.isEmpty(proSkuItemViewList.get(i).getSelectSkuItemNameGroup()))
                {
                    ToastUtil.showToastLong(context,
                            "请选择" + proSkuItemViewList.get(i).getSkuItemCategoryName());
                    pass = false;
                    break;
                } else{
                    selectSkuNameGroup.append(proSkuItemViewList.get(i)
                            .getSelectSkuItemNameGroup()
                            + ";");
                }
            }
            
            // The trailing ';' is removed and the joined names are stored only on success; a
            // failed check leaves the buffer partly filled until the next call resets it.
            if(pass && selectSkuNameGroup.length() > 0){
                selectSkuNameGroup.deleteCharAt(selectSkuNameGroup.length() - 1);
                selectValue.put(SELECTSKUNAMEGROUP, selectSkuNameGroup.toString());
            }
            return pass;
        } else{
            return true;
        }
    }
}
