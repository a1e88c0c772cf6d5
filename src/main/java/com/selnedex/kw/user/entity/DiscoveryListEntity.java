/*
 * Plain holder for one discovery list item: merchant name, picture and coordinates, with the
 * item's title, obtain type, balance, range and visit count. Every setter stores its value
 * unchanged, and every getter returns it, so any unit or formatting is the caller's concern.
 * Unlike the other entity classes here, it is not Serializable.
 */
package com.selnedex.kw.user.entity;

public class DiscoveryListEntity {
    private String mId;
    private String mMerName;
    private String mTitle;
    private String obtainType;
    private double mMerLon;
    private double mMerLat;
    /**
     * Held as an int here, while HomeListEntity keeps balance as a String.
     */
    private int mBalance;
    private String mMerPicUrl;
    /**
     * Stored exactly as set, and no distance is computed from the coordinates in this class.
     */
    private double mRange;
    /**
     * Defaults to 0 until setVisitCount is called.
     */
    private int mVisitCount;

    public int getBalance() {
        return mBalance;
    }

    public void setBalance(int mBalance) {
        this.mBalance = mBalance;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public double getMerLat() {
        return mMerLat;
    }

    public void setMerLat(double mMerLat) {
        this.mMerLat = mMerLat;
    }

    public double getMerLon() {
        return mMerLon;
    }

    public void setMerLon(double mMerLon) {
        this.mMerLon = mMerLon;
    }

    public String getMerPicUrl() {
        return mMerPicUrl;
    }

    public void setMerPicUrl(String mMerPicUrl) {
        this.mMerPicUrl = mMerPicUrl;
    }

    public double getRange() {
        return mRange;
    }

    public void setRange(double range) {
        this.mRange = range;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMerName() {
        return mMerName;
    }

    public void setMerName(String mMerName) {
        this.mMerName = mMerName;
    }

    public void setVisitCount(int visitCount) {
        this.mVisitCount = visitCount;
    }

    public void setObtainType(String obtainType) {
        this.obtainType = obtainType;
    }

    public int getVisitCount() {
        return mVisitCount;
    }

    public String getObtainType() {
        return obtainType;
    }
}
