/*
 * Dagger uses this class to inject AppInstancePersistence with the database helper. A helper is
 * read from the provider on each injectMembers call and assigned directly to the field, so the
 * helper is available only once that call has run.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills AppInstancePersistence's only injected field, the shared database helper.
 */
public final class AppInstancePersistence_MembersInjector implements MembersInjector<AppInstancePersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public AppInstancePersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled, so without them a null provider is stored and
    // fails on first injection.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(AppInstancePersistence instance) {
    if (instance == null) {
      // Fails fast on a null target rather than on the field write.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider once per injection; scoping decides whether helpers are shared.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<AppInstancePersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory; same effect as the constructor.
    return new AppInstancePersistence_MembersInjector(mHelperProvider);
  }
}
