/*
 * Classifies errors thrown by Retrofit calls, either as network failures or by the ApiStatusCode
 * of the HTTP response, which the predicates below test by range. A throwable that is not a
 * RetrofitError, or has no response, yields false or null.
 */
package ralnelin.de.bririvel.wrapper.utils;

import android.support.annotation.Nullable;

import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.exceptions.OnErrorThrowable;

public class RetrofitUtils {

    public static boolean isNetworkError(OnErrorThrowable onErrorThrowable) {
        // Unwraps the cause so that an rx-wrapped error is tested the same way as a plain one.
        final Throwable throwable = onErrorThrowable.getCause();
        return isNetworkError(throwable);
    }

    public static boolean isNetworkError(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            return ((RetrofitError) throwable).isNetworkError();
        }
        return false;
    }

    @Nullable
    public static ApiStatusCode getStatusCode(Throwable throwable) {
        if (throwable instanceof RetrofitError) {
            final Response response = ((RetrofitError) throwable).getResponse();

            // A RetrofitError can have no response, as with a network failure, so null is returned
            // in that case.
            if (response != null) {
                return ApiStatusCode.valueOf(response.getStatus());
            }
            return null;
        }
        return null;
    }

    public static boolean hasOperationFailed(Throwable throwable) {
        final ApiStatusCode statusCode = getStatusCode(throwable);

        if (statusCode != null) {
            // The range is inclusive, so 404 and 500 both count as failed, and 500 is therefore
            // not reported by isServerDown.
            return statusCode.getStatusCode() >= 400 && statusCode.getStatusCode() <= 500;
        }
        return false;
    }

    public static boolean isServerDown(Throwable throwable) {
        final ApiStatusCode statusCode = getStatusCode(throwable);

        if (statusCode != null) {
            // Only codes strictly above 500 match, so 503 returns true and 500 returns false.
            return statusCode.getStatusCode() > 500;
        }
        return false;
    }

    public static boolean wasOperationSucessful(Throwable throwable) {
        final ApiStatusCode statusCode = getStatusCode(throwable);

        if (statusCode != null) {
            return statusCode.isSuccess();
        }

        return false;
    }
}
