package com.bririvel.gigatag.communication.crm.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * Result received on supported countries request.
 */
public class SupportedCountries {

    @SerializedName("countries")
    private String[] countries;

    /**
     * Provides list of supported countries from CRM
     *
     * @return provides list of supported counties.
     */
    public String[] getCountries() {
        // Returns the array itself, or null when the JSON had no countries field.
        return countries;
    }

}
