/*
 * Declares the event endpoints as Retrofit calls: single fetch, query, projection query, create
 * and delete, with reads returned as RxJava Observables.
 */
package ralnelin.de.bririvel.wrapper.modules.event.endpoints;

import java.util.Map;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.modules.event.domain.EventCreateRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

import rx.Observable;

/**
 * Service for event api.
 */
public interface EventService {

    @GET("/{eventid}")
    @Headers("Accept: application/json")
    Observable<Event> getEvent(@Path("eventid") long eventId);

    /**
     * encodeValues=false puts the values into the URL without encoding, so the commas in a type
     * list or in registration,asc reach the server as written.
     */
    @GET("/")
    @Headers("Accept: application/json")
    Observable<QueryResponse<Event>> getEventQuery(
            @QueryMap(encodeValues=false) Map<String, String> queryParams);

    @GET("/projection={projection}")
    @Headers("Accept: application/json")
    Observable<QueryResponse<Event>> getEventSpecialQuery(
            @Path("projection") String projection,
            @QueryMap(encodeValues=false) Map<String, String> queryParams);

    /**
     * Create reports through the callback instead of an Observable, and the result has no body.
     */
    @POST("/")
    @Headers("Content-Type:application/json")
    void create(@Body EventCreateRequest request, Callback<Void> callback);

    @DELETE("/{eventid}")
    Observable<Void> delete(@Path("eventid") long eventId);
}
