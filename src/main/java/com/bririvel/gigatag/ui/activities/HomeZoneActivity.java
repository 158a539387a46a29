/*
 * Lets the user place a home zone by moving a map under a fixed circle overlay, then saves that
 * circle as a geofence. The map moves by hand, by picking an address suggestion whose place
 * details pan the camera, or by jumping to the last fused location. On save, the circle's
 * on-screen radius is converted to meters, clamped between 30 and 400, registered through
 * GoogleUtility and written to the user's database record before the screen closes. The save item
 * stays disabled until the camera has first been positioned on the stored zone.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.adapters.PlacesPredictionAutocompleteAdapter;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.geofence.CirclePaintView;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.utils.GoogleUtility;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class HomeZoneActivity extends BaseActivity {

	private CirclePaintView circleView;
	private GoogleMap map;
	private AutoCompleteTextView mAutocomplete;
	private PlacesPredictionAutocompleteAdapter adapter;
	private GoogleUtility homeZoneUtility;
	private boolean isSaveButtonEnabled = false;
	private GtagAppUser gtagAppUser;
	/**
	 * The camera listener holds zoom between 15.003868 (MAX_ZOOM_LEVEL, farthest out) and
	 * 18.740833 (MIN_ZOOM_LEVEL, closest in); DEFAULT_ZOOM_LEVEL lies inside that range.
	 */
	private static final float MAX_ZOOM_LEVEL = 15.003868f, MIN_ZOOM_LEVEL = 18.740833f, DEFAULT_ZOOM_LEVEL = 18.004f;
	/**
	 * The saved radius is clamped to this range, in meters.
	 */
	private static final int MIN_GEOFENCE_RADIUS = 30;
	private static final int MAX_GEOFENCE_RADIUS = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout because initializeLayoutComponents passes it to the
		// autocomplete adapter.
		homeZoneUtility = new GoogleUtility(this);
		setContentView(R.layout.activity_home_zone);
		initializeLayoutComponents();
		initializeActivityState();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, which disconnects the API client each time the activity stops.
		homeZoneUtility.initializeComponents();
	}

	@Override
	protected void onStop() {
		super.onStop();
		homeZoneUtility.getmGoogleApiClient().disconnect();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_save, menu);
		// Reflects isSaveButtonEnabled; enableSaveButton invalidates the menu so this runs again
		// with the new value.
		menu.findItem(R.id.menu_ok).setEnabled(isSaveButtonEnabled);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.menu_ok) {
			// Example: a measured 450 m is saved as 400, and 12 m as 30.
			float radius = calculateGeofenceRadius();
			if (radius > MAX_GEOFENCE_RADIUS) {
				radius = MAX_GEOFENCE_RADIUS;
			}
			if (radius < MIN_GEOFENCE_RADIUS) {
				radius = MIN_GEOFENCE_RADIUS;
			}
			// The camera target is the zone's center and is stored as the home zone coordinates.
			LatLng currentLatLng = map.getCameraPosition().target;
			Preferences pref = new Preferences(this);
			homeZoneUtility.addUpdateGeofence(
											pref.getUserName(""), map.getCameraPosition().target, radius);
			homeZoneUtility.setGeofence();
			gtagAppUser.setHomeZoneCreationTime(new Date().getTime());
			gtagAppUser.setHomeZoneLatitude(currentLatLng.latitude);
			gtagAppUser.setHomeZoneLongitude(currentLatLng.longitude);
			gtagAppUser.setHomeZoneRadius(radius);
			// The address is stored empty whatever text the search field holds.
			gtagAppUser.setHomeZoneAddress("");

			dbDataSource.updateUserSpecificDataToDatabase(gtagAppUser, false);

			Log.d("", "Geofence set for radius " + radius);
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

	private void initializeLayoutComponents() {
		setTitle(getResources().getString(R.string.homezone_set_homezone));
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		mAutocomplete = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		adapter = new PlacesPredictionAutocompleteAdapter(this, android.R.layout.simple_list_item_1, homeZoneUtility);
		mAutocomplete.setAdapter(adapter);
		mAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Choosing a suggestion requests full place details asynchronously;
				// placeDetailsCallback moves the camera once they arrive.
				final GoogleUtility.Places item = adapter.getItem(position);
				final String placeId = String.valueOf(item.getPlaceId());
				Log.i("", "Autocomplete item selected: " + item.getDescription());

				/*
				 * Issue a request to the Places Geo Data API to retrieve a Place object with additional details about the place.
				 */
				homeZoneUtility.getPlaceDetails(placeId, placeDetailsCallback);
				new KeyboardUtility(HomeZoneActivity.this).hideSoftKeyboard();
			}

		});
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// A zoom past either bound animates back to it, so the circle overlay always
				// covers a limited span of meters.
				if (cameraPosition.zoom > MIN_ZOOM_LEVEL) {
					map.animateCamera(CameraUpdateFactory.zoomTo(MIN_ZOOM_LEVEL));
				}
				if (cameraPosition.zoom < MAX_ZOOM_LEVEL) {
					map.animateCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM_LEVEL));
				}

			}
		});
	}

	private void initializeActivityState() {
		// Runs only when the map exists; the stored zone is loaded for the user name kept in
		// preferences.
		if (map != null) {
			Preferences pref = new Preferences(this);
			gtagAppUser = dbDataSource.getUserSpecificDataFromDatabase(pref.getUserName(""));
			final LatLng latLng = new LatLng(gtagAppUser.getHomeZoneLatitude(), gtagAppUser.getHomeZoneLongitude());
			mAutocomplete.setText(gtagAppUser.getHomeZoneAddress());
			circleView = (CirclePaintView) findViewById(R.id.location_circle_paint_view);
			circleView.bringToFront();
			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					// The zoom is chosen so the stored radius fills the circle's on-screen
					// diameter.
					double zoom = getZoom(
										HomeZoneActivity.this, 2 * circleView.getRadius(), latLng, gtagAppUser.getHomeZoneRadius());
					// Both finish and cancel enable saving, so a user who interrupts the animation
					// still gets the save item.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) zoom), new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							enableSaveButton();
						}

						@Override
						public void onCancel() {
							enableSaveButton();
						}
					});
				}
			});
		}
	}

	/**
	 * This method calculates the google maps zoom level for a specific radius(in meters) at the specified latitude.
	 * 
	 * @param context
	 *            Current context(activity)
	 * @param widthPixels
	 *            Width in pixels
	 * @param latlng
	 *            Loaction lat long for which the zoom has to be calculated.
	 * @param radius
	 *            Radius in meters
	 * @return the zoom level
	 */
	public double getZoom(Context context, double widthPixels, LatLng latlng, float radius) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double equatorLength = 40075004; // in meters
		// Pixels are converted to density-independent units, the scale of the 256-unit map tiles.
		double widthInPixels = widthPixels / metrics.density;
		// Ground distance per map unit shrinks with the cosine of latitude.
		double factor = Math.cos(latlng.latitude * Math.PI / 180);
		// At zoom z the world is 256·2^z units wide, so 2·radius meters fill widthInPixels units
		// when 2^z equals this ratio; for 200 units, latitude 0 and radius 100 m it is about
		// 156543.
		double zoomLevel = equatorLength * widthInPixels * factor / ( (2.0 * radius * 256));
		// Change of base to log2, so the example above gives a zoom of about 17.26.
		zoomLevel = (Math.log(zoomLevel) / Math.log(2));
		return zoomLevel;
	}

	/**
	 * Call back that handles when place details are available.
	 */
	private ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			// On failure the buffer is still released before returning.
			if (!places.getStatus().isSuccess()) {
				// Request did not complete successfully
				Log.e("", "Place details error: " + places.getStatus().toString());
				places.release();
				return;
			}
			// Get the Place object from the buffer.
			final Place place = places.get(0);
			Log.i("", "Place details received: " + place.getName());
			map.animateCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
			places.release();
		}
	};

	private float calculateGeofenceRadius() {
		final LatLng current = map.getCameraPosition().target;
		// A screen point one circle radius left of the circle view's X, at the same Y, is
		// projected to map coordinates; its distance in meters from the camera target becomes the
		// radius.
		Point westPoint = new Point((int) (circleView.getX() - circleView.getRadius()), (int) circleView.getY());
		final LatLng westLatLng = map.getProjection().fromScreenLocation(westPoint);

		Location location = new Location("Current");
		location.setLatitude(current.latitude);
		location.setLongitude(current.longitude);
		Location westLocation = new Location("West");
		westLocation.setLatitude(westLatLng.latitude);
		westLocation.setLongitude(westLatLng.longitude);
		float mradius = location.distanceTo(westLocation);
		Log.e("", ">>>>>>> Distance calculated as " + mradius + " meters");
		return mradius;
	}

	/**
	 * Public with a single View parameter, the signature Android requires for layout onClick
	 * handlers.
	 */
	public void onClearAddressButtonClick(View view) {
		mAutocomplete.setText("");
	}

	public void onCurrentLocationButtonClick(View view) {
		Location location = homeZoneUtility.getLatestFusedLastSeenLocation();
		new KeyboardUtility(this).hideSoftKeyboard();
		// With no known location the camera stays put, but the search text is still cleared.
		if (location != null) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL));
		}
		mAutocomplete.setText("");
	}

	private void enableSaveButton() {
		isSaveButtonEnabled = true;
		invalidateOptionsMenu();
	}
}
