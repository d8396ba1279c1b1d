/*
 * Lists orders as groups of rows through MultiViewTypeAdapter: a header with shop name and status,
 * one center row per element of the order's item array, and a footer with the amount and an action
 * button. Every row is tagged with its group position and opens OrderDetailActivity on tap,
 * passing the order and dataType. The footer button's appearance and its tap action come from
 * matching checks in setAction and actionListener: logistics for shipped orders, payment for
 * status 1. Orders flagged by getIsTabaoOrder or in statuses 4, 7, 8 or 9 get only a label.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalletix.a15300.R;
import app.zalletix.activity.LogisticsDetailActivity;
import app.zalletix.activity.OrderDetailActivity;
import app.zalletix.activity.PayActivity;

import com.android.laidianyi.util.OrderStatusHelper;
import com.android.laidianyi.model.OrderGoodsModel;
import com.android.laidianyi.model.OrderModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseActivity;
import com.u1city.module.util.DisplayUtil;
import com.u1city.module.util.ImageOptionsUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class OrderAdapter extends MultiViewTypeAdapter<OrderModel> {


    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Stays -1 until setDataType is called. It is passed to OrderStatusHelper and to the detail
     * screen as EXTRA_DATA_TYPE, and value 5 suppresses the status label in setAction.
     */
    private int dataType = -1;
    private DisplayImageOptions imageOptions = ImageOptionsUtil
            .getOptions(R.drawable.list_loading_goods2);

    private View.OnClickListener orderItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_position);
            // Taps whose tagged position lies outside 0 to getCount() - 1 are ignored.
            if (position >= 0 && position <= getCount() - 1) {
                OrderModel model = getModels().get(position);
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra("model_order", model);
                intent.putExtra("EXTRA_DATA_TYPE", dataType);
                ((BaseActivity)getContext()).startActivity(intent, false);
            }
        }
    };

    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCenterItemsCount(int groupPosition) {
        // A null model or item array yields no center rows; otherwise there is one row per array
        // element, e.g. three goods give three rows.
        OrderModel model = getModels().get(groupPosition);
        if (model != null && model.getItemList() != null) {
            return model.getItemList().length;
        } else
            return 0;
    }


    @Override
    public View getHeaderView(int groupPosition, View convertView, ViewGroup parent) {

        OrderModel model = getModels().get(groupPosition);

        // Header, goods and footer rows are each inflated fresh on every call, ignoring
        // convertView, so no text, visibility or listener carries over from another order.
        convertView = inflater.inflate(R.layout.item_order_bill_head, null);
        convertView.setTag(R.id.tag_position, groupPosition);
        convertView.setOnClickListener(orderItemClickListener);
        getOrderHeadView(model, convertView);


        return convertView;
    }

    @Override
    public View getCenterItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

        OrderModel model = getModels().get(groupPosition);

        convertView = inflater.inflate(R.layout.item_order_goods, null);
        convertView.setTag(R.id.tag_position, groupPosition);
        convertView.setOnClickListener(orderItemClickListener);
        // childPosition is passed on as the index into this order's item array.
        getOrderGoodsView(model, childPosition, convertView);


        return convertView;
    }

    @Override
    public View getFooterView(int groupPosition, View convertView, ViewGroup parent) {
        OrderModel orderModel = getModels().get(groupPosition);

        convertView = inflater.inflate(R.layout.item_order_bill_foot, null);

        convertView.setTag(R.id.tag_position, groupPosition);
        convertView.setOnClickListener(orderItemClickListener);
        getOrderFootView(convertView, groupPosition, orderModel);
        return convertView;
    }

    public void setDataType(int dataType) {
        // Labels already drawn keep the earlier value until they are rebound, while the
        // detail-screen tap reads the field at tap time.
        this.dataType = dataType;
    }


    public void getOrderGoodsView(OrderModel order, int groupPosition, View convertView) {
        // The index here is the child position from getCenterItemView, despite the parameter's
        // name.
        OrderGoodsModel orderGoodsModel = order.getItemList()[groupPosition];
        if (orderGoodsModel != null) {

            TextView descriptionTV  = ViewUtil.findView(convertView,
                    R.id.item_order_goods_description_tv);
            TextView priceTV        = ViewUtil.findView(convertView,
                    R.id.item_order_goods_price_tv);
            TextView numTV          = ViewUtil.findView(convertView,
                    R.id.item_order_goods_num_tv);
            TextView returnNumTv    = ViewUtil.findView(convertView,
                    R.id.item_order_goods_return_num_tv);
            TextView tvIntegration  = ViewUtil.findView(convertView,
                    R.id.item_order_goods_integration_tv);

            StringUtil.setText(descriptionTV, orderGoodsModel.getTitle());

            // When isIntegralOrder is true, only the integration label shows and the price, count
            // and return texts are emptied.
            if(order.isIntegralOrder()){

                tvIntegration.setVisibility(View.VISIBLE);

                priceTV.setText("");
                numTV.setText("");
                returnNumTv.setText("");

            }else{

                tvIntegration.setVisibility(View.GONE);

                // Price and quantity render as, e.g., ￥19.90 and x2.
                priceTV.setText("￥" + df.format(orderGoodsModel.getProductPrice()));
                numTV.setText("x" + orderGoodsModel.getNum());

                try{
                    // The return line, e.g. 退货数 (x1) for one returned unit, appears only when the
                    // return count is positive and OrderStatusHelper treats the order as shipped
                    // for the current dataType. A NumberFormatException raised while checking
                    // hides the line instead of propagating.
                    if (orderGoodsModel.getReturnNum() > 0
                            && order != null
                            && OrderStatusHelper.isShipped(dataType, order)){
                        returnNumTv.setText("退货数 " + "(" + "x" + orderGoodsModel.getReturnNum() + ")");
                        returnNumTv.setVisibility(View.VISIBLE);
                    } else{
                        returnNumTv.setVisibility(View.GONE);
                    }
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                    returnNumTv.setVisibility(View.GONE);
                }
            }

            ImageView goodsIV       = ViewUtil.findView(convertView,
                    R.id.item_order_goods_iv);

           ImageLoader.getInstance().displayImage(orderGoodsModel
                    .getPicPath(), goodsIV, imageOptions);
        }
    }

    public void getOrderHeadView(OrderModel order, View convertView) {
        TextView storeTV        = ViewUtil.findView(convertView,
                R.id.item_order_bill_store_tv);
        TextView statusTv       = ViewUtil.findView(convertView,
                R.id.item_order_bill_status_tv);

        StringUtil.setText(storeTV, order.getTmallShopName());

        // The shipped check runs first, so an order the helper reports as both shipped and waiting
        // gets the shipped label. Otherwise the order's own status text is shown.
        if (OrderStatusHelper.isShipped(dataType, order))
            statusTv.setText("已发货");
        else if (OrderStatusHelper.isWaitingShip(dataType, order))
            statusTv.setText("待发货");
        else
            StringUtil.setText(statusTv, order.getStatus());
    }

    public void getOrderFootView(View convertView, int position, OrderModel order) {

        TextView priceTV        = ViewUtil.findView(convertView,
                R.id.item_order_bill_price_tv);
        priceTV.setVisibility(View.VISIBLE);

        // The label before ￥ is five characters long, so offset 5 begins the coloured and styled
        // span at the currency sign. The payment is printed as getPayment returns it, not through
        // df.
        String moneyText ="订单金额：" + "￥" + order.getPayment();
        priceTV.setText(StringUtil.styleRange(StringUtil.colorText(moneyText,
                "#f25d56", 5), 5, moneyText.length()));

        Button optionBtn = ViewUtil.findView(convertView,
                R.id.item_order_bill_action_btn);

        // The button carries its position as its plain tag, not under tag_position, because
        // actionListener's button branch reads getTag().
        optionBtn.setTag(position);
        optionBtn.setOnClickListener(actionListener);
        setAction(optionBtn, order);
    }

    private void setAction(Button optionBtn, OrderModel order) {

        // Resets the button to hidden, 69dp wide, transparent, grey, centred and empty before
        // choosing a state, so only the matched branch's changes show.
        optionBtn.getLayoutParams().width = DisplayUtil.dpToPx(
                getContext(), 69);

        optionBtn
                .setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        optionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        optionBtn.setCompoundDrawablePadding(0);
        optionBtn.setVisibility(View.GONE);
        optionBtn.setText("");
        optionBtn.setTextColor(0xff999999);
        optionBtn.setGravity(Gravity.CENTER);

        int orderStatus = order.getOrderStatus();

        // Branch order sets precedence. A shipped order not flagged by getIsTabaoOrder always gets
        // the logistics button, and any flagged order gets the label with its icon. Statuses 4, 7,
        // 8 and 9 are checked next, and the pay button appears only for status 1 when nothing
        // earlier matched.
        if ("已发货".equals(OrderStatusHelper.getOrderStatusText(order))
                && order.getIsTabaoOrder() != 1) {

            optionBtn.setBackgroundResource(R.drawable.bg_about_app_item);
            optionBtn.setVisibility(View.VISIBLE);
            optionBtn.setText("查看物流");
            optionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            optionBtn.setCompoundDrawablePadding(0);
        } else if (order.getIsTabaoOrder() == 1) {
            // The flagged label switches to wrap-content width so the icon, its 10px padding and
            // the text fit.
            optionBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            optionBtn.setVisibility(View.VISIBLE);
            optionBtn.setText("淘宝订单");

            optionBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_taobao, 0, 0, 0);
            optionBtn.setCompoundDrawablePadding(10);
        }
        else if(dataType != 5
                && (orderStatus == 4
                || orderStatus == 7
                || orderStatus == 8
                || orderStatus == 9)) {
            // Reached for statuses 4, 7, 8 or 9 when dataType is not 5: the order's status text
            // shows in red, aligned right, and actionListener gives it no tap action.
            optionBtn.setVisibility(View.VISIBLE);
            optionBtn.setText(order.getStatus());
            optionBtn.setTextColor(0xfff25d56);
            optionBtn.setGravity(Gravity.RIGHT | Gravity.CENTER);
        }
        else if (orderStatus == 1) {
            optionBtn.setBackgroundResource(R.drawable.bg_about_app_item);
            optionBtn.setVisibility(View.VISIBLE);
            optionBtn.setText("付款");
        }
    }

    private View.OnClickListener actionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.item_order_bill_action_btn) {
                int position = (Integer) v.getTag();
                OrderModel order = getModels().get(position);
                int orderStatus = order.getOrderStatus();

                // Mirrors setAction. A shipped, unflagged order opens logistics by tid, and a
                // status 1 unflagged order records an analytics event and opens PayActivity with
                // the order. Any other button state does nothing when tapped.
                if ("已发货".equals(OrderStatusHelper.getOrderStatusText(order)) && order.getIsTabaoOrder() != 1) {

                    startLogisticsActivity(order
                            .getTid());
                } else if (orderStatus == 1
                        && order.getIsTabaoOrder() != 1) {

                    MobclickAgent.onEvent(getContext(), "memberPayOrderEvent");
                    Intent intent = new Intent();
                    intent.putExtra("model_order", order);
                    intent.setClass(getContext(), PayActivity.class);
                    ((BaseActivity)getContext()).startActivity(intent, false);
                }
            } else {
                // Other views are resolved through tag_position and open the order detail screen,
                // as orderItemClickListener does.
                int position = (Integer) v.getTag(R.id.tag_position);
                OrderModel order = getModels().get(position);
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra("model_order", order);
                intent.putExtra("EXTRA_DATA_TYPE", dataType);
                ((BaseActivity)getContext()).startActivity(intent, false);
            }
        }
    };


    private void startLogisticsActivity(String orderId) {
        // Records an analytics event before opening the logistics screen with the order's tid
        // under order_id.
        MobclickAgent.onEvent(getContext(), "memberWatchLogisticsEvent");
        Intent intent = new Intent(getContext(), LogisticsDetailActivity.class);
        intent.putExtra("order_id", orderId);
        ((BaseActivity)getContext()).startActivity(intent, false);
    }
}
