/*
 * Dagger uses this class to inject UserPersistence. On each injectMembers call it takes a database
 * helper from the stored provider and writes it into the instance's mHelper, so the instance can
 * use the database only once it has been injected.
 */
package ralnelin.de.bririvel.wrapper.modules.user.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills UserPersistence's only injected field, the shared database helper.
 */
public final class UserPersistence_MembersInjector implements MembersInjector<UserPersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public UserPersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled; without them a null provider is stored
    // silently.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(UserPersistence instance) {
    if (instance == null) {
      // A null target is rejected with an explicit exception.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // One provider call per injection; the provider's scope decides sharing.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<UserPersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory with the constructor's effect.
    return new UserPersistence_MembersInjector(mHelperProvider);
  }
}
