/*
 * Serializable holder for one home list item, with title, merchant name, picture, description,
 * obtain type, phone, start time and coupon URL. Each setter stores its argument unchanged, and
 * each getter returns it, with no parsing or formatting. Balance and visit count are kept as
 * strings, and status as an int.
 */
package com.selnedex.kw.user.entity;

import java.io.Serializable;

/**
 * Because it implements Serializable, every field type must stay serializable. All current fields
 * are Strings, an int or a long.
 */
public class HomeListEntity implements Serializable {
    private String mTitle;
    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    private String mBalance;
    private String mVisitCount;
    private String mMerName;
    /**
     * Defaults to 0 when setStatus is never called.
     */
    private int mStatus;
    private String mPicUrl;
    private String mDescription;
    /**
     * The field name lacks the m prefix, but the getId and setId accessors follow the usual
     * pattern.
     */
    private String id;
    private String mObtainType;
    private String mPhone;
    /**
     * Raw long returned unchanged, with no date formatting as CouponListEntity does for its times.
     */
    private long startTime;
    private String couponUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String mBalance) {
        this.mBalance = mBalance;
    }

    public String getVisitCount() {
        return mVisitCount;
    }

    public void setVisitCount(String mVisitCount) {
        this.mVisitCount = mVisitCount;
    }

    public String getMerName() {
        return mMerName;
    }

    public void setMerName(String mMerName) {
        this.mMerName = mMerName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObtainType() {
        return mObtainType;
    }

    public void setObtainType(String mObtainType) {
        this.mObtainType = mObtainType;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }
}
