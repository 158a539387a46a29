/*
 * Holds a locale, a display name supplied by the caller and a selection flag; only the flag can
 * change after construction.
 */
package com.bririvel.gigatag.utils;

import java.util.Locale;

public class CountryHolder {
	private Boolean isSelected;
	private Locale country;
	private String displayCountry;

	public CountryHolder(Locale country, Boolean isSelected, String strCountry) {
		this.country = country;
		this.isSelected = isSelected;
		this.displayCountry = strCountry;
	}

	public String getCountryName() {
		return displayCountry;
	}

	public Locale getLocale() {
		return country;
	}

	/**
	 * Returns a boxed Boolean, which may be null if null was passed in.
	 */
	public Boolean isSelected() {
		return isSelected;
	}

	public void setSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}
}
