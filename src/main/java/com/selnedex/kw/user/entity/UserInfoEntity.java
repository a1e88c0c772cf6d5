package com.selnedex.kw.user.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in customer. String fields start as "" so callers can call equals on them.
 * toString() gives the JSON that FormatUtils.toUserInfoEntity reads back; it also carries the
 * third-party flag ("thirdPartyAccount"), which the backend stand-in sends as well.
 */
public class UserInfoEntity {
    private String mId = "";
    private String mUsername = "";
    private String mNickname = "";
    private String mPhone = "";
    private String mHeaderUrl = "";
    private boolean mStatus;
    private boolean mThirdPartyAccount;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getHeaderUrl() {
        return mHeaderUrl;
    }

    public void setHeaderUrl(String mHeaderUrl) {
        this.mHeaderUrl = mHeaderUrl;
    }

    public void setStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    public boolean isThirdPartyAccount() {
        return mThirdPartyAccount;
    }

    public void setThirdPartyAccount(boolean mThirdPartyAccount) {
        this.mThirdPartyAccount = mThirdPartyAccount;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mId)
                    .put("username", mUsername)
                    .put("nickname", mNickname)
                    .put("phone", mPhone)
                    .put("headerUrl", mHeaderUrl)
                    .put("status", mStatus)
                    .put("thirdPartyAccount", mThirdPartyAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
