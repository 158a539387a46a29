/*
 * Subtype of ConnectionException that lets callers catch this case on its own; it adds no state.
 */
package com.bririvel.gigatag.communication.exception;

import retrofit.RetrofitError;

public class ConflictException extends ConnectionException {
	private static final long serialVersionUID = 1L;

	public ConflictException(RetrofitError cause) {
        super(cause);
    }
}
