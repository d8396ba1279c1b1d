/*
 * Plain settable holder for the order fields every payment channel uses;
 * WeChatPayTask.WeChatPayRequest extends it with the channel's credentials.
 */
package com.android.laidianyi.pay;

/**
 * The order fields every payment channel sends: trade number, subject, body, total fee, the
 * backend's notify address and the trade id.
 */
public class PaymentInfo {

    private String outTradeNo;
    private String subject;
    private String body;
    /**
     * Sent as given with no formatting; for WeChat it must already be in fen, for example '100'
     * for one yuan.
     */
    private String totalFee;
    /**
     * Handed to the payment service so it can tell the backend the outcome.
     */
    private String notifyUrl;
    private String tradeId;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }
}
