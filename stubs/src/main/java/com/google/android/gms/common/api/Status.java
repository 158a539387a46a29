// Stand-in for Play services' Status: status code 0 is success.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    /** A failing code, used for an unknown place id. */
    public static final int ERROR = 13;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
