/*
 * Dagger uses this class to inject LocationPersistence. The provider held from construction is
 * asked for a database helper on every injectMembers call, and the result is written into the
 * instance's mHelper field so the instance can reach the database.
 */
package ralnelin.de.bririvel.wrapper.modules.location.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills LocationPersistence's only injected field, the shared database helper.
 */
public final class LocationPersistence_MembersInjector implements MembersInjector<LocationPersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public LocationPersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled, so a null provider is otherwise detected only
    // when injecting.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(LocationPersistence instance) {
    if (instance == null) {
      // A null target is refused explicitly.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider each time; whether helpers are shared depends on its scope.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<LocationPersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory matching the constructor.
    return new LocationPersistence_MembersInjector(mHelperProvider);
  }
}
