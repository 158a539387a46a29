/*
 * Dagger uses this class to inject DevicePersistence. It keeps the helper provider and writes a
 * helper into the instance's mHelper each time injectMembers runs, which must happen before the
 * persistence code reads the field.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills DevicePersistence's only injected field, the shared database helper.
 */
public final class DevicePersistence_MembersInjector implements MembersInjector<DevicePersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public DevicePersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled. Otherwise null is stored and fails when get()
    // is called.
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(DevicePersistence instance) {
    if (instance == null) {
      // A null target is rejected before any field is touched.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each call, so sharing depends on its scope.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<DevicePersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory with the constructor's effect.
    return new DevicePersistence_MembersInjector(mHelperProvider);
  }
}
