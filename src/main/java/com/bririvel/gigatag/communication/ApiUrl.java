package com.bririvel.gigatag.communication;

import com.bririvel.g_tag.BuildConfig;

import java.net.URI;

/**
 * Base URLs of the CRM and cloud services, taken from BuildConfig. When the system property
 * gtag.server is set (e.g. "http://127.0.0.1:43210"), it replaces scheme, host and port of every
 * base and the path is kept.
 */
public enum ApiUrl {
    CRM_USER(BuildConfig.BaseUrlCRM + "/user"),
    CRM_NEWSLETTER(BuildConfig.BaseUrlCRM + "/newsletter"),
    CRM_CAPTCHA(BuildConfig.BaseUrlCRM + "/captcha"),
    CRM_COUNTRIES(BuildConfig.BaseUrlCRM),
    CLOUD(BuildConfig.BaseUrlCloud),
    RALNELIN_BACKEND(BuildConfig.BaseUrlCloud);

    public static final String SERVER_PROPERTY = "gtag.server";

    private final String url;

    ApiUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        return server.replaceAll("/+$", "") + URI.create(url).getRawPath();
    }
}
