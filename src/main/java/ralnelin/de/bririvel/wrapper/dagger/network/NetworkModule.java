/*
 * Supplies the Retrofit networking pieces to the Dagger graph: one OkHttpClient shared per
 * application scope, a GsonConverter around the application-scoped Gson, and a RestAdapter.Builder
 * that combines both with a WrapperRequestInterceptor built from the TokenStore. Dagger resolves
 * the converter and client first, then passes them into the builder method.
 */
package ralnelin.de.bririvel.wrapper.dagger.network;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.retrofit.NetworkInterceptor;
import ralnelin.de.bririvel.wrapper.commons.retrofit.WrapperRequestInterceptor;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@dagger.Module
public class NetworkModule {

    @Provides
    RestAdapter.Builder provideRestAdapterBuilder(GsonConverter gson,
                                                  OkHttpClient okHttpClient,
                                                  TokenStore tokenStore) {

        // Not scoped, so every injection gets a fresh builder, left unbuilt for the consumer to
        // finish. FULL logging writes request and response headers and bodies to the log.
        return new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setRequestInterceptor(new WrapperRequestInterceptor(tokenStore))
                .setConverter(gson);
    }

    @Provides
    @ApplicationScope
    OkHttpClient provideOkHttpClient(NetworkInterceptor networkInterceptor) {
        final OkHttpClient okHttpClient = new OkHttpClient();
        // Clearing first leaves the network interceptor list holding only the given interceptor.
        okHttpClient.networkInterceptors().clear();
        okHttpClient.networkInterceptors().add(networkInterceptor);
        okHttpClient.setReadTimeout(20L, TimeUnit.SECONDS);
        return okHttpClient;
    }

    @Provides
    GsonConverter provideGsonConverter(@ApplicationScope Gson gson) {
        return new GsonConverter(gson);
    }
}
