/*
 * Each get() fetches a RestAdapter from its provider and hands it to provideAppService. A null
 * result throws a NullPointerException with Dagger's message. This class stores only the module
 * and the provider, so any reuse of the service depends on the module or on a scoping wrapper.
 * create mirrors the constructor.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.app.endpoints.AppService;

import retrofit.RestAdapter;

/**
 * Creates the AppService from this feature's rest adapter.
 */
public final class AppModule_ProvideAppServiceFactory
    implements Factory<AppService> {
  private final AppModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public AppModule_ProvideAppServiceFactory(
      AppModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public AppService get() {
    AppService provided = module.provideAppService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppService> create(
      AppModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new AppModule_ProvideAppServiceFactory(module, restAdapterProvider);
  }
}
