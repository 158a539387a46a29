/*
 * Retrofit endpoint that fetches app instances as an RxJava Observable of a paged QueryResponse,
 * asking for JSON through the Accept header.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.endpoints;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;

import retrofit.http.GET;
import retrofit.http.Headers;

import rx.Observable;

public interface AppInstanceService {
    @GET("/")
    @Headers("Accept: application/json")
    Observable<QueryResponse<AppInstance>> getAllAppInstancesByUser();
}
