/*
 * Retrofit call: GET /begin?op=bririvel, passing the given value as the cookie header; WhoAmI
 * arrives through the callback.
 */
package com.bririvel.gigatag.communication.backend.service;

import com.bririvel.gigatag.communication.backend.data.WhoAmI;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface CloudUserLoginService {

    @GET("/begin?op=bririvel")
    void authorizeWithCloud(@Header("cookie") String reefSSID, Callback<WhoAmI> callback);
}
