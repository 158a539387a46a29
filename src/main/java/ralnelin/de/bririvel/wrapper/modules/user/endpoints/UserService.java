/*
 * Declares Retrofit calls on user and session resources, each returning an rx Observable. The oid
 * argument fills the {oid} path segment, and the three write calls are typed Void.
 */
package ralnelin.de.bririvel.wrapper.modules.user.endpoints;

import ralnelin.de.bririvel.wrapper.commons.retrofit.BODY_DELETE;
import ralnelin.de.bririvel.wrapper.modules.user.domain.InvalidateSessionRequest;
import ralnelin.de.bririvel.wrapper.modules.user.domain.UserResponse;
import ralnelin.de.bririvel.wrapper.modules.user.domain.UserUpdate;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface  UserService {

    @Headers("Accept: application/json")
    @GET("/users/{oid}")
    Observable<UserResponse> getUser(@Path("oid") String oid);

    @DELETE("/users/{oid}")
    Observable<Void>         deleteUser(@Path("oid") String oid);

    @Headers("Content-Type:application/json")
    @PUT("/users/{oid}")
    Observable<Void>         updateUser(@Path("oid") String oid, @Body UserUpdate userUpdate);

    /**
     * Unlike deleteUser, this call takes no path id and sends an InvalidateSessionRequest as its
     * body.
     */
    @BODY_DELETE("/sessions")
    Observable<Void>         invalidateSessions(@Body InvalidateSessionRequest body);
}
