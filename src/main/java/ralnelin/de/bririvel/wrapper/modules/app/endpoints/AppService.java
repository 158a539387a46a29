/*
 * Declares the Retrofit REST interface for app resources, resolved against the adapter's base URL:
 * it lists all apps, creates one, and fetches, deletes or updates one by a numeric id placed in
 * the path. The reads, delete and update return RxJava Observables, while create reports through a
 * Retrofit Callback.
 */
package ralnelin.de.bririvel.wrapper.modules.app.endpoints;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.App;
import ralnelin.de.bririvel.wrapper.modules.app.domain.AppCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.app.domain.AppUpdateRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface AppService {

    @GET("/")
    @Headers("Accept: application/json")
    Observable<QueryResponse<App>> getAllApps();

    /**
     * Returns at once; the outcome arrives only through cb, and it carries no response body.
     */
    @POST("/")
    @Headers("Content-Type:application/json")
    void create(@Body AppCreateRequest appCreateRequest, Callback<Void> cb);

    @GET("/{appid}")
    @Headers("Accept: application/json")
    Observable<App> getApp(@Path("appid") long appid);

    @DELETE("/{appid}")
    Observable<Void> deleteApp(@Path("appid") long appid);

    @PUT("/{appid}")
    @Headers("Content-Type:application/json")
    Observable<Void> update(@Path("appid") long appid, @Body AppUpdateRequest appUpdateRequest);

}
