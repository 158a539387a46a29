/*
 * Collects connection settings through chained setters on an instance from get. init then checks
 * the url, turns the credentials into a basic-auth header value, and passes the url, that value
 * and the user agent to a new GAWrapperImpl.
 */
package ralnelin.de.bririvel.wrapper.implementation;

import android.app.Application;
import android.util.Base64;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

/**
 * Builder which creates {@link GAWrapper}.
 */
public class GAWrapperBuilder{

    private String url;
    private String username;
    private String password;
    private String userAgent;

    public GAWrapper init(Application application){
        if (url == null) {
            throw new IllegalStateException("Url cannot be null. Please provide one into " +
                    GAWrapperBuilder.class.getSimpleName() + " object with withUrl method.");
        }

        String basicAuthEncoded = null;
        // Both parts are needed; if either is null, no header value is built and null is passed
        // on.
        if (username != null && password != null) {
            String userPass = username + ":" + password;
            // NO_WRAP keeps the encoded text on one line, as a header value needs.
            basicAuthEncoded = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
        }

        return new GAWrapperImpl(application, url, basicAuthEncoded, userAgent);
    }

    public GAWrapperBuilder withUrl(String url){
        this.url = url;
        return this;
    }

    public GAWrapperBuilder withBasicAuth(String username, String password){
        this.username = username;
        this.password = password;
        return this;
    }

    public GAWrapperBuilder withUserAgent(String userAgent){
        this.userAgent = userAgent;
        return this;
    }

    /**
     * Calls the static AppLog.setLogLevel at once, before init, rather than storing the level in
     * this builder.
     */
    public GAWrapperBuilder setLogLevel(AppLog.LogLevel logLevel){
        AppLog.setLogLevel(logLevel);
        return this;
    }

    public static GAWrapperBuilder get(){
        return new GAWrapperBuilder();
    }

    private GAWrapperBuilder(){
    }

}
