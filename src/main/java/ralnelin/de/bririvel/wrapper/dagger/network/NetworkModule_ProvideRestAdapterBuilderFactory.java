/*
 * Adapts NetworkModule.provideRestAdapterBuilder to a Dagger Factory. The constructor stores the
 * module and three providers, and each get() call pulls the converter, client and token store from
 * them and then invokes the module method.
 */
package ralnelin.de.bririvel.wrapper.dagger.network;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public final class NetworkModule_ProvideRestAdapterBuilderFactory implements Factory<RestAdapter.Builder> {
  private final NetworkModule module;
  private final Provider<GsonConverter> gsonProvider;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<TokenStore> tokenStoreProvider;

  public NetworkModule_ProvideRestAdapterBuilderFactory(NetworkModule module, Provider<GsonConverter> gsonProvider, Provider<OkHttpClient> clientProvider, Provider<TokenStore> tokenStoreProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is not
    // caught here and surfaces later when get() dereferences it.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert tokenStoreProvider != null;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override public RestAdapter.Builder get() {  
    // The provider arguments follow the module method's parameter order: converter, client, token
    // store.
    RestAdapter.Builder result = module.provideRestAdapterBuilder(gsonProvider.get(), clientProvider.get(), tokenStoreProvider.get());
    // A null builder is rejected here because the provides method is not marked @Nullable.
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<RestAdapter.Builder> create(NetworkModule module, Provider<GsonConverter> gsonProvider, Provider<OkHttpClient> clientProvider, Provider<TokenStore> tokenStoreProvider) {  
    return new NetworkModule_ProvideRestAdapterBuilderFactory(module, gsonProvider, clientProvider, tokenStoreProvider);
  }
}
