/*
 * Declares a single Retrofit endpoint that posts a discovery request as JSON to the service root.
 * It returns the parsed response as an Observable, so the request is made only when that
 * Observable is subscribed.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.endpoints;

import ralnelin.de.bririvel.wrapper.modules.gtag.domain.DiscoveryRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.PostDiscoveriesResponse;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

public interface DiscoveryService {
	@Headers("Content-Type:application/json")
	@POST("/")
	Observable<PostDiscoveriesResponse> updateDiscovered(@Body DiscoveryRequest request);
}
