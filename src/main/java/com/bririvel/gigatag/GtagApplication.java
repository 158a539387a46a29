/*
 * Application subclass that sets up app-wide services when the process starts. onCreate turns on
 * crash reporting, builds the GA wrapper for the backend URL, moves stored user data from
 * preferences into the user table, and then subscribes an authentication-failure handler to the
 * wrapper. The wrapper must be assigned before that subscription, because the subscription reads
 * it through getGAWrapper. Other components reach the wrapper through getWrapperFrom, and the
 * analytics tracker is created only on first request.
 */
package com.bririvel.gigatag;

import android.app.Application;
import android.content.Context;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.communication.ApiUrl;
import com.bririvel.gigatag.communication.AuthErrorEventAction;
import com.bririvel.gigatag.dao.GtagAppUser;
import com.bririvel.gigatag.db.BleTagsDatabaseWraper;
import com.bririvel.gigatag.misc.Preferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.HasGAWrapper;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperBuilder;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "https://collector.tracepot.com/TRACEPOT_APP_ID")
public class GtagApplication extends Application implements HasGAWrapper{

    private GAWrapper gaWrapper;
    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls create a single tracker; every later call
     * returns the cached one.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Application#onCreate()
    */
    @Override
    public void onCreate() {
        super.onCreate();
        // Called right after super.onCreate, so the remaining start-up steps run with crash
        // reporting in place.
        ACRA.init(this);

        gaWrapper = GAWrapperBuilder.get().withUrl(ApiUrl.RALNELIN_BACKEND.getUrl())
                .withBasicAuth("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
                .init(this);

        Preferences pref = new Preferences(this);
        pref.updateHomeZoneKeysToBeUserSpecific();
        addUserSpecificDataToUserTable(pref);

        // Must come after the gaWrapper assignment above; until then getGAWrapper returns null.
        initAuthenticationFailedObserver();
    }

    /**
     * Method to check whether user specific data is stored in USER table. If not, add data into USER table.
     * @param pref Preferences object.
     */
    public void addUserSpecificDataToUserTable(Preferences pref) {
        String uid = pref.getUserName("");
        // An empty default means no user name is stored, and nothing is copied.
        if (!"".equals(uid)) {
            // check for the user record in user table, if not present add user specific data from preferences to user table.
            if (!pref.isUserTableUpdated(false)) {
                GtagAppUser user = pref.getUserSpecificInformation();
                BleTagsDatabaseWraper dbSource = BleTagsDatabaseWraper.getInstance(this);
                long insertedRow = dbSource.insertUserSpecificDataToDatabase(user);
                // Preference data is removed and the flag set only when the insert returns a
                // positive row id. Otherwise the flag stays false, so the copy is tried again on
                // the next start.
                if (insertedRow > 0) {
                    pref.removeUserSpecificData();
                    pref.setIsUserTableUpdated(true);
                }
            }
        }
    }

    public static GAWrapper getWrapperFrom(Context context) {
        // Works with any Context of this app, because it casts the application context rather than
        // the given one.
        GtagApplication app = (GtagApplication) context.getApplicationContext();
        return app.getGAWrapper();
    }

    private void initAuthenticationFailedObserver() {
        getGAWrapper().getAuthenticationFailedObservable()
                .subscribe(new AuthErrorEventAction(this));
    }

    @Override
    public GAWrapper getGAWrapper() {
        return gaWrapper;
    }
}
