package ralnelin.de.bririvel.wrapper.commons;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

/**
 * Storage for frequently used tokens, cached in memory and backed by shared preferences.
 */
@ApplicationScope
public class TokenStore {

    /**
     * Preference keys. Renaming one makes values stored under the old name unreachable.
     */
    private static final String USER_LINK_KEY = "USER_LINK_KEY";
    private static final String USER_OID_KEY = "USER_OID_KEY";
    private static final String AUTH_TOKEN_KEY = "AUTH_TOKEN_KEY";

    @Inject
    SharedPreferences mSharedPreferences;

    @Inject
    PublishSubject<AuthErrorEvent> mAuthErrorSubject;

    /**
     * User link is a link to self user and should be used before each request for user's object.<br/>
     * Token store can cache the link locally and provide the value for future requests.
     */
    private String mUserLink;

    /**
     * User oid is oid of a user linked to the authenticated app.<br/>
     * Token store can cache the oid locally and provide the value for future requests.
     */
    private String mUserOid;

    /**
     * Authorization token for API requests.<br/>
     * Token store can cache the token locally and provide the value for future requests.
     */
    private String mToken;

    /**
     * Basic Auth token for internal (local) requests
     */
    private String mBasicAuth;

    /**
     * Basic auth and user agent live only in memory and are never written to preferences, so they
     * are gone after a process restart.
     */
    private String mUserAgent;


    @Inject
    public TokenStore() {
    }

    /**
     * Sets user link in token store.
     *
     * @param userLink link to self user
     */
    public void setUserLink(String userLink) {
        // The memory copy is set at once, but apply() writes preferences asynchronously. A null
        // argument removes the stored key, because putString with null acts as remove.
        mUserLink = userLink;
        setInPrefs(USER_LINK_KEY, mUserLink);
    }

    /**
     * Returns user link in token store.<br/>
     * Throws IllegalStateException if link is null. This should never happen.
     *
     * @return link to self user
     */
    @NonNull
    public String getUserLink() {
        // After a process restart the memory copy is empty, so the value is reloaded from
        // preferences. If it is still missing, an AuthErrorEvent is published before throwing so
        // subscribers can start re-authentication.
        if (mUserLink == null) {
            mUserLink = getFromPrefs(USER_LINK_KEY);
            if (mUserLink == null) {
                mAuthErrorSubject.onNext(new AuthErrorEvent());
                throw new IllegalStateException("User link is null. That cannot be. Please call get user method.");
            }
        }
        return mUserLink;
    }

    /**
     * Sets user oid in token store.
     *
     * @param userOid oid of a user, linked to the app
     */
    public void setUserOid(String userOid) {
        mUserOid = userOid;
        setInPrefs(USER_OID_KEY, mUserOid);
    }

    /**
     * Returns user oid in token store.<br/>
     * Throws IllegalStateException if oid is null. This should never happen.
     *
     * @return oid of a user, linked to the app
     */
    @NonNull
    public String getUserOid() {
        if (mUserOid == null) {
            mUserOid = getFromPrefs(USER_OID_KEY);
            if (mUserOid == null) {
                mAuthErrorSubject.onNext(new AuthErrorEvent());
                throw new IllegalStateException("User oid is null. That cannot be. Please set UserOid.");
            }
        }
        return mUserOid;
    }

    /**
     * Sets authorization token in token store. This token is for GaTekeeper requests, e.g. devices, circles etc.
     *
     * @param token authorization token for API requests
     */
    public void setToken(String token) {
        // Stored with the prefix already applied: "abc" becomes "GSESS=abc". Don't feed
        // getToken()'s result back in, or the prefix doubles. A null token becomes "GSESS=null".
        mToken = String.format("GSESS=%s",token);
        setInPrefs(AUTH_TOKEN_KEY, mToken);
    }

    /**
     * Returns authorization token in token store.<br/>
     * Throws IllegalStateException if token is null. This should never happen.
     *
     * @return authorization token for API requests
     */
    @NonNull
    public String getToken() {
        if (mToken == null) {
            mToken = getFromPrefs(AUTH_TOKEN_KEY);
            // Unlike user link and oid, no AuthErrorEvent is published here.
            if (mToken == null) {
                throw new IllegalStateException("Auth token is null. That cannot be. Please set AuthToken.");
            }
        }
        return mToken;
    }

    /**
     * Clears the cached token, user oid and user link and removes all stored values from preferences.
     */
    public void clear() {
        mToken = null;
        mUserOid = null;
        mUserLink = null;
        // commit() writes synchronously, so preferences are empty when this returns. It removes
        // every key in this SharedPreferences, not only the three above.
        mSharedPreferences.edit().clear().commit();
    }

    private String getFromPrefs(String key) {
        return mSharedPreferences.getString(key, null);
    }

    private void setInPrefs(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public String getBasicAuth() {
        return mBasicAuth;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setBasicAuth(String basicAuth) {
        mBasicAuth = basicAuth;
    }
}
