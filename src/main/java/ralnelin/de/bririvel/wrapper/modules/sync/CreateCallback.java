/*
 * Turns a create response into the new resource's id by parsing the last path segment of its
 * Location header, so a Location ending in /42 yields 42.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

import android.net.Uri;

import rx.Subscriber;

public class CreateCallback extends ReadHeaderCallback<Long, Void> {

	private static final String LOCATION_HEADER = "Location";

	public CreateCallback(Subscriber<? super Long> subscriber) {
		super(subscriber);
	}

	@Override
	protected String getHeaderName() {
		return LOCATION_HEADER;
	}

	@Override
	protected Long handleHeaderValue(Void body, String headerValue) {
		Uri locationUri = Uri.parse(headerValue);
		return Long.parseLong(locationUri.getLastPathSegment());
	}

}
