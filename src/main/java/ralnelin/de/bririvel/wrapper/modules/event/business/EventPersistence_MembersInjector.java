/*
 * Dagger uses this class to inject EventPersistence. It stores the helper provider and, on each
 * injectMembers call, puts the provided database helper into mHelper, which is the handle
 * EventPersistence uses for its queries.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;

/**
 * Fills EventPersistence's only injected field, the shared database helper.
 */
public final class EventPersistence_MembersInjector implements MembersInjector<EventPersistence> {
  private final Provider<CupboardSQLiteHelper> mHelperProvider;

  public EventPersistence_MembersInjector(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // The assert only runs with assertions enabled, so a null provider otherwise fails at the
    // first get().
    assert mHelperProvider != null;
    this.mHelperProvider = mHelperProvider;
  }

  @Override
  public void injectMembers(EventPersistence instance) {
    if (instance == null) {
      // A null target is rejected explicitly.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is called per injection; its scope determines sharing.
    instance.mHelper = mHelperProvider.get();
  }

  public static MembersInjector<EventPersistence> create(Provider<CupboardSQLiteHelper> mHelperProvider) {
    // Static factory doing what the constructor does.
    return new EventPersistence_MembersInjector(mHelperProvider);
  }
}
