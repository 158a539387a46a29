package com.bririvel.gigatag.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.utils.GoogleUtility;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.functions.Action1;

/**
 * This activity is used to activate the home zone for the logged in user.
 */
public class ActivateHomeZoneActivity extends BaseActivity {

    private GtagAppUser gtagAppUser;

    private LinearLayout notificationLayout;
    private LinearLayout homeZoneAddress;
    private GoogleUtility homeZoneUtility;
    private ImageView homeZoneAddressArrow;

    /**
     * Stops the address retrieval callbacks from updating the UI while the
     * activity is paused
     */
    private boolean isActivityRunning = false;

    private ImageView homeZoneRadiusIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeZoneUtility = new GoogleUtility(this);
        setActivityLayoutwithSideDrawer(R.layout.activity_activate_homezone, true);
    }

    /**
     * Here we initialize the layout for active home zone activity, like
     * the title, the switches and their listeners
     */
    private void initializeLayoutComponents() {
        setTitle(getResources().getString(R.string.homezone));

        homeZoneRadiusIcon = (ImageView) findViewById(R.id.homezone_radius_icon);
        homeZoneAddress = (LinearLayout) findViewById(R.id.homezone_address);
        notificationLayout = (LinearLayout) findViewById(R.id.homezone_notification);
        homeZoneAddressArrow = (ImageView) findViewById(R.id.select_homezone);

        findViewById(R.id.homezone_sticky_message_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });

        // used for home zone address text on top right
        final TextView currentHomeZone = (TextView) findViewById(R.id.current_homezone);

        // used for home zone activation in below settings
        final Switch homeZoneActivationSwitch = (Switch) findViewById(R.id.homezone_activation_switch);

        final Switch homeZoneNotificationActivationSwitch = (Switch) findViewById(R.id.homezone_notification_switch);
        final Preferences pref = new Preferences(this);

        // The record is looked up by the stored user name. The code below assumes a record is
        // always returned.
        gtagAppUser = dbDataSource.getUserSpecificDataFromDatabase(pref.getUserName(""));

        if (gtagAppUser.isHomeZoneActive()) {
            homeZoneActivationSwitch.setChecked(true);
            updateUIForActiveHomezone(currentHomeZone);
            homeZoneNotificationActivationSwitch.setChecked(gtagAppUser.isHomeZoneNotificationActive());
        } else {
            homeZoneAddress.setEnabled(false);
            setHomeZoneAddress(currentHomeZone);
            updateUIForDisabledHomezone(currentHomeZone);
        }

        homeZoneActivationSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Enabling the switch stamps the creation time in milliseconds since the
                        // epoch and resets the in-range flag. The record is written to the
                        // database before the geofence is set from it.
                        if (isChecked) {
                            gtagAppUser.setCurrentUserId(pref.getUserName(""));
                            gtagAppUser.setIsHomeZoneActive(true);
                            gtagAppUser.setHomeZoneCreationTime(new Date().getTime());
                            gtagAppUser.setIsHomeZoneDeviceInRange(false);
                            dbDataSource.updateUserSpecificDataToDatabase(gtagAppUser, true);
                            homeZoneUtility.setHomeZoneForUser(gtagAppUser);
                            updateUIForActiveHomezone(currentHomeZone);
                        } else {
                            // Disabling the switch removes the geofence keyed by the same user
                            // name that was used to create it.
                            gtagAppUser.setIsHomeZoneActive(false);
                            gtagAppUser.setIsHomeZoneDeviceInRange(false);

                            // Removing Geofence
                            homeZoneUtility.removeGeofence(pref.getUserName(""));

                            dbDataSource.updateUserSpecificDataToDatabase(gtagAppUser, true);
                            updateUIForDisabledHomezone(currentHomeZone);
                        }
                    }
                });

        // used for home zone notification activation in below settings
        homeZoneNotificationActivationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // This only changes the in-memory user; onPause writes it to the database.
                gtagAppUser.setIsHomeZoneNotificationActive(isChecked);

            }
        });

    }

    /**
     * This method is used for updating UI for active home zone.
     *
     * @param currentHomeZone This param holds current home zone address.
     */
    private void updateUIForActiveHomezone(TextView currentHomeZone) {
        setHomeZoneAddress(currentHomeZone);
        notificationLayout.setVisibility(View.VISIBLE);
        currentHomeZone.setTextColor(Color.BLACK);
        homeZoneAddress.setEnabled(true);
        homeZoneRadiusIcon.setColorFilter(null);
    }

    /**
     * This method is used for updating UI for inactive home zone.
     *
     * @param currentHomeZone This param holds current home zone address.
     */
    private void updateUIForDisabledHomezone(TextView currentHomeZone) {
        // This also clears the active flag on the user object, so the later save in onPause stores
        // the home zone as inactive.
        gtagAppUser.setIsHomeZoneActive(false);
        currentHomeZone.setTextColor(getResources().getColor(R.color.dark_grey));
        homeZoneRadiusIcon.setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
        homeZoneAddress.setEnabled(false);
        notificationLayout.setVisibility(View.GONE);
    }

    /**
     * This method is used for setting home zones address.
     *
     * @param currentHomeZone This param is used for set address to home zones address field.
     */
    private void setHomeZoneAddress(TextView currentHomeZone) {
        // An empty address together with -999 coordinates means no home zone location is
        // configured. In that case the device's last known location is shown instead.
        if ("".equals(gtagAppUser.getHomeZoneAddress())) {
            if (gtagAppUser.getHomeZoneLatitude() != -999
                    && gtagAppUser.getHomeZoneLongitude() != -999) {
                setConfiguredHomeZoneAddress(currentHomeZone);
            } else {
                setDefaultHomeZoneAddress(currentHomeZone);
            }
        } else {
            currentHomeZone.setText(gtagAppUser.getHomeZoneAddress());
        }
    }

    /**
     * This method is used for setting default home zones address.
     *
     * @param currentHomeZone This param is used for set address to home zones address field.
     */
    private void setDefaultHomeZoneAddress(final TextView currentHomeZone) {
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getApplicationContext());
        locationProvider.getLastKnownLocation()
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(Location currentLocation) {
                        // No last known location leaves no address to show, so the arrow, radius
                        // icon and divider are hidden.
                        if (currentLocation == null) {
                            hideCurrentAddressBarIcons();
                        } else {
                            final LatLng retrievedLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                            // When offline the empty address is passed on, and
                            // updateDefaultHomeZoneAddress treats it as not found.
                            String retrievedAddress = "";
                            if (hasConnection(ActivateHomeZoneActivity.this)) {
                                // Retrieving address
                                homeZoneUtility.new RetriveGeoCode(
                                        new GoogleUtility.onAddressReceiveListener() {

                                            @Override
                                            public void retriveAddress(
                                                    String retrievedAddress) {
                                                // Geocoding finishes asynchronously, so the result
                                                // is dropped if the activity has been paused in the
                                                // meantime.
                                                if (isActivityRunning) {
                                                    updateDefaultHomeZoneAddress(retrievedLocation,
                                                            retrievedAddress, currentHomeZone);
                                                }
                                            }
                                        }).execute(retrievedLocation);
                            } else {
                                updateDefaultHomeZoneAddress(retrievedLocation,
                                        retrievedAddress, currentHomeZone);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // No location could be read, so there is no address to show.
                        hideCurrentAddressBarIcons();
                    }
                });
    }

    /**
     * This method is used for updating default home zone address to UI
     *
     * @param retrievedLocation Contains Latitude and Longitude
     * @param retrievedAddress  Address for Lat and Lng
     * @param currentHomeZone   This param is used for set address to home zones address field.
     */
    private void updateDefaultHomeZoneAddress(LatLng retrievedLocation, String retrievedAddress, final TextView currentHomeZone) {
        if (retrievedAddress != null
                && !"".equals(retrievedAddress)) {
            currentHomeZone.setText(retrievedAddress);
            // set Icon Arrow Visible
            homeZoneAddressArrow.setVisibility(View.VISIBLE);
            homeZoneRadiusIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.address_divider).setVisibility(View.VISIBLE);
            // Only an active home zone takes the current location and address as its own. They are
            // saved later in onPause.
            if (gtagAppUser.isHomeZoneActive()) {
                gtagAppUser.setHomeZoneLatitude(retrievedLocation.latitude);
                gtagAppUser.setHomeZoneLongitude(retrievedLocation.longitude);
                gtagAppUser.setHomeZoneAddress(retrievedAddress);
            }
        } else {
            hideCurrentAddressBarIcons();
        }
    }

    /**
     * Hides icons next to address: arrow, radius icon, divider
     */
    private void hideCurrentAddressBarIcons() {
        // set Icon Arrow Invisible
        homeZoneAddressArrow.setVisibility(View.GONE);
        homeZoneRadiusIcon.setVisibility(View.GONE);
        findViewById(R.id.address_divider).setVisibility(View.GONE);
        // unclickable
        homeZoneAddress.setEnabled(false);
    }

    /**
     * This method is used for set configured address to address field.
     *
     * @param currentHomeZone This param is used for set address to home zones address field.
     */
    private void setConfiguredHomeZoneAddress(final TextView currentHomeZone) {
        final LatLng retrievedLocation = new LatLng(
                gtagAppUser.getHomeZoneLatitude(),
                gtagAppUser.getHomeZoneLongitude());
        // When offline the empty address makes updateConfiguredHomeZoneAddress show the "address
        // not available" text.
        String retrievedAddress = "";
        if (hasConnection(this)) {
            homeZoneUtility.new RetriveGeoCode(
                    new GoogleUtility.onAddressReceiveListener() {

                        @Override
                        public void retriveAddress(String retrievedAddress) {
                            // The result is dropped if the activity was paused before geocoding
                            // finished.
                            if (isActivityRunning) {
                                updateConfiguredHomeZoneAddress(retrievedLocation,
                                        retrievedAddress, currentHomeZone);
                            }
                        }
                    }).execute(retrievedLocation);
        } else {
            updateConfiguredHomeZoneAddress(retrievedLocation,
                    retrievedAddress, currentHomeZone);
        }
    }

    /**
     * This method is used for updating configured home zone address to UI
     *
     * @param retrievedLocation Contains Latitude and Longitude
     * @param retrievedAddress  Address for Lat and Lng
     * @param currentHomeZone   This param is used for set address to home zones address field.
     */
    private void updateConfiguredHomeZoneAddress(LatLng retrievedLocation, String retrievedAddress, final TextView currentHomeZone) {
        if (retrievedAddress != null
                && !"".equals(retrievedAddress)) {
            gtagAppUser.setHomeZoneAddress(retrievedAddress);
            currentHomeZone.setText(retrievedAddress);
        } else {
            currentHomeZone.setText(getResources().getString(R.string.homezone_address_not_available));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initializeComponents prepares the Google API client that onStop disconnects.
        homeZoneUtility.initializeComponents();
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeZoneUtility.getmGoogleApiClient().disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The second argument is true only when the home zone is inactive.
        dbDataSource.updateUserSpecificDataToDatabase(gtagAppUser, gtagAppUser.isHomeZoneActive() ? false : true);
        unregisterAllConnectivityReceivers();
        // This is cleared after saving, so pending address callbacks no longer update the UI.
        isActivityRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        registerAllConnectivityReceivers();
        // The layout is initialised on every resume, so the user record is read again and the
        // switches are set up fresh. This way the screen shows changes made in HomeZoneActivity.
        initializeLayoutComponents();
    }

    /**
     * This method is used for when home zone address click button is clicked.
     *
     * @param view A view to start the address click button.
     */
    public void onAddressLayoutClick(View view) {
        startActivity(new Intent(this, HomeZoneActivity.class));
    }

}
