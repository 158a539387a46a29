package ralnelin.de.bririvel.wrapper.dagger.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Locations endpoint.
 */
@Qualifier @Retention(RetentionPolicy.RUNTIME)
public @interface QLocation {
}
