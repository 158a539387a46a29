/*
 * Dagger uses this class to inject GTagPersistence. It keeps the provider given at construction
 * and, on each injectMembers call, writes one database helper into the instance's mHelper before
 * the instance is used.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills GTagPersistence's only injected field, the shared database helper.
 */
public final class GTagPersistence_MembersInjector implements MembersInjector<GTagPersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public GTagPersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled; otherwise null is stored and breaks at
    // injection.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(GTagPersistence instance) {
    if (instance == null) {
      // A null target is refused before any field write.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // One get() per injection; sharing follows the provider's scope.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<GTagPersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory; same result as new.
    return new GTagPersistence_MembersInjector(mHelperProvider);
  }
}
