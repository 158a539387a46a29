package com.bririvel.gigatag.communication;

public class HttpParameters {

    /**
     * Lowercase, spelled the same as StatusCode.ok.
     */
    public static final String RESPONSE_STATUS_OK = "ok";

    private HttpParameters() {
        // there is no serious reason to create instance of this class.
    }
}
