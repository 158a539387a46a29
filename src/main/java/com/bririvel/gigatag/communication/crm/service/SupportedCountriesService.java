/*
 * Retrofit interface that fetches the supported country list. The product=gtag query is fixed in
 * the path, so callers pass only the callback.
 */
package com.bririvel.gigatag.communication.crm.service;

import com.bririvel.gigatag.communication.crm.data.response.SupportedCountries;

import retrofit.Callback;
import retrofit.http.GET;

public interface SupportedCountriesService {

    @GET("/countrylist?product=gtag")
    void getSupportedCountries(Callback<SupportedCountries> callback);
}
