/*
 * Retrofit endpoints for the current user's profile: a GET that emits the parsed Profile, and a
 * PUT that sends a JSON ProfileUpdateRequest body and emits no value.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.endpoints;

import ralnelin.de.bririvel.wrapper.entities.Profile;
import ralnelin.de.bririvel.wrapper.modules.profile.domain.ProfileUpdateRequest;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PUT;

import rx.Observable;

public interface ProfileService {

	@GET("/")
	@Headers("Accept: application/json")
	Observable<Profile> getProfile();

	// updates the profile settings of currently logged in user
	@Headers("Content-Type:application/json")
	@PUT("/")
	Observable<Void> updateProfile(@Body ProfileUpdateRequest profileRequest);

}
