package ralnelin.de.bririvel.wrapper.dagger.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Dependency injection service qualifier
 */
@Qualifier @Retention(RetentionPolicy.RUNTIME)
public @interface QApp {
}
