/*
 * Serializable coupon record that pairs coupon data with the issuing merchant's name, address,
 * phone and coordinates. Apart from the plain accessors, getState turns the raw state code into a
 * display label, and getExpiredTime formats the start and end times into one date range. The raw
 * state and end time stay available through getOriginState and getOriginalEndTime.
 */
package com.selnedex.kw.user.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponListEntity implements Serializable {
    /**
     * Raw state code, returned unchanged by getOriginState and mapped to a label by getState.
     */
    private String mState;
    private String mTitle;
    /**
     * Epoch milliseconds, passed directly to Date when formatted.
     */
    private long mStartTime;
    private long mEndTime;
    private String mPicUrl;
    private String mMerAddr;
    private String mMerId;
    private String mMerPhone;
    private String mMerName;
    private String mCategoryId;
    private double mMerLon;
    private double mMerLat;
    private String mCouponid;
    private String mDesc;

    public void setState(String state) {
        this.mState = state;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }

    /**
     * Maps "1" to 已领取 and "2" to 已使用. Any other code, null or empty gives an empty string.
     */
    public String getState() {
        if (mState != null && !mState.equals("")) {
            if (mState.equals("1")) {
                return "已领取";
            }
            if (mState.equals("2")) {
                return "已使用";
            }
        }
        return "";
    }

    public String getOriginState() {
        return mState;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    /**
     * Uses the device's default time zone, so with start 0 and end 86400000 a UTC device shows
     * "1970.01.01-1970.01.02". Unset times print the epoch date.
     */
    public String getExpiredTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String startTime = sdf.format(new Date(mStartTime));
        String endTime = sdf.format(new Date(mEndTime));
        return startTime + "-" + endTime;
    }

    public String getMerAddr() {
        return mMerAddr;
    }

    public void setMerAddr(String addr) {
        this.mMerAddr = addr;
    }

    public double getMerLon() {
        return mMerLon;
    }

    public void setMerLon(double lon) {
        this.mMerLon = lon;
    }

    public double getMerLat() {
        return mMerLat;
    }

    public void setMerLat(double lat) {
        this.mMerLat = lat;
    }

    public String getMerId() {
        return mMerId;
    }

    public void setMerId(String merId) {
        this.mMerId = merId;
    }

    public String getMerPhone() {
        return mMerPhone;
    }

    public void setMerPhone(String merPhone) {
        this.mMerPhone = merPhone;
    }

    public String getMerName() {
        return mMerName;
    }

    public void setMerName(String merName) {
        this.mMerName = merName;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getCouponid() {
        return mCouponid;
    }

    public void setCouponid(String couponid) {
        this.mCouponid = couponid;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    /**
     * Gives the raw end millis for comparisons, which the formatted getExpiredTime string cannot
     * provide.
     */
    public long getOriginalEndTime() {
        return mEndTime;
    }
}
