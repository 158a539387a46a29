/*
 * Each get() takes a RestAdapter from its provider and passes it to provideUserService. A null
 * result throws a NullPointerException with Dagger's message. The constructor's null checks are
 * asserts, active only when assertions are enabled. create returns a new factory for the same
 * inputs.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.user.endpoints.UserService;

import retrofit.RestAdapter;

/**
 * Creates the UserService from this feature's rest adapter.
 */
public final class UserModule_ProvideUserServiceFactory
    implements Factory<UserService> {
  private final UserModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public UserModule_ProvideUserServiceFactory(
      UserModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public UserService get() {
    UserService provided = module.provideUserService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UserService> create(
      UserModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new UserModule_ProvideUserServiceFactory(module, restAdapterProvider);
  }
}
