/*
 * Dagger uses this class to inject AppPersistence. It holds a provider of the database helper and
 * copies one helper into the instance each time injectMembers runs, so the instance must not use
 * mHelper before injection.
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills AppPersistence's only injected field, the shared database helper.
 */
public final class AppPersistence_MembersInjector implements MembersInjector<AppPersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public AppPersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled. Otherwise a null provider is accepted here and
    // fails later, in injectMembers.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(AppPersistence instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on every injection. Whether two instances share one helper depends on how
    // the provider is scoped.
    instance.mHelper = mHelperProvider.get();
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<AppPersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    return new AppPersistence_MembersInjector(mHelperProvider);
  }
}
