/*
 * Holds one flag saying whether authentication was forcibly expired. fromTypedInput fills it by
 * parsing an error response body with a Gson converter, and copy lets an existing instance take
 * the flag from a parsed one.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import ralnelin.de.bririvel.wrapper.utils.AppLog;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

/**
 * Contains info about possible auth errors.
 *
 */
public class AuthErrorEvent {

	private boolean forciblyExpired;

	public AuthErrorEvent() {

	}

	public AuthErrorEvent(boolean forciblyExpired) {
		this.forciblyExpired = forciblyExpired;
	}

	public boolean isForciblyExpired() {
		return forciblyExpired;
	}

	public static AuthErrorEvent fromTypedInput(GsonConverter mGsonConverter,
			TypedInput typedInput) {
		// Stays null when the body isn't the expected JSON, so callers must be ready for a null
		// result.
		AuthErrorEvent authenticationError = null;
		try {
			authenticationError = (AuthErrorEvent) mGsonConverter.fromBody(typedInput,
					new TypeToken<AuthErrorEvent>() {
					}.getType());
		} catch (ConversionException ce) {
			AppLog.e("Error when converting response, expected different json body.", ce);
		}
		return authenticationError;
	}

	/**
	 * A null source leaves the current flag unchanged.
	 */
	public void copy(@Nullable AuthErrorEvent from) {
		if (from != null) {
			this.forciblyExpired = from.forciblyExpired;
		}
	}

}
