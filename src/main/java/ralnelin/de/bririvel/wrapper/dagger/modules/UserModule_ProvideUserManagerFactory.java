/*
 * Supplies the UserManager binding. Each get takes a UserManagerImpl from its provider, passes it
 * through the module's provideUserManager and returns the same object. A NullPointerException is
 * thrown if that result is null.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.user.business.UserManager;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManagerImpl;

public final class UserModule_ProvideUserManagerFactory
    implements Factory<UserManager> {
  private final UserModule module;
  private final Provider<UserManagerImpl> userManagerProvider;

  public UserModule_ProvideUserManagerFactory(UserModule module,
      Provider<UserManagerImpl> userManagerProvider) {
    // These are enforced only with assertions enabled; without them a null provider fails at get.
    assert module != null;
    this.module = module;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public UserManager get() {
    UserManager provided = module.provideUserManager(userManagerProvider.get());
    // The guard also catches a null impl, because the module returns its argument as is.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UserManager> create(UserModule module,
      Provider<UserManagerImpl> userManagerProvider) {
    return new UserModule_ProvideUserManagerFactory(module, userManagerProvider);
  }
}
