/*
 * Supplies CupboardSQLiteHelper instances for injection. Each get builds a new helper from the
 * context provider's current value and then passes it to the members injector.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class CupboardSQLiteHelper_Factory implements Factory<CupboardSQLiteHelper> {
  private final MembersInjector<CupboardSQLiteHelper> membersInjector;

  private final Provider<Context> contextProvider;

  public CupboardSQLiteHelper_Factory(MembersInjector<CupboardSQLiteHelper> membersInjector,
      Provider<Context> contextProvider) {
    // These checks take effect only when assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CupboardSQLiteHelper get() {
    CupboardSQLiteHelper instance = new CupboardSQLiteHelper(contextProvider.get());
    // Members are injected after construction, so any injected fields are set before the helper is
    // returned.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CupboardSQLiteHelper> create(
      MembersInjector<CupboardSQLiteHelper> membersInjector, Provider<Context> contextProvider) {
    return new CupboardSQLiteHelper_Factory(membersInjector, contextProvider);
  }
}
