/*
 * Static checks that a refund screen combines. The account type decides which fields must be
 * filled. calculateRefundMoney gives the refund amount from the order and the action, and the two
 * canRefund checks compare that amount with the wallet part to decide which destinations apply. No
 * state is kept; the order's figures are read on every call.
 */
package com.android.laidianyi.util;

import com.android.laidianyi.model.OrderGoodsModel;
import com.android.laidianyi.model.OrderModel;
import com.android.laidianyi.model.RefundAccountModel;

/**
 * Where a refund goes and whether its account is filled in.
 * <p>
 * RefundAccountModel.accountType: 0 Alipay, 1 bank card, 2 wallet only, 3 wallet + Alipay,
 * 4 wallet + bank card. The wallet takes back the balance the order was paid with
 * (OrderModel.accountAmount); whatever the refund exceeds it by goes to the Alipay or bank account.
 * <p>
 * The refund of a return (actionType 0 new, 2 edit) is, per goods line, quantity × (price −
 * average coupon discount), the quantity being the one selected for a new return and the one
 * already returned for an edit; a refund of money (1, 3, 4) is the whole payment.
 */
public class RefundAccountChecker {

    public static boolean hasWalletAccount(RefundAccountModel account) {
        // A null account becomes type -1, which matches no type, so it gives false.
        int type = account == null ? -1 : account.getAccountType();
        return type == 2 || type == 3 || type == 4;
    }

    /** The type sends money to an Alipay or bank account, which must then be filled in. */
    public static boolean hasOtherAccount(RefundAccountModel account) {
        int type = account == null ? -1 : account.getAccountType();
        return type == 0 || type == 1 || type == 3 || type == 4;
    }

    /** No Alipay and no bank field is filled. */
    public static boolean isAccountEmpty(RefundAccountModel account) {
        // A null account counts as empty.
        return account == null || (isEmpty(account.getAlipayAccount()) && isEmpty(account.getAlipayRealName())
                && isEmpty(account.getBankName()) && isEmpty(account.getBankCardNo()) && isEmpty(account.getBankRealName()));
    }

    /** The type needs an account and a field of it (Alipay: account, name; bank: bank, card, holder) is empty. */
    public static boolean isIncomplete(RefundAccountModel account) {
        // Wallet-only (2) and null accounts need no other account, so they are never incomplete;
        // this check also keeps account non-null below.
        if (!hasOtherAccount(account)) {
            return false;
        }
        int type = account.getAccountType();
        if (type == 0 || type == 3) {
            return isEmpty(account.getAlipayAccount()) || isEmpty(account.getAlipayRealName());
        }
        // Only types 1 and 4 reach this line, and they need all three bank fields.
        return isEmpty(account.getBankName()) || isEmpty(account.getBankCardNo()) || isEmpty(account.getBankRealName());
    }

    public static double calculateRefundMoney(OrderModel order, int actionType) {
        if (actionType != 0 && actionType != 2) {
            // A refund of money is the whole payment text parsed as a number; e.g. "59.90" gives
            // 59.9, and null or unparsable text gives 0.
            return toDouble(order.getPayment());
        }
        double money = 0;
        OrderGoodsModel[] goods = order.getItemList();
        if (goods != null) {
            for (OrderGoodsModel line : goods) {
                // A new return (0) uses the quantity the user selected; an edit (2) uses the
                // quantity already returned.
                int num = actionType == 0 ? line.getSeletedNum() : line.getReturnNum();
                // e.g. price 30, average discount 5 and quantity 2 add 50.
                money += num * (line.getProductPrice() - line.getAvgCouponDiscountFee());
            }
        }
        return money;
    }

    /** Part of the order was paid from the wallet. */
    public static boolean canRefundToWallet(OrderModel order) {
        return order.getAccountAmount() > 0;
    }

    /** The refund is more than the wallet part, so some of it goes to another account. */
    public static boolean canRefundToOtherAccount(OrderModel order, int actionType) {
        // The 0.005 margin ignores leftovers below half a cent; e.g. a refund of 50.00 against a
        // wallet part of 49.999 gives false, and against 40 gives true, with 10 going elsewhere.
        return calculateRefundMoney(order, actionType) - order.getAccountAmount() > 0.005;
    }

    private static boolean isEmpty(String text) {
        // Text made only of whitespace counts as empty.
        return text == null || text.trim().length() == 0;
    }

    private static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            // Catches NumberFormatException from parsing and NullPointerException from trim on
            // null; both give 0.
            return 0;
        }
    }
}
