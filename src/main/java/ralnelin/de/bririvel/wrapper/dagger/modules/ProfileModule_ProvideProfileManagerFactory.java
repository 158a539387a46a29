/*
 * Supplies the ProfileManager binding. Each get takes a ProfileManagerImpl from its provider,
 * passes it through the module's provideProfileManager, and returns it unchanged. It throws a
 * NullPointerException if the result is null.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManager;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManagerImpl;

public final class ProfileModule_ProvideProfileManagerFactory
    implements Factory<ProfileManager> {
  private final ProfileModule module;
  private final Provider<ProfileManagerImpl> profileManagerProvider;

  public ProfileModule_ProvideProfileManagerFactory(ProfileModule module,
      Provider<ProfileManagerImpl> profileManagerProvider) {
    // These are enforced only with assertions on; without them a null provider fails when get
    // runs.
    assert module != null;
    this.module = module;
    assert profileManagerProvider != null;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public ProfileManager get() {
    ProfileManager provided = module.provideProfileManager(profileManagerProvider.get());
    // This guard covers both a null impl from the provider and a null module result.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ProfileManager> create(ProfileModule module,
      Provider<ProfileManagerImpl> profileManagerProvider) {
    return new ProfileModule_ProvideProfileManagerFactory(module, profileManagerProvider);
  }
}
