/*
 * Checked exception that carries the server's Response, parsed from the error body of a Retrofit
 * error.
 */
package com.bririvel.gigatag.communication.exception;

import com.bririvel.gigatag.communication.crm.data.Response;

import retrofit.RetrofitError;

public class CrmException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private final transient Response response;

    /**
     * The error itself is neither kept nor passed to super, so this exception has no cause or
     * message.
     */
    public CrmException(RetrofitError retrofitError) {
        response = (Response) retrofitError.getBodyAs(Response.class);
    }

    public Response getResponse() {
        return response;
    }
}
