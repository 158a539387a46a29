package com.bririvel.gigatag.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A utility class which opens the shop to buy a G-tag.
 * 
 * 
 */
public class ShoppingCartUtility {

	// URL list of all the shops
	private static final String SHOP_GERMANY_URL = "http://www.amazon.de/gp/product/B00SJEB29W/ref=as_li_tl?ie=UTF8&camp=1638&creative=19454&creativeASIN=B00SJEB29W&linkCode=as2&tag=YOUR_AMAZON_DE_TAG";
	private static final String SHOP_UNITED_KINGDOM_URL = "http://www.amazon.co.uk/gp/product/B00SJEB29W/ref=as_li_tl?ie=UTF8&camp=1634&creative=6738&creativeASIN=B00SJEB29W&linkCode=as2&tag=YOUR_AMAZON_UK_TAG";
	private static final String SHOP_FRANCE_URL = "http://www.amazon.fr/gp/product/B00SJEB29W/ref=as_li_tl?ie=UTF8&camp=1642&creative=6746&creativeASIN=B00SJEB29W&linkCode=as2&tag=YOUR_AMAZON_FR_TAG";

	/**
	 * private constructor
	 */
	private ShoppingCartUtility() {

	}

	/**
	 * Used to start a URI, to buy a g-tag.
	 * 
	 * @param context
	 * @param ownerCountryId
	 */
	public static void openShoppingUri(Context context, String ownerCountryId) {

		// Opens the shop with ACTION_VIEW. startActivity throws ActivityNotFoundException if no
		// app handles the URL.
		Uri buyUrl = Uri.parse(getShoppingForUrl(ownerCountryId));
		Intent buyIntent = new Intent(Intent.ACTION_VIEW, buyUrl);
		context.startActivity(buyIntent);
	}

	/**
	 * A utility to get the shopping url. Users from different european
	 * countries are sent to different shop urls.
	 * 
	 * @param ownerCountryId
	 *            country id
	 * @return URI TO THE SHOPPING page from where they can buy a g tag
	 */
	private static String getShoppingForUrl(String ownerCountryId) {
		// The UK shop is the fallback for any country not matched below. ownerCountryId must not
		// be null, but unknown values are accepted.
		String shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		// Matched case-insensitively against the enum's toString. Only Germany and France have
		// their own shop. The other listed countries map to the UK shop, the same as the fallback.
		if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.GERMANY.toString())) {
			shoppingUrl = SHOP_GERMANY_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.CZECH.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.DENMARK.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.FINNISH.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.FRANCE.toString())) {

			shoppingUrl = SHOP_FRANCE_URL;

		} else if (ownerCountryId
				.equalsIgnoreCase(LanguageProperty.Country.NETHERLAND.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.NORWAY.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.SPAIN.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		} else if (ownerCountryId.equalsIgnoreCase(LanguageProperty.Country.SWEDEN.toString())) {

			shoppingUrl = SHOP_UNITED_KINGDOM_URL;

		}
		return shoppingUrl;
	}
}
