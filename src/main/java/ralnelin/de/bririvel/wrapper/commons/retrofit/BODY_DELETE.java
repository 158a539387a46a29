package ralnelin.de.bririvel.wrapper.commons.retrofit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * Adds support for DELETE with body.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface BODY_DELETE {
    /**  A relative or absolute path, or full URL of the endpoint. */
    String value();
}
