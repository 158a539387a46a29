/*
 * Supplies a Retrofit endpoint URL that can be changed at run time and is kept across restarts in
 * shared preferences, under a key built from the endpoint name. setup stores the URL in memory and
 * in preferences. getUrl serves the in-memory value and otherwise falls back to preferences. If
 * neither holds a URL, getUrl emits an auth error event on the shared subject and then throws.
 */
package ralnelin.de.bririvel.wrapper.commons.retrofit;

import android.content.SharedPreferences;

import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.Endpoint;

import rx.subjects.PublishSubject;

public class DynamicEndpoint implements Endpoint {
    final String fName;
    private static final String ENDPOINT_PREFIX = "ENDPOINT_PREFIX_";
    SharedPreferences mSharedPreferences;
    String url;
    PublishSubject<AuthErrorEvent> mAuthErrorSubject;
    public DynamicEndpoint(String name, SharedPreferences sharedPreferences,
                           PublishSubject<AuthErrorEvent> authErrorSubject) {
        this.fName = name;
        this.mSharedPreferences = sharedPreferences;
        this.mAuthErrorSubject = authErrorSubject;
    }
    /**
     * Rejects any name other than the one given at construction, so this endpoint cannot overwrite
     * another endpoint's stored key; commit writes the preference synchronously.
     */
    public void setup(String name, String url) {
        if (!fName.equals(name)) {
            throw new IllegalStateException("Cannot set url of " + fName + " endpoint with url for " +
                    name + " endpoint.");
        }
        this.url = url;
        mSharedPreferences.edit().putString(ENDPOINT_PREFIX + fName, url).commit();
    }

    @Override
    public String getUrl() {
        // For example, fName "api" reads the key "ENDPOINT_PREFIX_api"; once a value is found it
        // is cached, so later calls skip preferences.
        if (url == null) {
            this.url = mSharedPreferences.getString(ENDPOINT_PREFIX + fName, null);
            if (url == null) {
                mAuthErrorSubject.onNext(new AuthErrorEvent());
                throw new IllegalStateException("Url not set.");
            }
        }
        return url;
    }

    @Override
    public String getName() {
        return fName;
    }

}
