/*
 * Gson model of a generic CRM reply with type, http, code, status, message and id; the transient
 * error field is never filled by parsing.
 */
package com.bririvel.gigatag.communication.crm.data;

import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("type")
    private String mHttpType;

    @SerializedName("http")
    private Integer http;

    /**
     * This is java.lang.Error. Transient, so Gson skips it: on the JVM Gson cannot build an adapter
     * for Throwable fields, which made every Response fail to parse.
     */
    @SerializedName("error")
    private transient Error error;

    /**
     * Filled from the JSON key "_id", not "id".
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("code")
    private Integer mCode;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("message")
    private String mMessage;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getmCode() {
        // A reply without "code" leaves mCode null; the getter returns -1 instead, so unboxing
        // never throws.
        return mCode == null ? -1 : mCode;
    }

    public void setmCode(int mCode) {
        this.mCode = mCode;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getmHttpType() {
        return mHttpType;
    }

    /**
     * Writes mHttpType, the value read from "type"; there is no separate http-code field.
     */
    public void setmHttpCode(String mHttpCode) {
        this.mHttpType = mHttpCode;
    }


    /**
     * Holds only what setError stored, since Gson skips transient fields.
     */
    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * Null when the reply carries no "http" key; callers must check before unboxing.
     */
    public Integer getHttp() {
        return http;
    }

    public void setHttp(Integer http) {
        this.http = http;
    }
}
