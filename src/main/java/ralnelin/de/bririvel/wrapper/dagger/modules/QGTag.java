package ralnelin.de.bririvel.wrapper.dagger.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * /events endpoints for Gtag events
 */
@Qualifier @Retention(RetentionPolicy.RUNTIME)
public @interface QGTag {
}
