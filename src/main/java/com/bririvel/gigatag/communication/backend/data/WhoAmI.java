package com.bririvel.gigatag.communication.backend.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the cloud login (begin): the cloud session token and the user's oid. When the body
 * has no token, ApiFacade takes it from the GSESS cookie that the answer sets.
 */
public class WhoAmI {

    @SerializedName("token")
    private String token;

    @SerializedName("oid")
    private String oid;

    public String getToken() {
        return token;
    }

    public String getOid() {
        return oid;
    }
}
