/*
 * Each get() calls provideGson on the held module and throws a NullPointerException if the result
 * is null. This class does no caching, so sharing one Gson depends on the module or on how Dagger
 * wraps this factory.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;

/**
 * Supplies the Gson with the wrapper's date, link and location adapters.
 */
public final class PersistenceModule_ProvideGsonFactory
    implements Factory<Gson> {
  private final PersistenceModule module;

  public PersistenceModule_ProvideGsonFactory(PersistenceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    Gson provided = module.provideGson();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(PersistenceModule module) {
    return new PersistenceModule_ProvideGsonFactory(module);
  }
}
