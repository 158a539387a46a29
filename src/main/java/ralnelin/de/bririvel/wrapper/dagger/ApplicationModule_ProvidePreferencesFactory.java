/*
 * Gives Dagger the module's SharedPreferences. Each get() delegates to providePreferences, with no
 * caching in this class, and a null return throws a NullPointerException carrying Dagger's message
 * instead of being injected. create wraps the constructor.
 */
package ralnelin.de.bririvel.wrapper.dagger;

import android.content.SharedPreferences;

import dagger.internal.Factory;

/**
 * Supplies the wrapper's private SharedPreferences file.
 */
public final class ApplicationModule_ProvidePreferencesFactory
    implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePreferencesFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    SharedPreferences provided = module.providePreferences();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(ApplicationModule module) {
    return new ApplicationModule_ProvidePreferencesFactory(module);
  }
}
