/*
 * Supplies a LocationManager on demand: each get call takes a LocationManagerImpl from the
 * injected provider and passes it to the module's provideLocationManager method. It returns the
 * result, or throws instead of returning null.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManager;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManagerImpl;

public final class LocationModule_ProvideLocationManagerFactory
    implements Factory<LocationManager> {
  private final LocationModule module;
  private final Provider<LocationManagerImpl> locationManagerProvider;

  public LocationModule_ProvideLocationManagerFactory(LocationModule module,
      Provider<LocationManagerImpl> locationManagerProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null argument is
    // stored silently and fails later with a NullPointerException inside get.
    assert module != null;
    this.module = module;
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override
  public LocationManager get() {
    LocationManager provided = module.provideLocationManager(locationManagerProvider.get());
    // The provides method is not marked nullable, so a null result stops here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationManager> create(LocationModule module,
      Provider<LocationManagerImpl> locationManagerProvider) {
    return new LocationModule_ProvideLocationManagerFactory(module, locationManagerProvider);
  }
}
