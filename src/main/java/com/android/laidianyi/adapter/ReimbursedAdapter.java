/*
 * Binds OrderModel rows for one of two lists, chosen once through type. Type 0 shows the
 * return-goods status and the back money; any other type shows the refund status and the refund
 * money. Both amounts carry the same 退款金额 label, and the status words come from OrderStatusHelper.
 * All rows share one click listener from the owner, which finds the order through the row's tag.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.OrderGoodsModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.util.OrderStatusHelper;
import com.u1city.module.base.U1CityAdapter;

/**
 * The rows of the returns (type 0) or refunds (type 1) list: order number, status, goods, apply
 * time and amount. Each row carries its OrderModel as its tag and reports its click to the given
 * listener, which opens the detail.
 */
public class ReimbursedAdapter extends U1CityAdapter<OrderModel> {

    /**
     * One listener serves every row, so it has to read getTag() from the clicked view to know
     * which order was tapped.
     */
    private final View.OnClickListener listener;
    private final int type;

    public ReimbursedAdapter(Context context, View.OnClickListener listener, int type) {
        super(context);
        this.listener = listener;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reimbursed, parent, false);
        }
        OrderModel order = getItem(position);
        text(convertView, R.id.item_reimbursed_tid_tv, "订单编号：" + order.getTid());
        text(convertView, R.id.item_reimbursed_goods_tv, goodsText(order.getItemList()));
        text(convertView, R.id.item_reimbursed_time_tv, "申请时间：" + order.getApplyTime());
        // Any type other than 0, not only 1, takes the refund branch.
        if (type == 0) {
            text(convertView, R.id.item_reimbursed_status_tv, OrderStatusHelper.getReturnGoodsStatusText(order.getReturnGoodsStatus()));
            text(convertView, R.id.item_reimbursed_money_tv, "退款金额：￥" + order.getBackMoney());
        } else {
            text(convertView, R.id.item_reimbursed_status_tv, OrderStatusHelper.getRefundStatusText(order.getRefundStatus()));
            text(convertView, R.id.item_reimbursed_money_tv, "退款金额：￥" + order.getRefundMoney());
        }
        // The tag is set again on every bind, so a recycled row reports its current order and not
        // the one it showed before.
        convertView.setTag(order);
        convertView.setOnClickListener(listener);
        return convertView;
    }

    /** "title" of the first goods, with " 等N件商品" when the order has more lines. */
    private static String goodsText(OrderGoodsModel[] goods) {
        // A null or empty goods array leaves the goods text empty.
        if (goods == null || goods.length == 0) {
            return "";
        }
        // Example: three goods titled A, B and C give A 等3件商品, and a single goods gives just its
        // title. N is the array's length.
        return goods[0].getTitle() + (goods.length > 1 ? " 等" + goods.length + "件商品" : "");
    }

    private static void text(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }
}
