package com.bririvel.gigatag.communication.crm.data;

/**
 * Gender that is sent as part of JSON.
 */
public enum JsonGender {
    /**
     * Constant names are written to JSON verbatim, so renaming one changes the value sent.
     */
    male, female
}
