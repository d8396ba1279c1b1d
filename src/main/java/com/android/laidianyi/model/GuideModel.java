/*
 * Holds the customer's guide and business values and moves them between components as a Parcel.
 * writeToParcel and CREATOR.createFromParcel handle the same sixteen fields in the same order,
 * fifteen strings and one int. The two lists must change together: a field added to one and not
 * the other shifts every later read. guiderShopBack, the shop logo, name and notice, businessLogo
 * and businessCode have setters and no getters, yet they still travel in the parcel.
 */
package com.android.laidianyi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The customer's guide and the guide's business; travels in intents as a Parcelable.
 */
public class GuideModel implements Parcelable {
    private String guiderCode;
    /**
     * The only int field, written with writeInt and read back with readInt at the same position.
     */
    private int guiderId;
    private String guiderShopBack;
    /**
     * Written through setGuiderShopID, with ID in capitals, and never read back through a getter.
     */
    private String guiderShopId;
    private String guiderStoreId;
    private String guiderShopLogo;
    private String guiderShopName;
    private String guiderShopNotice;
    private String guiderLogo;
    private String guiderBack;
    private String guiderNick;
    private String guiderNotice;
    private String businessId;
    private String businessLogo;
    private String businessName;
    private String businessCode;

    public String getGuiderCode() {
        return guiderCode;
    }

    public void setGuiderCode(String guiderCode) {
        this.guiderCode = guiderCode;
    }

    public int getGuiderId() {
        return guiderId;
    }

    public void setGuiderId(int guiderId) {
        this.guiderId = guiderId;
    }

    public void setGuiderShopBack(String guiderShopBack) {
        this.guiderShopBack = guiderShopBack;
    }

    public String getGuiderStoreId() {
        return guiderStoreId;
    }

    public void setGuiderStoreId(String guiderStoreId) {
        this.guiderStoreId = guiderStoreId;
    }

    public void setGuiderShopLogo(String guiderShopLogo) {
        this.guiderShopLogo = guiderShopLogo;
    }

    public void setGuiderShopName(String guiderShopName) {
        this.guiderShopName = guiderShopName;
    }

    public void setGuiderShopNotice(String guiderShopNotice) {
        this.guiderShopNotice = guiderShopNotice;
    }

    public String getGuiderLogo() {
        return guiderLogo;
    }

    public void setGuiderLogo(String guiderLogo) {
        this.guiderLogo = guiderLogo;
    }

    public String getGuiderBack() {
        return guiderBack;
    }

    public void setGuiderBack(String guiderBack) {
        this.guiderBack = guiderBack;
    }

    public String getGuiderNick() {
        return guiderNick;
    }

    public void setGuiderNick(String guiderNick) {
        this.guiderNick = guiderNick;
    }

    public String getGuiderNotice() {
        return guiderNotice;
    }

    public void setGuiderNotice(String guiderNotice) {
        this.guiderNotice = guiderNotice;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessLogo(String businessLogo) {
        this.businessLogo = businessLogo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    /**
     * ID is in capitals, unlike the field name, so callers must use this exact spelling.
     */
    public void setGuiderShopID(String guiderShopId) {
        this.guiderShopId = guiderShopId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null String survives the round trip, since writeString records null and readString
        // returns it.
        out.writeString(guiderCode);
        // Written second as an int. Reading it with readString, or moving it, would misalign every
        // field after it: the guiderShopBack read would get wrong data and so on down the list.
        out.writeInt(guiderId);
        out.writeString(guiderShopBack);
        out.writeString(guiderShopId);
        out.writeString(guiderStoreId);
        out.writeString(guiderShopLogo);
        out.writeString(guiderShopName);
        out.writeString(guiderShopNotice);
        out.writeString(guiderLogo);
        out.writeString(guiderBack);
        out.writeString(guiderNick);
        out.writeString(guiderNotice);
        out.writeString(businessId);
        out.writeString(businessLogo);
        out.writeString(businessName);
        // Last write; it must stay matched by the last read in createFromParcel.
        out.writeString(businessCode);
    }

    /**
     * Android looks up a Parcelable's static field by the exact name CREATOR when rebuilding
     * objects, so it must not be renamed.
     */
    public static final Creator<GuideModel> CREATOR = new Creator<GuideModel>() {
        @Override
        public GuideModel createFromParcel(Parcel in) {
            // Built with the implicit default constructor, then fields are assigned directly. This
            // works because the Creator is nested inside GuideModel, which also bypasses the
            // setters.
            GuideModel m = new GuideModel();
            m.guiderCode = in.readString();
            m.guiderId = in.readInt();
            m.guiderShopBack = in.readString();
            m.guiderShopId = in.readString();
            m.guiderStoreId = in.readString();
            m.guiderShopLogo = in.readString();
            m.guiderShopName = in.readString();
            m.guiderShopNotice = in.readString();
            m.guiderLogo = in.readString();
            m.guiderBack = in.readString();
            m.guiderNick = in.readString();
            m.guiderNotice = in.readString();
            m.businessId = in.readString();
            m.businessLogo = in.readString();
            m.businessName = in.readString();
            // Matches the last write, so the parcel position ends right after this object and any
            // following value in the same parcel reads correctly.
            m.businessCode = in.readString();
            return m;
        }
    
        @Override
        public GuideModel[] newArray(int size) {
            // Returns an array of nulls; only the length is set here.
            return new GuideModel[size];
        }
    };
}
