/*
 * Gson model of a login reply; field initializers supply defaults (-1 numbers, UNKNOWN status,
 * null strings) that remain when a key is absent from the JSON.
 */
package com.bririvel.gigatag.communication.crm.data.response;

import com.bririvel.gigatag.communication.crm.data.StatusCode;
import com.google.gson.annotations.SerializedName;

/**
 * Result received on login request.
 */
public class LoginResult {

    /**
     * Stays -1 when "code" is missing, unlike Response, which keeps an Integer and maps null to
     * -1.
     */
    @SerializedName("code")
    private int mCode = -1;

    /**
     * @see StatusCode
     */
    @SerializedName("status")
    private StatusCode mStatus = StatusCode.UNKNOWN;

    @SerializedName("message")
    private String mMessage = null;

    @SerializedName("http")
    private int mHttpCode = -1;

    /**
     * AuthorizationManager reads this session id: null or empty means logged out, otherwise it is
     * saved in Preferences and the state becomes logged in.
     */
    @SerializedName("reefssid")
    private String mReefssid = null;

    @SerializedName("openid_identifier")
    private String mOpenID = null;

    public int getmCode() {
        return mCode;
    }

    public void setmCode(int mCode) {
        this.mCode = mCode;
    }

    public StatusCode getmStatus() {
        return mStatus;
    }

    public void setmStatus(StatusCode mStatus) {
        this.mStatus = mStatus;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public int getmHttpCode() {
        return mHttpCode;
    }

    public void setmHttpCode(int mHttpCode) {
        this.mHttpCode = mHttpCode;
    }

    public String getmReefssid() {
        return mReefssid;
    }

    public void setmReefssid(String mReefssid) {
        this.mReefssid = mReefssid;
    }

    public String getmOpenID() {
        return mOpenID;
    }

    public void setmOpenID(String mOpenID) {
        this.mOpenID = mOpenID;
    }
}
