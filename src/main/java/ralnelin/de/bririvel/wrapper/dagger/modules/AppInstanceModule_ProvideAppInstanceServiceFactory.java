/*
 * Each get() first asks restAdapterProvider for a RestAdapter and then passes it to
 * provideAppInstanceService, so the adapter's own binding decides whether one adapter is shared. A
 * null service throws a NullPointerException instead of being injected. Nothing is cached here.
 * create is a static alternative to the constructor.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.appinstance.endpoints.AppInstanceService;

import retrofit.RestAdapter;

/**
 * Creates the AppInstanceService from this feature's rest adapter.
 */
public final class AppInstanceModule_ProvideAppInstanceServiceFactory
    implements Factory<AppInstanceService> {
  private final AppInstanceModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public AppInstanceModule_ProvideAppInstanceServiceFactory(
      AppInstanceModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public AppInstanceService get() {
    AppInstanceService provided = module.provideAppInstanceService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppInstanceService> create(
      AppInstanceModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new AppInstanceModule_ProvideAppInstanceServiceFactory(module, restAdapterProvider);
  }
}
