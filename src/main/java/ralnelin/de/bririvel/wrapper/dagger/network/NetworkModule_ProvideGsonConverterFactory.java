/*
 * Each get() pulls a Gson from gsonProvider and passes it to provideGsonConverter, so the
 * converter's Gson comes from whatever binding feeds that provider. A null converter throws a
 * NullPointerException instead of being injected. Both inputs are checked only by assert, which is
 * off unless assertions are enabled.
 */
package ralnelin.de.bririvel.wrapper.dagger.network;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.converter.GsonConverter;

/**
 * Wraps the Gson in a new Retrofit converter on every get().
 */
public final class NetworkModule_ProvideGsonConverterFactory
    implements Factory<GsonConverter> {
  private final NetworkModule module;
  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideGsonConverterFactory(
      NetworkModule module,
      Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonConverter get() {
    GsonConverter provided = module.provideGsonConverter(gsonProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<GsonConverter> create(
      NetworkModule module,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideGsonConverterFactory(module, gsonProvider);
  }
}
