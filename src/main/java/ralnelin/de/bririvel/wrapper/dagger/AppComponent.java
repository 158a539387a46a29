package ralnelin.de.bririvel.wrapper.dagger;

import android.app.Application;

import dagger.Component;

import ralnelin.de.bririvel.wrapper.dagger.modules.AppInstanceModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.CirclesModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.DeviceModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.EventModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.LocationModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.PersistenceModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.ProfileModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.SyncModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.UserModule;
import ralnelin.de.bririvel.wrapper.dagger.network.NetworkModule;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperImpl;

/**
 * Creates the dependency graph for the {@link Application}.
 */
@Component(modules = { ApplicationModule.class, NetworkModule.class, AppModule.class,
        AppInstanceModule.class, CirclesModule.class, DeviceModule.class, EventModule.class,
        EventModule.class, GTagModule.class, LocationModule.class, ProfileModule.class,
        UserModule.class, PersistenceModule.class, SyncModule.class})
@ApplicationScope
public interface AppComponent {

    /**
     * Holds the application object into the injection graph.
     * @param application {@link Application} object to be injected
     */
    void inject(Application application);

    /**
     * Injects the dependencies into {@link GAWrapperImpl}
     * @param object  {@link GAWrapperImpl} object
     */
    void inject(GAWrapperImpl object);

    /**
     * To initiate the injection graph
     */
    final class Initializer {
        public static AppComponent init(Application application, String baseUrl) {
            return DaggerAppComponent
                    .builder()
                    .applicationModule(new ApplicationModule(application, baseUrl))
                    .build();
        }

        /**
         * The private constructor keeps Initializer a holder for the static factory.
         */
        private Initializer() {
        } // No instances.
    }

}
