package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bririvel.gigatag.broadcast.GeofenceTransitonService;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The code for connecting to GooglePlayservice and Setting Geofence
 * 
 */
public class GoogleUtility implements ConnectionCallbacks,
		OnConnectionFailedListener, ResultCallback<Status> {

	/**
	 * Constant for google maps package name.
	 */
	private static final String GOOGLE_MAPS_PKG_NAME = "com.google.android.apps.maps";

	/**
	 * Constant for connecting to google maps, used to set the location to be
	 * located in Uri.
	 */
	private static final String GOOGLE_MAPS_QUERY_PARAMETER = "google.navigation:q=";

	/**
	 * Constant which holds the comma to be added between latitude and
	 * longitude.
	 */
	private static final String COMMA = ",";

	/**
	 * Holds the request code when GooglePlayservice api failed.
	 */
	private static final int REQUEST_CODE_GOOGLE_CONNECTION_FAILED = 78721;

	/**
	 * Holds the google play client object
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Holds the list of geofences set on the map
	 */
	private List<Geofence> mGeofenceList;

	/**
	 * Holds pending intent fired on geofence zone is crossed.
	 */
	private PendingIntent mGeofencePendingIntent;

	/**
	 * Holds the boolean flag which indicates that geofence can be set only
	 * after the client is connected to Google Api client.
	 */
	private boolean shouldGeofenceBeSetAfterClientConnection;

	/**
	 * Holds the context of the current classed passed from the calling class.
	 */
	private final Context mContext;

	/**
	 * Constructor.
	 * 
	 * @param mContext
	 *            holds the context set.
	 */
	public GoogleUtility(Context mContext) {
		this.mContext = mContext;

	}

	/**
	 * Method to get the Geofence pending intent.
	 * 
	 * @return the pending intent.
	 */
	public PendingIntent getmGeofencePendingIntent() {
		return mGeofencePendingIntent;
	}

	/**
	 * Method to set the Geofence pending intent.
	 */
	public void setmGeofencePendingIntent(PendingIntent mGeofencePendingIntent) {
		this.mGeofencePendingIntent = mGeofencePendingIntent;
	}

	/**
	 * Method to get the Google API client.
	 * 
	 * @return the api client.
	 */
	public GoogleApiClient getmGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Method to set the Google api client.
	 * 
	 * @param apiClient
	 *            holds the google api client.
	 */
	public void setmGoogleApiClient(GoogleApiClient apiClient) {
		this.mGoogleApiClient = apiClient;
	}

	/**
	 * Method to get the list of geofence.
	 * 
	 * @return the list of geofence.
	 */
	public List<Geofence> getmGeofenceList() {
		return mGeofenceList;
	}

	/**
	 * Method to set the geofence list.
	 */
	public void setmGeofenceList(List<Geofence> mGeofenceList) {
		this.mGeofenceList = mGeofenceList;
	}

	/**
	 * Method to initialize the Google api client and to add current initialize
	 * the geofence list.
	 */
	public void initializeComponents() {
		// Nothing here may be used before this runs: the client and the geofence list are both
		// null until then. Connection is asynchronous, so the client is usually not yet connected
		// when this method returns.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
				.build();
		mGoogleApiClient.connect();
		mGeofenceList = new ArrayList<Geofence>();

	}

	/**
	 * Add/update the geofence on the map.
	 * 
	 * @param key
	 *            holds the key associaited with tag.
	 */
	public void addUpdateGeofence(String key, LatLng latLng, float radius) {
		// This only appends to the local list; nothing is registered until setGeofence runs.
		// Adding the same key twice leaves two entries in the list.
		mGeofenceList.add(new Geofence.Builder().setRequestId(key)
				.setCircularRegion(latLng.latitude, latLng.longitude, radius)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
						| Geofence.GEOFENCE_TRANSITION_EXIT).build());
	}

	/**
	 * Method to set the geofence on the map.
	 */
	public void setGeofence() {
		Log.e("TAG", "=== Set Geofence");
		// Before the connection is up, the request is deferred with a flag; onConnected calls this
		// method again once the client connects.
		if (!mGoogleApiClient.isConnected()) {
			Log.e("TAG", "Google Client not connected");
			shouldGeofenceBeSetAfterClientConnection = true;

		} else {
			// Cleared so that a later reconnect does not send the same geofences a second time.
			shouldGeofenceBeSetAfterClientConnection = false;
			try {
				// The whole list is sent each time and is never cleared, so every earlier entry is
				// sent again along with the new one.
				LocationServices.GeofencingApi
						.addGeofences(mGoogleApiClient, getGeofencingRequest(),
								getGeofencePendingIntent()).setResultCallback(
								this);
			} catch (SecurityException securityException) {
				// Thrown when the app lacks location permission; the geofences are then not
				// registered and the flag stays cleared.
				Log.e("TAG", "Security Exception " + securityException);
			}

		}

	}

	/**
	 * Returns a GeofencingRequest.
	 */
	private GeofencingRequest getGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// With this trigger, an enter event also fires at once if the device is already inside a
		// fence when it is added.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(mGeofenceList);
		return builder.build();
	}

	/**
	 * Gets a PendingIntent to send with the request to add or remove Geofences.
	 */
	private PendingIntent getGeofencePendingIntent() {
		PendingIntent geofencePendingIntent = null;
		// A PendingIntent set from outside wins. The one built below is not stored, but with the
		// same component, request code 0 and FLAG_UPDATE_CURRENT the system hands back an equal
		// PendingIntent each time.
		if (mGeofencePendingIntent != null) {
			geofencePendingIntent = mGeofencePendingIntent;
		} else {
			Intent intent = new Intent(mContext,
					GeofenceTransitonService.class);
			geofencePendingIntent = PendingIntent.getService(mContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

		}

		return geofencePendingIntent;
	}

	/**
	 * Shared by both adding and removing geofences; failures are only logged.
	 */
	@Override
	public void onResult(Status status) {
		if (status.isSuccess()) {
			Log.e("TAG", "== Geofence request success");
		} else {
			// Get the status code for the error and log it using a
			// user-friendly message.
			String errorMessage = getErrorString(status.getStatusCode());
			Log.e("TAG", errorMessage);
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i("TAG", "Google Client Connection Failed");
		if (connectionResult.hasResolution()) {
			try {

				// The context must be an Activity whenever a resolution exists, or this cast
				// throws. The outcome goes to that activity's onActivityResult with this request
				// code.
				connectionResult.startResolutionForResult((Activity) mContext,
						REQUEST_CODE_GOOGLE_CONNECTION_FAILED);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent.
				Log.e("TAG", "Unable to find a resolution" + e);

			}
		}

	}

	@Override
	public void onConnected(Bundle arg0) {
		Log.i("TAG", "Google Client Connected");

		// The flag is only set while the client is disconnected, so this runs only for a deferred
		// request.
		if (shouldGeofenceBeSetAfterClientConnection) {
			setGeofence();
		}

	}

	@Override
	public void onConnectionSuspended(int arg0) {

		Log.i("TAG", "Google Client Suspended");
		switch (arg0) {
		case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
			Log.d("TAG", "CAUSE_SERVICE_DISCONNECTED");
			break;
		case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
			Log.d("TAG", "CAUSE_NETWORK_LOST");

			break;
		}

	}

	/**
	 * Get the address from Latlng object
	 */
	public String getAddressFromLatlng(LatLng latLng) {
		String address = null;
		if (latLng == null) {
			return null;
		} else {

			try {
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				// This is a blocking network lookup, so it must run off the main thread, as
				// RetriveGeoCode does.
				List<Address> addresses = geocoder.getFromLocation(
						latLng.latitude, latLng.longitude, 1);
				StringBuilder sb = new StringBuilder();
				if (addresses != null && !addresses.isEmpty()) {
					Address addressLatLng = addresses.get(0);
					if (addressLatLng == null) {
						return null;
					} else {
						sb = getLocationAddress(addressLatLng);
					}
				}
				// No match gives an empty string, while an IOException leaves the result null.
				address = sb.toString();
			} catch (IOException e) {
				Log.e("Error", e.getMessage(), e);
			}
		}
		return address;

	}

	/**
	 * Method to get the location address
	 * 
	 * @param address
	 *            holds the address: array.
	 * @return the string builder.
	 */
	private StringBuilder getLocationAddress(Address address) {
		StringBuilder sb = new StringBuilder();
		// Parts are joined with ", ", e.g. line "1 Main St", locality "Springfield" and admin area
		// "IL" give "1 Main St, Springfield, IL".
		if (address.getAddressLine(0) != null) {
			sb.append(address.getAddressLine(0));
		}

		if (address.getSubLocality() != null) {
			sb.append(", ").append(address.getSubLocality());
		}

		if (address.getLocality() != null) {
			sb.append(", ").append(address.getLocality());
		}

		if (address.getAdminArea() != null) {
			sb.append(", ").append(address.getAdminArea());
		}
		return sb;
	}

	/**
	 * Method to remove the geofence.
	 * 
	 * @param geofenceID
	 *            holds the id of geofence.
	 */
	public void removeGeofence(String geofenceID) {
		List<String> geofenceList = new ArrayList<String>();
		geofenceList.add(geofenceID);
		Iterator<Geofence> fences = mGeofenceList.iterator();
		while (fences.hasNext()) {
			if (fences.next().getRequestId().equals(geofenceID)) {
				fences.remove();
			}
		}
		if (mGeofenceList.isEmpty()) {
			shouldGeofenceBeSetAfterClientConnection = false;
		}
		// When the client is not connected this only drops the fence from the local list, so the
		// next setGeofence does not register it again.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
					geofenceList).setResultCallback(this);

		}
	}

	/**
	 * Method to return the error string based on the status of the request.
	 * 
	 * @param errorCode
	 *            the error code to be returned.
	 * @return the string representation of error code.
	 */
	public static String getErrorString(int errorCode) {
		String errorString;
		switch (errorCode) {
		case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
			errorString = "Geofence not available";
			break;
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
			errorString = "Too many geofences";
			break;
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
			errorString = "Many requests pending";
			break;
		default:
			errorString = "Unknown error";
			break;
		}

		return errorString;
	}

	public PendingResult<AutocompletePredictionBuffer> getAutoCompletePredictionRequest(
			String filterString) {

		// Restrict predictions to a single place type.
		Collection<Integer> array = new ArrayList<Integer>();
		array.add(1007);
		AutocompleteFilter filter = AutocompleteFilter.create(array);

		// Predictions are restricted by the fixed filter and biased toward fixed bounds, given
		// southwest corner first as LatLngBounds requires. The fully qualified name is needed
		// because the inner class Places shadows it.
		PendingResult result = com.google.android.gms.location.places.Places.GeoDataApi
				.getAutocompletePredictions(mGoogleApiClient, filterString,
						new LatLngBounds(new LatLng(-34.041458, 150.790100),
								new LatLng(-33.682247, 151.383362)), filter);
		return result;

	}

	public List<Places> getAutocompletePrediction(
			PendingResult<AutocompletePredictionBuffer> result) {
		// Wait for predictions, set the timeout.
		AutocompletePredictionBuffer autocompletePredictions = result.await(60,
				TimeUnit.SECONDS);
		final List<Places> resultList = new ArrayList<Places>(
				autocompletePredictions.getCount());
		final Status status = autocompletePredictions.getStatus();
		// When the client is not connected, an empty list is returned.
		if (!mGoogleApiClient.isConnected()) {
			Log.e("", "Google client not connected");
			autocompletePredictions.release();
		} else if (!status.isSuccess()) {

			Log.e("",
					"Error in autocomplete API call: " + status.toString());
			autocompletePredictions.release();

		} else {
			// Copy the results into our own data structure, because we can't
			// hold onto the buffer.
			Iterator<AutocompletePrediction> iterator = autocompletePredictions
					.iterator();

			// Values are copied out because the buffer's contents cannot be used after release.
			while (iterator.hasNext()) {
				AutocompletePrediction prediction = iterator.next();

				resultList.add(new Places(prediction.getPlaceId(), prediction
						.getDescription()));
			}

			Log.i("",
					"Received " + resultList.size() + " predictions.");

			// Release the buffer now that all data has been copied.
			autocompletePredictions.release();

		}

		return resultList;

	}

	public void getPlaceDetails(String placeId,
			ResultCallback<PlaceBuffer> callback) {
		PendingResult<PlaceBuffer> result = com.google.android.gms.location.places.Places.GeoDataApi
				.getPlaceById(mGoogleApiClient, placeId);
		// The callback receives a PlaceBuffer, which the receiver has to release once it has read
		// it.
		result.setResultCallback(callback);

	}

	/**
	 * Retrieves the last latest location from Google
	 */
	public Location getLatestFusedLastSeenLocation() {
		// Null when the client was never built or is not connected, and also when no location fix
		// is known.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

			return LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);

		} else {
			return null;
		}

	}

	/**
	 * Method to set the geofence for the user.
	 * 
	 * @param gtagAppUser
	 *            holds the current user object.
	 */
	public void setHomeZoneForUser(GtagAppUser gtagAppUser) {
		// Add geofence for region
		addUpdateGeofence(gtagAppUser.getCurrentUserId(), new LatLng(
				gtagAppUser.getHomeZoneLatitude(), gtagAppUser
						.getHomeZoneLongitude()), gtagAppUser
				.getHomeZoneRadius());

		// Set geofence to be loaded
		setGeofence();
	}

	/**
	 * Method to start the google maps activity.
	 */
	public void startNavigationActivity(double latitude, double longitude) {
		// Java formats the doubles without regard to locale, e.g. 52.5 and 13.4 give
		// "google.navigation:q=52.5,13.4".
		Uri navigation = Uri.parse(GOOGLE_MAPS_QUERY_PARAMETER + latitude
				+ COMMA + longitude);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigation);
		// Restricted to the maps app; when that app is not installed, the catch below shows a
		// toast instead.
		mapIntent.setPackage(GOOGLE_MAPS_PKG_NAME);
		try {
			mContext.startActivity(mapIntent);
		} catch (ActivityNotFoundException exception) {
			Toast.makeText(mContext,
					mContext.getString(com.bririvel.g_tag.R.string.google_maps_not_found),
					Toast.LENGTH_LONG).show();
			Log.e("", "Unable to start Google Maps",
					exception);
		}

	}
	public interface onAddressReceiveListener {
		/**
		 * Method implemented to update the address in UI.
		 * 
		 * @param address
		 *            address to b updated.
		 */
		public void retriveAddress(String address);
	}
	/**
	 * As an inner class it holds a reference to the enclosing GoogleUtility. Only the first LatLng
	 * is used and at least one must be passed. The listener receives null, an empty string or the
	 * address on the main thread.
	 */
	public class RetriveGeoCode extends AsyncTask<LatLng, Void, String> {
		private onAddressReceiveListener listener;

		public RetriveGeoCode(onAddressReceiveListener listener) {

			this.listener = listener;
		}

		@Override
		protected String doInBackground(LatLng... params) {
			return getAddressFromLatlng(params[0]);
		}

		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);
			if (listener != null) {
				listener.retriveAddress(address);
			}

		}
	}

	/**
	 * This name hides the Places API class inside this file.
	 */
	public class Places {
		/**
		 * the place id of google api
		 */
		private CharSequence placeId;
		/**
		 * the description of the places.
		 */
		private CharSequence description;
		private LatLng latLng;

		public Places(CharSequence placeId, CharSequence description) {
			this.placeId = placeId;
			this.description = description;
		}

		public CharSequence getPlaceId() {
			return placeId;
		}

		public CharSequence getDescription() {
			return description;
		}

		public LatLng getLatLng() {
			return latLng;
		}

		public void setLatLng(LatLng latLng) {
			this.latLng = latLng;
		}

		@Override
		public String toString() {
			// The description must not be null, or this throws.
			return description.toString();
		}

	}

}
