/*
 * Watches each OkHttp response and, when its status maps to UNAUTHORIZED, publishes an
 * AuthErrorEvent on the injected subject while still returning the response to the caller. The
 * body is buffered into a byte array so it can be both parsed and passed on. A non-empty body is
 * converted with the Gson converter through a TypedInput wrapper, and its data is copied into the
 * published event. Both injected fields must be set before intercept runs.
 */
package ralnelin.de.bririvel.wrapper.commons.retrofit;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

import rx.subjects.PublishSubject;

/**
 * Intercepts a network call and extracts response code to see if the response was
 * UNAUTHORISED
 */
public class NetworkInterceptor implements Interceptor {
    /**
     * Each unauthorised response pushes exactly one event onto this subject, whether or not its
     * body held data.
     */
    @Inject PublishSubject<AuthErrorEvent> mAuthErrorSubject;
    @Inject GsonConverter mGsonConverter;

    @Inject public NetworkInterceptor() {}

    @Override public Response intercept(Chain chain) throws IOException {

        final Request request = chain.request();

        Response response = chain.proceed(request);

        // valueOf maps the numeric code to the enum; responses with any other status are returned
        // untouched.
        final ApiStatusCode status = ApiStatusCode.valueOf(response.code());
        AppLog.d("Status: " + status);
        if(status == ApiStatusCode.UNAUTHORIZED) {
            final AuthErrorEvent copy = new AuthErrorEvent();
            // The body is read here, so the caller gets a copy of it and still sees the 401.
            final byte[] bytes = response.body().bytes();
            final ResponseBody body = ResponseBody.create(response.body().contentType(), bytes);
            // A response body stream can be consumed only once, so the original response is
            // rebuilt around a new body over the same bytes; without this the caller would get an
            // exhausted body.
            response = response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
            // An empty body leaves the event empty.
            if(body.contentLength() != 0) {
                final TypedInput typedInput = new TypedInput() {
                    @Override public String mimeType() {
                        MediaType contentType = body.contentType();
                        return contentType == null ? null : contentType.toString();
                    }

                    // contentLength can throw IOException, so a failure is logged and the length
                    // is reported as 0.
                    @Override public long length() {
                        long l = 0;
                        try {
                            l = body.contentLength();
                        }
                        catch(IOException e) {
                            AppLog.e("Getting content length failed", e);
                        }
                        return l;
                    }

                    // The stream reads from the buffered bytes rather than the network.
                    @Override public InputStream in() throws IOException {
                        return body.byteStream();
                    }
                };
                // fromTypedInput parses a separate event, and copy moves its data into the event
                // that is published below.
                final AuthErrorEvent injected = AuthErrorEvent.fromTypedInput(mGsonConverter, typedInput);
                copy.copy(injected);
            }
            mAuthErrorSubject.onNext(copy);
        }
        return response;
    }

}
