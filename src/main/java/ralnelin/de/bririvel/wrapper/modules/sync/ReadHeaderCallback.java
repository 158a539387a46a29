package ralnelin.de.bririvel.wrapper.modules.sync;

import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import rx.Subscriber;

/**
 * Callback that receives header info.
 *
 * @param <T>
 * 		generic of type which represents the result read from the header.
 * @param <Z>
 * 		generic of type which represents the response body.
 */
public abstract class ReadHeaderCallback<T, Z> implements Callback<Z> {

	private final Subscriber<? super T> subscriber;

	public ReadHeaderCallback(Subscriber<? super T> subscriber) {
		this.subscriber = subscriber;
	}

	/**
	 * Emits the first header whose name matches case-insensitively. A missing header, or a null
	 * from handleHeaderValue, errors the subscriber with NullPointerException. With a null
	 * subscriber the result is dropped.
	 */
	@Override
	public void success(Z body, Response response) {
		ApiStatusCode.valueOf(response.getStatus());
		T headerValue = null;
		for (Header header : response.getHeaders()) {
			if (getHeaderName().equalsIgnoreCase(header.getName())) {
				headerValue = handleHeaderValue(body, header.getValue());
				break;
			}
		}
		if (subscriber != null) {
			if (headerValue == null) {
				subscriber.onError(new NullPointerException(
						"Response doesn't contain " + getHeaderName() + " header."));
			} else {
				subscriber.onNext(headerValue);
				subscriber.onCompleted();
			}
		}
	}

	@Override
	public void failure(RetrofitError error) {
		if (subscriber != null) {
			subscriber.onError(error);
		}
	}

	protected abstract String getHeaderName();

	protected abstract T handleHeaderValue(Z body, String headerValue);
}
