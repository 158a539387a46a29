/*
 * Dagger uses this class to inject ProfilePersistence. It stores the helper provider, and each
 * injectMembers call assigns a freshly provided database helper to the instance's mHelper, which
 * must happen before that instance touches the database.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills ProfilePersistence's only injected field, the shared database helper.
 */
public final class ProfilePersistence_MembersInjector implements MembersInjector<ProfilePersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public ProfilePersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled; otherwise a null provider fails at first use.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(ProfilePersistence instance) {
    if (instance == null) {
      // A null target is rejected before any work is done.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried per call, so sharing depends on its scope.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<ProfilePersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory, equal in effect to the constructor.
    return new ProfilePersistence_MembersInjector(mHelperProvider);
  }
}
