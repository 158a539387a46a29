/*
 * Declares the circle HTTP calls as a Retrofit interface, with each path relative to the endpoint
 * the service is built with. Reads return RxJava Observables, and writes send one of the circle
 * domain request classes as a JSON body. create is the only callback-style method: it returns void
 * and reports its outcome through the Callback it is given.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.endpoints;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleInvAcceptRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleInvitationRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleUpdateRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface CircleService {

    @GET("/")
    @Headers("Accept: application/json")
    Observable<QueryResponse<Circle>> getAll();

    /**
     * Same path as getAll, with the type added as a query parameter.
     */
    @GET("/")
    @Headers("Accept: application/json")
    Observable<QueryResponse<Circle>> getAllForType(@Query("type") String type);

    @GET("/{circleid}")
    @Headers("Accept: application/json")
    Observable<Circle> getCircle(@Path("circleid") long circleId);

    @Headers("Content-Type:application/json")
    @POST("/")
    void create(@Body CircleCreateRequest createRequest, Callback<Void> callback);

    /**
     * invite and join post to the same path and differ only in the body they send.
     */
    @Headers("Content-Type:application/json")
    @POST("/{circleid}")
    Observable<Void> invite(@Path("circleid") long circleId, @Body CircleInvitationRequest requst);

    @Headers("Content-Type:application/json")
    @POST("/{circleid}")
    Observable<Void> join(@Path("circleid") long circleId, @Body CircleInvAcceptRequest requst);

    @DELETE("/{circleid}")
    Observable<Void> deleteUser(@Path("circleid") long circleId);

    @Headers("Content-Type:application/json")
    @PUT("/{circleid}")
    Observable<Void> update(@Path("circleid") long circleId, @Body CircleUpdateRequest requst);

}
