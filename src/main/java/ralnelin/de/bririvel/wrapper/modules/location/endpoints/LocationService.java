/*
 * Declares the Retrofit endpoints for locations, each path relative to the service's base URL.
 * Listing and fetching return Observables of parsed results, create reports through a Callback,
 * and update and delete emit Void.
 */
package ralnelin.de.bririvel.wrapper.modules.location.endpoints;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.Location;
import ralnelin.de.bririvel.wrapper.modules.location.domain.LocationCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.location.domain.LocationUpdateRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface LocationService {

    @GET("/")
    @Headers("Accept: application/json")
    Observable<QueryResponse<Location>> getAllLocations();

    @GET("/{locid}")
    @Headers("Accept: application/json")
    Observable<Location> getLocation(@Path("locid") long circleId);

    @POST("/")
    @Headers("Content-Type:application/json")
    void create(@Body LocationCreateRequest locationCreateRequest, Callback<Void> callback);

    @PUT("/{locid}")
    @Headers("Content-Type:application/json")
    Observable<Void> update(@Path("locid") long locId, @Body LocationUpdateRequest locationUpdateRequest);

    /**
     * Sets neither an Accept nor a Content-Type header, since it sends no body.
     */
    @DELETE("/{locid}")
    Observable<Void> delete(@Path("locid") long locId);

}
