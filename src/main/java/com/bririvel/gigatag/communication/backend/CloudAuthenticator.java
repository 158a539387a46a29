package com.bririvel.gigatag.communication.backend;

import android.util.Log;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Proxy;

/**
 * OkHttp calls authenticate after a 401 and retries the returned request with Basic credentials.
 * If the request that got the 401 already carried these credentials, null is returned to stop retrying.
 */
public class CloudAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        Log.i("", "authenticate" + response);
        String credential = "Basic <CLOUD_BASIC_AUTH_CREDENTIALS>";
        if (credential.equals(response.request().header("Authorization"))) {
            return null;
        }
        return response.request().newBuilder().header("Authorization", credential).build();
    }

    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        // Returning null declines proxy authentication, so a 407 reaches the caller unchanged.
        return null;
    }
}
