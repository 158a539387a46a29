package com.bririvel.gigatag.communication.crm.data;

/**
 * Possible statuses in response [ from CRM ]
 */
public enum StatusCode {
    /**
     * Is returning by the CRM, and CRM says "all is fine"
     */
    ok,
    /**
     * Is returning by the CRM, and CRM says "something is wrong"
     */
    error,
    /**
     * Used when CRM has returned some unexpected value (e.g. mistyped states)
     */
    UNKNOWN
}
