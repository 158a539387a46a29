/*
 * Checked exception that wraps a Retrofit error, both as the Throwable cause and as a typed field.
 */
package com.bririvel.gigatag.communication.exception;

import retrofit.RetrofitError;

public class ConnectionException extends Exception {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Because the field is transient, getCause returns null after Java serialization. The override
	 * narrows the return type to RetrofitError.
	 */
	private final transient RetrofitError cause;

    public ConnectionException(RetrofitError cause) {
        super(cause);
        this.cause = cause;
    }

    public RetrofitError getCause() {
        return cause;
    }
}
