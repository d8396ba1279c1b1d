/*
 * Builds a return request from a shipped order. initView keeps only the order lines that still
 * have units to return and pairs them by index with a parallel counts array. Each row's minus and
 * plus buttons move its count between zero and that line's remaining units. The next button turns
 * the non-zero counts into a trimmed copy of the order for the return form. A broadcast action
 * registered before the base onCreate closes the page once the return goes through.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.OrderGoodsModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.util.GoodsNavigator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.u1city.module.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择退货商品: opened from a shipped order's detail with "model_order". Lists the goods that still
 * have units to return (num − returnNum); the customer sets how many of each, then the return form
 * (RefundOrderApplyActivity type 0) opens with an order holding only the picked lines, each with its
 * count as seletedNum. The page closes once the return is submitted (ORDER_REFUND_APPLY_SUCCESS).
 */
public class SelectReturnGoodsActivity extends RealBaseActivity implements View.OnClickListener {

    private OrderModel order;
    private final List<OrderGoodsModel> goods = new ArrayList<>();
    /**
     * Parallel to goods: counts[i] is how many units of goods.get(i) are picked, from 0 up to
     * left(goods.get(i)). It is sized once in initView after goods is filled, so goods must not
     * change afterwards or the indexes fall out of step.
     */
    private int[] counts;
    private GoodsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action named here is the one whose broadcast reaches onReceiveBroadCast, which
        // finishes this page.
        setIntentFilter(new IntentFilter("ORDER_REFUND_APPLY_SUCCESS"));
        super.onCreate(savedInstanceState, R.layout.activity_select_return_goods, R.layout.title_default);
    }

    @Override
    public void initView() {
        super.initView();
        setFirstLoading(false);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText("选择退货商品");
        titleTv.setTextSize(20);
        findViewById(R.id.ibt_back).setOnClickListener(this);
        findViewById(R.id.select_return_goods_next_tv).setOnClickListener(this);

        // With no order or no item list, goods stays empty, counts gets length 0, and the next
        // button always shows the pick-something toast.
        order = (OrderModel) getIntent().getSerializableExtra("model_order");
        if (order != null && order.getItemList() != null) {
            for (OrderGoodsModel line : order.getItemList()) {
                // Lines already fully returned are left out (num 2 with returnNum 2 gives 0).
                // Positions in goods, counts and the list rows therefore all match.
                if (left(line) > 0) {
                    goods.add(line);
                }
            }
        }
        counts = new int[goods.size()];
        adapter = new GoodsAdapter();
        ((ListView) findViewById(R.id.select_return_goods_lv)).setAdapter(adapter);
    }

    /**
     * Units of a line still open for return: ordered count minus already returned count.
     */
    private static int left(OrderGoodsModel line) {
        return line.getNum() - line.getReturnNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
            case R.id.select_return_goods_next_tv:
                OrderModel picked = pickedOrder();
                // Null means every count is still zero.
                if (picked == null) {
                    ToastUtil.showToast(this, "请选择要退货的商品");
                } else {
                    GoodsNavigator.openRefundApply(this, 0, picked);
                }
                break;
        }
    }

    /** A copy of the order whose itemList holds the picked lines with their seletedNum, or null if none is picked. */
    private OrderModel pickedOrder() {
        Gson gson = new Gson();
        // Works through Gson trees, so the copy needs no setters. Each picked line is serialised
        // and given its seletedNum, and the original order and goods are left unchanged. For
        // example, counts {0, 2} yield a single line, the second, with seletedNum 2.
        JsonArray lines = new JsonArray();
        for (int i = 0; i < goods.size(); i++) {
            if (counts[i] > 0) {
                JsonObject line = gson.toJsonTree(goods.get(i)).getAsJsonObject();
                line.addProperty("seletedNum", counts[i]);
                lines.add(line);
            }
        }
        if (lines.size() == 0) {
            return null;
        }
        // The whole order is serialised and only its itemList is swapped, so every other order
        // field carries over unchanged into the new OrderModel.
        JsonObject copy = gson.toJsonTree(order).getAsJsonObject();
        copy.add("itemList", lines);
        return gson.fromJson(copy, OrderModel.class);
    }

    @Override
    public void onReceiveBroadCast(Context context, Intent intent) {
        super.onReceiveBroadCast(context, intent);
        // Any broadcast matching the registered filter ends the page.
        finish();
    }

    private class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectReturnGoodsActivity.this)
                        .inflate(R.layout.item_select_return_goods, parent, false);
            }
            final OrderGoodsModel line = goods.get(position);
            ((TextView) convertView.findViewById(R.id.select_return_goods_title_tv)).setText(line.getTitle());
            ((TextView) convertView.findViewById(R.id.select_return_goods_left_tv)).setText(
                    String.format("￥%.2f  可退数量：%d", line.getProductPrice(), left(line)));
            ((TextView) convertView.findViewById(R.id.select_return_goods_num_tv)).setText(String.valueOf(counts[position]));
            // Listeners are set again on every bind because convertView may be reused for another
            // position. Each closure captures this call's position and line.
            convertView.findViewById(R.id.select_return_goods_minus_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero is the floor, so a tap at zero does nothing.
                    if (counts[position] > 0) {
                        counts[position]--;
                        // Rebinding the rows is what refreshes the number text from counts.
                        notifyDataSetChanged();
                    }
                }
            });
            convertView.findViewById(R.id.select_return_goods_plus_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ceiling is the returnable amount. For example, with left 3 and count 3,
                    // a further tap shows a toast instead of raising the count.
                    if (counts[position] < left(line)) {
                        counts[position]++;
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(SelectReturnGoodsActivity.this, "不能再增加了哦");
                    }
                }
            });
            return convertView;
        }
    }
}
