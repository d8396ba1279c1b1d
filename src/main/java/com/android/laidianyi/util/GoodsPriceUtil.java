/*
 * A single stateless sum over an order's goods lines; a null array gives 0, e.g. lines (12.5 × 2)
 * and (3 × 1) give 28.
 */
package com.android.laidianyi.util;

import com.android.laidianyi.model.OrderGoodsModel;

/**
 * Goods totals of an order: the sum of price × quantity over its goods lines.
 */
public class GoodsPriceUtil {

    public static double getTotalPrice(OrderGoodsModel[] goods) {
        double total = 0;
        if (goods != null) {
            for (OrderGoodsModel line : goods) {
                // A null element in the array throws NullPointerException.
                total += line.getProductPrice() * line.getNum();
            }
        }
        return total;
    }
}
