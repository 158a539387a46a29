package ralnelin.de.bririvel.wrapper.dagger.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Dependency injection <code>devices</code> endpoint.
 */
@Qualifier @Retention(RetentionPolicy.RUNTIME)
public @interface QDevice {
}
