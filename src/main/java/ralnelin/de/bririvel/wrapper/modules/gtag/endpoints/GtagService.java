/*
 * Declares the Retrofit endpoints for gtags: fetch one or all, post discoveries, create, update
 * and delete, with the id placed into the path where one is needed. Every method except create
 * returns an Observable, whose request runs when it is subscribed. Create instead takes a Callback
 * and returns nothing, so its outcome arrives only through that callback.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.endpoints;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.DiscoveryRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.GtagCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.GtagUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.PostDiscoveriesResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface GtagService {

	@GET("/{gtagid}")
	@Headers("Accept: application/json")
	Observable<GTag> getGtag(@Path("gtagid") long gtagid);

	@Headers("Content-Type:application/json")
	@POST("/discoveries")
	Observable<PostDiscoveriesResponse> sendDiscovered(@Body DiscoveryRequest request);

	/**
	 * Uses Retrofit's callback style, so the call returns at once and success or failure is
	 * delivered to the callback.
	 */
	@Headers("Content-Type:application/json")
	@POST("/")
	void create(@Body GtagCreateRequest createRequest, Callback<Void> callback);

	@Headers("Content-Type:application/json")
	@PUT("/{gtagid}")
	Observable<Void> update(@Path("gtagid") long gtagid, @Body GtagUpdateRequest updateRequest);

	@DELETE("/{gtagid}")
	Observable<Void> delete(@Path("gtagid") long gtagId);

	/**
	 * Returns a paged wrapper rather than a bare list, and sends no page arguments.
	 */
	@GET("/")
	@Headers("Accept: application/json")
	Observable<QueryResponse<GTag>> getAllGtags();
}
