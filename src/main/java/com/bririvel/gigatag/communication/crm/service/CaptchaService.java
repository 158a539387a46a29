/*
 * Retrofit interface whose single call POSTs any body object to /receive and hands the parsed
 * Captcha to the callback asynchronously.
 */
package com.bririvel.gigatag.communication.crm.service;

import com.bririvel.gigatag.communication.crm.data.response.Captcha;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface CaptchaService {

    @POST("/receive")
    void getCaptcha(@Body Object o, Callback<Captcha> callback);
}
