// Stand-in for Play services' Places: autocomplete hands on to android.location.Geocoder, one prediction per Address.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeocoderPlaces();

    private static final String TAG = "Places";
    private static final int MAX_RESULTS = 5;

    private Places() {
    }

    /** Remembers the Address behind every prediction id it hands out, for getPlaceById. */
    private static final class GeocoderPlaces implements GeoDataApi {
        private final Map<String, Place> places = new ConcurrentHashMap<String, Place>();
        private final AtomicInteger nextId = new AtomicInteger();

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
            // Bounds and filter are ignored and the results come from the platform Geocoder, at
            // most five, whereas Play services queries its Places service, biased by the bounds
            // and filtered by place type.
            for (Address address : geocode(client.getContext(), query)) {
                // Ids are counters held only in this instance's map, so getPlaceById resolves only
                // ids handed out here in the same process, unlike Play services' place ids.
                String id = "place-" + nextId.incrementAndGet();
                String description = describe(address, query);
                LatLng latLng = address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
                places.put(id, new GeocodedPlace(description, latLng));
                predictions.add(new AutocompletePrediction(id, description));
            }
            // The result is computed on the calling thread before it is returned, which blocks
            // while the geocoder works, up to 30 seconds on API 33 and later. Play services
            // returns the PendingResult at once and fills it in the background.
            return new PendingResult<AutocompletePredictionBuffer>(
                    new AutocompletePredictionBuffer(new Status(Status.SUCCESS), predictions));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<Place>();
            for (String id : placeIds) {
                Place place = id == null ? null : places.get(id);
                if (place == null) {
                    return new PendingResult<PlaceBuffer>(
                            new PlaceBuffer(new Status(Status.ERROR), Collections.<Place>emptyList()));
                }
                found.add(place);
            }
            return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(Status.SUCCESS), found));
        }

        private static List<Address> geocode(Context context, String query) {
            Geocoder geocoder = new Geocoder(context);
            if (Build.VERSION.SDK_INT < 33) {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
                    return addresses != null ? addresses : Collections.<Address>emptyList();
                } catch (IOException e) {
                    Log.e(TAG, "geocoder failed", e);
                    return Collections.<Address>emptyList();
                }
            }
            final AtomicReference<List<Address>> result = new AtomicReference<List<Address>>(
                    Collections.<Address>emptyList());
            final CountDownLatch done = new CountDownLatch(1);
            geocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.set(addresses);
                    done.countDown();
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "geocoder failed: " + errorMessage);
                    done.countDown();
                }
            });
            try {
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result.get();
        }

        private static String describe(Address address, String query) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null) {
                    sb.append(sb.length() > 0 ? ", " : "").append(address.getAddressLine(i));
                }
            }
            if (sb.length() == 0) {
                sb.append(address.getFeatureName() != null ? address.getFeatureName() : query);
            }
            return sb.toString();
        }
    }

    private static final class GeocodedPlace implements Place {
        private final String name;
        private final LatLng latLng;

        GeocodedPlace(String name, LatLng latLng) {
            this.name = name;
            this.latLng = latLng;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
