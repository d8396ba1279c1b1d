/*
 * Serializable record of an order that also carries its refund and return data: identifiers, a
 * status code and text, amounts, coupons, goods lines, points figures, tariff amounts, receiver,
 * identity, express, shop, refund and return fields, and evidence pictures. Its OrderCouponModel
 * and OrderGoodsModel arrays are Serializable too, so a whole order can be serialized as one
 * object. Setters exist only for the ids, the two status fields, and the refund and return states,
 * so those are the only parts that can change after filling.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * An order (key orderList), also a refund or return record.
 */
public class OrderModel implements Serializable {
    private String tid;
    private String taobaoTradeId;
    /**
     * isTabaoOrder is an int flag read two ways: getIsTabaoOrder returns the raw value, and
     * isTaobaoOrder turns it into a boolean.
     */
    private int isTabaoOrder;
    /**
     * Two status fields are kept: orderStatus as an int code and status as text. Setting one does
     * not update the other, so both must be set together to stay in step.
     */
    private int orderStatus;
    private String status;
    private String createDate;
    /**
     * Money values are mixed: payment, reduceMoney, transportAmount, couponValue, refundMoney and
     * backMoney are strings, while accountAmount, totalTariffAmount and exemptionAmount are
     * doubles, so combining them needs parsing first.
     */
    private String payment;
    private double accountAmount;
    private String reduceMoney;
    private String transportAmount;
    private String couponValue;
    private int couponType;
    /**
     * couponList and itemList are returned as the stored arrays, so changes to their elements are
     * seen by every holder of this order; either is null when never filled.
     */
    private OrderCouponModel[] couponList;
    private OrderGoodsModel[] itemList;
    /**
     * totalItemNum is held apart from itemList and is not computed from it here.
     */
    private int totalItemNum;
    private int integralNum;
    private int integralDay;
    private int integralOrderNum;
    private double totalTariffAmount;
    private double exemptionAmount;
    private String receiverName;
    private String receiverMobile;
    private String receiverAddress;
    private String realName;
    private String cardNo;
    private String expressName;
    private String expressNo;
    private String cancleRemark;
    private String tmallShopId;
    private String tmallShopName;
    private String customerId;
    private String goodsId;
    private String moneyId;
    /**
     * refundStatus and returnGoodsStatus are int states with setters and default to 0;
     * refundRejectReason can be set beside them.
     */
    private int refundStatus;
    private String refundMoney;
    private String refundReason;
    private String refundRemark;
    private String refundRejectReason;
    private int returnGoodsStatus;
    private String backMoney;
    private String backReason;
    private String backRemark;
    private String applyTime;
    /**
     * picInfoList is returned as the stored array and is null when never filled.
     */
    private String[] picInfoList;
    private int reasonId;
    /**
     * These three booleans default to false; their getters drop the get prefix, and hasUseCoupon
     * is read through hasUseCoupon().
     */
    private boolean isIntegralOrder;
    private boolean isOrderCancleByPayAccountFail;
    private boolean hasUseCoupon;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTaobaoTradeId() {
        return taobaoTradeId;
    }

    public void setTaobaoTradeId(String taobaoTradeId) {
        this.taobaoTradeId = taobaoTradeId;
    }

    public int getIsTabaoOrder() {
        return isTabaoOrder;
    }

    public void setIsTabaoOrder(int isTabaoOrder) {
        this.isTabaoOrder = isTabaoOrder;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPayment() {
        return payment;
    }

    public double getAccountAmount() {
        return accountAmount;
    }

    public String getReduceMoney() {
        return reduceMoney;
    }

    public String getTransportAmount() {
        return transportAmount;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public int getCouponType() {
        return couponType;
    }

    public OrderCouponModel[] getCouponList() {
        return couponList;
    }

    public OrderGoodsModel[] getItemList() {
        return itemList;
    }

    public int getTotalItemNum() {
        return totalItemNum;
    }

    public int getIntegralNum() {
        return integralNum;
    }

    public int getIntegralDay() {
        return integralDay;
    }

    public int getIntegralOrderNum() {
        return integralOrderNum;
    }

    public double getTotalTariffAmount() {
        return totalTariffAmount;
    }

    public double getExemptionAmount() {
        return exemptionAmount;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getRealName() {
        return realName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getExpressName() {
        return expressName;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getCancleRemark() {
        return cancleRemark;
    }

    public String getTmallShopId() {
        return tmallShopId;
    }

    public String getTmallShopName() {
        return tmallShopName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getMoneyId() {
        return moneyId;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getRefundMoney() {
        return refundMoney;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public String getRefundRemark() {
        return refundRemark;
    }

    public String getRefundRejectReason() {
        return refundRejectReason;
    }

    public void setRefundRejectReason(String refundRejectReason) {
        this.refundRejectReason = refundRejectReason;
    }

    public int getReturnGoodsStatus() {
        return returnGoodsStatus;
    }

    public void setReturnGoodsStatus(int returnGoodsStatus) {
        this.returnGoodsStatus = returnGoodsStatus;
    }

    public String getBackMoney() {
        return backMoney;
    }

    public String getBackReason() {
        return backReason;
    }

    public String getBackRemark() {
        return backRemark;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String[] getPicInfoList() {
        return picInfoList;
    }

    public int getReasonId() {
        return reasonId;
    }

    public boolean isIntegralOrder() {
        return isIntegralOrder;
    }

    public boolean isOrderCancleByPayAccountFail() {
        return isOrderCancleByPayAccountFail;
    }

    public boolean hasUseCoupon() {
        return hasUseCoupon;
    }

    /** A Taobao order is one whose isTabaoOrder flag is 1. */
    public boolean isTaobaoOrder() {
        // For example, isTabaoOrder 0 (the default) or 2 both give false.
        return isTabaoOrder == 1;
    }
}
