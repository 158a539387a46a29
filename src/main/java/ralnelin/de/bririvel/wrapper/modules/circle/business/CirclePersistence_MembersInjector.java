/*
 * Dagger uses this class to inject CirclePersistence. It stores a helper provider at construction
 * and, on each injectMembers call, assigns the provided database helper to the instance's mHelper
 * field.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills CirclePersistence's only injected field, the shared database helper.
 */
public final class CirclePersistence_MembersInjector implements MembersInjector<CirclePersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public CirclePersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled, so a null provider otherwise surfaces at the
    // first injection.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(CirclePersistence instance) {
    if (instance == null) {
      // A null target is rejected with an explicit NullPointerException.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // One provider call per injection; the provider's scope decides whether the helper is shared.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<CirclePersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory equivalent to the constructor.
    return new CirclePersistence_MembersInjector(mHelperProvider);
  }
}
