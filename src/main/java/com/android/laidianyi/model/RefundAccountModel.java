/*
 * Serializable, fully settable holder for a refund account: an int accountType and two groups of
 * fields, one with alipayAccount and alipayRealName, the other with a bank name, real name and
 * card number. Both groups can be filled at once; nothing here ties accountType to the group that
 * is filled.
 */
package com.android.laidianyi.model;

import java.io.Serializable;

/**
 * The account a refund goes to (Alipay or bank card).
 */
public class RefundAccountModel implements Serializable {
    /**
     * accountType defaults to 0 and is not checked against any range.
     */
    private int accountType;
    private String alipayAccount;
    private String alipayRealName;
    private String bankName;
    private String bankRealName;
    private String bankCardNo;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getAlipayRealName() {
        return alipayRealName;
    }

    public void setAlipayRealName(String alipayRealName) {
        this.alipayRealName = alipayRealName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankRealName() {
        return bankRealName;
    }

    public void setBankRealName(String bankRealName) {
        this.bankRealName = bankRealName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
}
