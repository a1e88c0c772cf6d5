package com.selnedex.kw.user.entity;

/**
 * One message of the user's message list. "interval" holds the creation time in ms;
 * status "0" means unread.
 */
public class MessageEntity {
    private String mId;
    private String mTitle;
    private String mContent;
    private long mInterval;
    private String mStatus;
    private String mCustId;
    private String mRemark;
    private long mReadTime;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long mInterval) {
        this.mInterval = mInterval;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setCustId(String mCustId) {
        this.mCustId = mCustId;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public void setReadTime(long mReadTime) {
        this.mReadTime = mReadTime;
    }
}
