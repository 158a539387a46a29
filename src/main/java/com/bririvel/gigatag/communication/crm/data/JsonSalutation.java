package com.bririvel.gigatag.communication.crm.data;

/**
 * Salutation that is sent as part of JSON.
 */
public enum JsonSalutation {
    /**
     * Constant names are written to JSON verbatim, so renaming one changes the value sent.
     */
    Mr, Ms
}
