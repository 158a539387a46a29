/*
 * Chooses the language code used for registration from the system locale and builds the country
 * list from the codes passed in, in that order. For each country it decides the display name and
 * whether it is preselected, using the system country when it is supported and the pseudo country
 * "HQ" otherwise. The enums' toString returns the bare code, which the comparisons rely on.
 */
package com.bririvel.gigatag.utils;

import android.content.Context;

import com.bririvel.g_tag.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageProperty {

	

	public enum Country {
		GERMANY("DE"),
		FRANCE("FR"),
		AUSTRIA("AT"),
		SWEDEN("SE"),
		SWITZERLAND("CH"),
		NETHERLAND("NL"),
		CZECH("CZ"),
		UK("UK"),
		NORWAY("NO"),
		DENMARK("DK"),
		FINNISH("FI"),
		SPAIN("ES");
		
		private final String countryCode;
		
		private Country(String countryCode) {
			this.countryCode=countryCode;
		}  
		
		@Override
		public String toString() {
			return countryCode;
		}
	}
	
	public enum Language {
		GERMAN("de"),
		FRENCH("fr"),
		NORWEGIAN_NORSK_BOKMAL("nb"),
		DANISH("da"),
		NORWEGIAN_NYNORSK("nn"),
		ENGLISH("en"),
		NETHERLANDS("nl"),
		ITALIAN("it"),
		SWEDISH("sv"),
		SPANISH("es"),
		CZECH("cs"),
		NORWEGIAN("no"),
		FINNISH("fi");
		
		private final String langISOCode ;
		
		private Language(String langISOCode){
			this.langISOCode =langISOCode;
		}  
		
		@Override
		public String toString() {
			return langISOCode;
		}
	}
	
	/**
	 * Keyed by country code; insertion order is kept, so the country list follows the order of the
	 * codes passed in, and duplicate codes collapse into one entry.
	 */
	private Map<String, Locale> mSupportedCountriesHashMap = new LinkedHashMap<String, Locale>();

	private Locale mDefaultLocale = Locale.ENGLISH;

	private OtherCountry otherCountry;
	
	private Locale mSystemLocale ;

	public LanguageProperty(Context context) {
		otherCountry = new OtherCountry(context);
		 mSystemLocale = Locale.getDefault();
	}

	public LanguageProperty(Context context, String[] countryCodes) {
		this(context);
		for (String countryCode : countryCodes) {
			// A locale with an empty language carries only the country, so it can be used for
			// country display names.
			mSupportedCountriesHashMap.put(countryCode, new Locale("", countryCode));
		}
	}

	/**
	 * Returns the system language when it matches a Language code, mapping "no", "nb" and "nn" all
	 * to "nb"; otherwise "en". For example nn_NO gives "nb", fr_FR gives "fr" and ja_JP gives
	 * "en".
	 */
	public String getRegistrationLang() {
		for (Language language : Language.values()) {
			if (language.toString().equals(mSystemLocale.getLanguage())) {
				return mSystemLocale.getLanguage().equals(Language.NORWEGIAN.toString()) ||
						mSystemLocale.getLanguage().equals(Language.NORWEGIAN_NORSK_BOKMAL.toString()) 
						||mSystemLocale.getLanguage().equals(Language.NORWEGIAN_NYNORSK.toString())
						? Language.NORWEGIAN_NORSK_BOKMAL.toString()
						: mSystemLocale.getLanguage();

			}
		}
		return mDefaultLocale.getLanguage();
	}

	public List<Locale> getSupportedLocales() {
		return new ArrayList<Locale>(mSupportedCountriesHashMap.values());
	}

	public List<CountryHolder> getSupportedCountryList() {
		List<CountryHolder> countryHolder = new ArrayList<CountryHolder>();
		for (Locale locale : getSupportedLocales()) {
			// The "HQ" entry has no real country name, so its label comes from a string resource.
			if (otherCountry.getCountryCode().equals(locale.getCountry())) {
				countryHolder.add(new CountryHolder(locale, isPreselectedCountry(locale), otherCountry.getCountryName()));
			} else {
				countryHolder.add(new CountryHolder(locale, isPreselectedCountry(locale), getDisplayLocale(locale)));
			}
		}
		return countryHolder;
	}

	private String getDisplayLocale(Locale locale) {
		// Names appear in the system language when the system country is among the supported ones,
		// otherwise in English.
		return mSupportedCountriesHashMap.containsKey(mSystemLocale.getCountry()) ? locale.getDisplayCountry(mSystemLocale) : locale.getDisplayCountry(mDefaultLocale);
	}

	/**
	 * Preselects the system country when it is supported; otherwise the "HQ" entry is preselected.
	 */
	private boolean isPreselectedCountry(Locale locale) {
		return mSupportedCountriesHashMap.containsKey(mSystemLocale.getCountry()) ? locale.getCountry().equals(
				mSystemLocale.getCountry()) : otherCountry.getCountryCode().equals(locale.getCountry());
	}

	private class OtherCountry {

		private String countryCode = "HQ";

		private String countryName;

		private OtherCountry(Context context) {
			countryName = context.getString(R.string.label_country_name_hq);
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getCountryName() {
			return countryName;
		}

	}
}
