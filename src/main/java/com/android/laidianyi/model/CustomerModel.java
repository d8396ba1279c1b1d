/*
 * Mutable holder for the customer's profile and account values, with the customer's guide nested
 * as a GuideModel. name, city, logourl, authenticated and isShareTips have getters only.
 * isBusinessActive and isGuiderActive have setters only, so they can be written but never read
 * back through this class.
 */
package com.android.laidianyi.model;

/**
 * The logged-in customer (CustomerResult fills it from the flat login answer, with its guide).
 */
public class CustomerModel {
    private String appLogo;
    /**
     * Stays 0 until setCustomerId is called, which readers can use to tell that no id is present.
     */
    private int customerId;
    private String customerLogo;
    private String customerName;
    private String userNick;
    private String name;
    private String mobile;
    private String password;
    private String city;
    /**
     * Defaults to "0" rather than null, so a reader gets "0" when the data never sets it, whereas
     * the other String fields start as null.
     */
    private String isShareTips = "0";
    private String logourl;
    private String authenticated;
    /**
     * These two int fields have setters and no getters.
     */
    private int isBusinessActive;
    private int isGuiderActive;
    /**
     * Kept as received text; comparing dates needs parsing.
     */
    private String registerTime;
    /**
     * Null until setGuideModel is called, so code that reaches guide values through
     * getGuideModel() needs a null check.
     */
    private GuideModel guideModel;

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerLogo() {
        return customerLogo;
    }

    public void setCustomerLogo(String customerLogo) {
        this.customerLogo = customerLogo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCity() {
        return city;
    }

    public String getIsShareTips() {
        return isShareTips;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getAuthenticated() {
        return authenticated;
    }

    public void setIsBusinessActive(int isBusinessActive) {
        this.isBusinessActive = isBusinessActive;
    }

    public void setIsGuiderActive(int isGuiderActive) {
        this.isGuiderActive = isGuiderActive;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public GuideModel getGuideModel() {
        return guideModel;
    }

    public void setGuideModel(GuideModel guideModel) {
        this.guideModel = guideModel;
    }
}
