/*
 * Read-only figures for the me screen: a wallet flag and balance, VIP level and remark, nick name,
 * points, favourite and order counts, coupon counts by kind, order counts by state, an unread
 * message count, a send-points flag, and the QR and bar code URLs. With only getters, every int
 * stays 0 and every string stays null unless written by reflection.
 */
package com.android.laidianyi.model;

/**
 * The figures of the "me" screen.
 */
public class NewCustomerMineInfoModel {
    private int isOpenWallet;
    private double accountAmount;
    private int currentVIPLevel;
    private String currentVIPLevelRemark;
    private String nickName;
    /**
     * pointNum is kept as text while downLoadPointNum is an int, so the two cannot be added
     * without parsing first.
     */
    private String pointNum;
    private int favorCount;
    private int orderCount;
    private int downLoadPointNum;
    private int cashCouponNum;
    private int giftCouponNum;
    private int disCountCouponNum;
    private int welfareCouponNum;
    /**
     * The wait and return counters are separate ints; no total is derived here, so any sum must be
     * computed by the caller.
     */
    private int waitBuyerPayNum;
    private int waitSellerSendGoodsNum;
    private int waitBuyerConfirmGoodsNum;
    private int returnGoodsNum;
    /**
     * unReadSystemMsg is an int, so a count that was never filled also reads as 0.
     */
    private int unReadSystemMsg;
    private int isOpenSendPoint;
    private String qrCodeUrl;
    private String barCodeUrl;

    public int getIsOpenWallet() {
        return isOpenWallet;
    }

    public double getAccountAmount() {
        return accountAmount;
    }

    public int getCurrentVIPLevel() {
        return currentVIPLevel;
    }

    public String getCurrentVIPLevelRemark() {
        return currentVIPLevelRemark;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPointNum() {
        return pointNum;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getDownLoadPointNum() {
        return downLoadPointNum;
    }

    public int getCashCouponNum() {
        return cashCouponNum;
    }

    public int getGiftCouponNum() {
        return giftCouponNum;
    }

    public int getDisCountCouponNum() {
        return disCountCouponNum;
    }

    public int getWelfareCouponNum() {
        return welfareCouponNum;
    }

    public int getWaitBuyerPayNum() {
        return waitBuyerPayNum;
    }

    public int getWaitSellerSendGoodsNum() {
        return waitSellerSendGoodsNum;
    }

    public int getWaitBuyerConfirmGoodsNum() {
        return waitBuyerConfirmGoodsNum;
    }

    public int getReturnGoodsNum() {
        return returnGoodsNum;
    }

    public int getUnReadSystemMsg() {
        return unReadSystemMsg;
    }

    public int getIsOpenSendPoint() {
        return isOpenSendPoint;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }
}
