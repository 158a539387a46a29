/*
 * Adds stored credentials and the user agent to each outgoing Retrofit request. The token store's
 * token becomes the Cookie header, its basic auth string the Authorization header, and its user
 * agent the User-Agent header.
 */
package ralnelin.de.bririvel.wrapper.commons.retrofit;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;

import retrofit.RequestInterceptor;

public class WrapperRequestInterceptor implements RequestInterceptor{
    private static final String COOKIE_HEADER_NAME = "Cookie";
    private static final String AUTH_HEADER_NAME = "Authorization";
    private static final String USER_AGENT_HEADER_NAME = "User-Agent";

    private final TokenStore mTokenStore;

    public WrapperRequestInterceptor(TokenStore tokenStore) {
        mTokenStore = tokenStore;
    }

    @Override public void intercept(RequestFacade request) {
        // Each header is added only when the store returns a non-null value, so a missing value
        // drops the header instead of sending null; each getter is called once to test and once to
        // use.
        if(mTokenStore.getToken() != null) {
            request.addHeader(COOKIE_HEADER_NAME, mTokenStore.getToken());
        }
        if(mTokenStore.getBasicAuth() != null) {
            request.addHeader(AUTH_HEADER_NAME, mTokenStore.getBasicAuth());
        }
        if(mTokenStore.getUserAgent() != null) {
            request.addHeader(USER_AGENT_HEADER_NAME, mTokenStore.getUserAgent());
        }
    }
}
