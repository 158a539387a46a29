/*
 * Supplies application-wide objects to the dependency graph from the Application and base URL
 * given at construction: the application itself, its context, the base URL and a shared
 * preferences file. Every provider is application-scoped, so one instance of each is shared for
 * the graph's lifetime.
 */
package ralnelin.de.bririvel.wrapper.dagger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the {@link Application} object to the injection graph.
 */

@Module
public class ApplicationModule {
    private final Application app;
    private final String baseUrl;

    private static final String BRIRIVEL_WRAPPER_PREFS = "BRIRIVEL_WRAPPER_PREFS";

    public ApplicationModule(Application app, String baseUrl) {
        this.app = app;
        this.baseUrl = baseUrl;
    }


    @Provides @ApplicationScope Application provideApplication() {
        return app;
    }

    /**
     * The ForApplication qualifier separates this application context from any other Context
     * binding.
     */
    @Provides @ApplicationScope @ForApplication Context provideApplicationContext() {
        return app.getApplicationContext();
    }

    /**
     * The BaseUrl qualifier keeps this String apart from other String bindings in the graph.
     */
    @Provides @ApplicationScope @BaseUrl String provideBaseUrl() {
        return baseUrl;
    }

    /**
     * Preferences come from one private file named "BRIRIVEL_WRAPPER_PREFS".
     */
    @Provides @ApplicationScope SharedPreferences providePreferences() {
        return app.getSharedPreferences(BRIRIVEL_WRAPPER_PREFS, Context.MODE_PRIVATE);
    }

}
