/*
 * Retrofit interface for newsletter calls: subscribe is a POST with no body, unsubscribe is a GET,
 * and confirm is a GET carrying the code as the activation_code query parameter. Each result
 * arrives as a Response through its callback.
 */
package com.bririvel.gigatag.communication.crm.service;

import com.bririvel.gigatag.communication.crm.data.Response;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface NewsletterService {

    @POST("/subscribe")
    void subscribeNeswletter(Callback<Response> callback);

    @GET("/unsubscribe")
    void unsubscribeNeswletter(Callback<Response> callback);

    @GET("/confirm")
    void confirmNewsletter(@Query("activation_code")String activationCode, Callback<Response> callback);
}
