/*
 * get() obtains a RestAdapter from restAdapterProvider on each call and builds the ProfileService
 * through provideProfileService. A null service throws a NullPointerException instead of being
 * injected. No instance is kept between calls. create is a static alternative to the constructor.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.profile.endpoints.ProfileService;

import retrofit.RestAdapter;

/**
 * Creates the ProfileService from this feature's rest adapter.
 */
public final class ProfileModule_ProvideProfileServiceFactory
    implements Factory<ProfileService> {
  private final ProfileModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public ProfileModule_ProvideProfileServiceFactory(
      ProfileModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public ProfileService get() {
    ProfileService provided = module.provideProfileService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProfileService> create(
      ProfileModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new ProfileModule_ProvideProfileServiceFactory(module, restAdapterProvider);
  }
}
