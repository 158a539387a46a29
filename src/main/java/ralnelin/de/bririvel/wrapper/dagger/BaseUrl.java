package ralnelin.de.bririvel.wrapper.dagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * To be used with dependencies that are injected on the basis of the base url passed through the
 * the client
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {
}
