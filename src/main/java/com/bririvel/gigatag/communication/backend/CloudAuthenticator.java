package com.bririvel.gigatag.communication.backend;

import android.util.Log;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Proxy;

/**
 * OkHttp calls authenticate after a 401 and retries the returned request with Basic credentials.
 * The same header is sent on every retry.
 */
public class CloudAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        Log.i("", "authenticate" + response);
        return response.request().newBuilder().header("Authorization", "Basic <CLOUD_BASIC_AUTH_CREDENTIALS>").build();
    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        // Returning null declines proxy authentication, so a 407 reaches the caller unchanged.
        return null;
    }
}
