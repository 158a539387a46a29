/*
 * get() asks the provider for a RestAdapter and then calls provideGTagService with it. A null
 * service is rejected with a NullPointerException rather than injected. The module and the
 * provider are checked only by assert, which is inactive without enabled assertions. create builds
 * the factory.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.gtag.endpoints.GtagService;

import retrofit.RestAdapter;

/**
 * Creates the GtagService from this feature's rest adapter.
 */
public final class GTagModule_ProvideGTagServiceFactory
    implements Factory<GtagService> {
  private final GTagModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public GTagModule_ProvideGTagServiceFactory(
      GTagModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public GtagService get() {
    GtagService provided = module.provideGTagService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GtagService> create(
      GTagModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new GTagModule_ProvideGTagServiceFactory(module, restAdapterProvider);
  }
}
