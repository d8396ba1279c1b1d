/*
 * Checks refund account completeness for each accountType, how an order's refund amount splits
 * between the wallet and another account, and the order status helpers. Models are built with Gson
 * from short JSON written with unquoted keys and single quotes, which Gson.fromJson accepts
 * leniently.
 */
package com.android.laidianyi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;
import com.google.gson.Gson;

import org.junit.Test;

public class RefundRulesTest {

    private static final Gson GSON = new Gson();

    private static RefundAccountModel account(String json) {
        return GSON.fromJson(json, RefundAccountModel.class);
    }

    @Test
    public void accountIsCheckedAgainstItsType() {
        assertTrue(RefundAccountChecker.isIncomplete(account("{accountType:0,alipayAccount:'a@b.cn'}")));
        assertFalse(RefundAccountChecker.isIncomplete(account("{accountType:3,alipayAccount:'a@b.cn',alipayRealName:'张三'}")));
        assertTrue(RefundAccountChecker.isIncomplete(account("{accountType:4,bankName:'工行',bankCardNo:'6222 0212 3456 7890'}")));
        assertFalse(RefundAccountChecker.isIncomplete(account("{accountType:2}")));
        // A bank name made of only a space counts as empty.
        assertTrue(RefundAccountChecker.isAccountEmpty(account("{accountType:1,bankName:' '}")));
        assertTrue(RefundAccountChecker.hasWalletAccount(account("{accountType:4}")));
        assertFalse(RefundAccountChecker.hasOtherAccount(account("{accountType:2}")));
    }

    @Test
    public void refundGoesToTheWalletFirstThenToAnotherAccount() {
        OrderModel order = GSON.fromJson("{payment:'100.00',accountAmount:30,orderStatus:5,returnGoodsStatus:1,refundStatus:2,"
                + "itemList:[{productPrice:30,avgCouponDiscountFee:2.5,num:3,seletedNum:2,returnNum:1},"
                + "{productPrice:10,num:1,seletedNum:0}]}", OrderModel.class);
        // The expected 55 fits two selected units of the first item at 30 less their 2.5 coupon
        // share each; the second item has none selected.
        assertEquals(55.0, RefundAccountChecker.calculateRefundMoney(order, 0), 1e-9);
        // 27.5 fits one returned unit at 27.5, while mode 1 gives the whole 100.00 payment.
        assertEquals(27.5, RefundAccountChecker.calculateRefundMoney(order, 2), 1e-9);
        assertEquals(100.0, RefundAccountChecker.calculateRefundMoney(order, 1), 1e-9);
        assertTrue(RefundAccountChecker.canRefundToWallet(order));
        // 55 is more than the 30 in the wallet, so part of it goes to another account; 27.5 fits
        // within the wallet.
        assertTrue(RefundAccountChecker.canRefundToOtherAccount(order, 0));
        assertFalse(RefundAccountChecker.canRefundToOtherAccount(order, 2));
        // 30 × 3 + 10 × 1 = 100, which uses num and not the selected or returned counts.
        assertEquals(100.0, GoodsPriceUtil.getTotalPrice(order.getItemList()), 1e-9);

        assertEquals("已发货", OrderStatusHelper.getOrderStatusText(order));
        assertTrue(OrderStatusHelper.isRejecting(order));
        assertFalse(OrderStatusHelper.isRefunding(order));
        assertTrue(OrderStatusHelper.isWaitingShip(3, order));
    }
}
