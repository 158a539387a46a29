/*
 * Builds the OkHttp client for Dagger. Each get() first fetches a NetworkInterceptor from its
 * provider and then calls provideOkHttpClient with it. A null client throws a NullPointerException
 * instead of being injected. Nothing is cached in this class, so each call runs the module method
 * again unless Dagger scopes the result.
 */
package ralnelin.de.bririvel.wrapper.dagger.network;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.NetworkInterceptor;

/**
 * Hands the network interceptor to the module, which builds the OkHttp client around it.
 */
public final class NetworkModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<NetworkInterceptor> networkInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      NetworkModule module,
      Provider<NetworkInterceptor> networkInterceptorProvider) {
    assert module != null;
    this.module = module;
    assert networkInterceptorProvider != null;
    this.networkInterceptorProvider = networkInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is fetched before the module method runs, so an exception raised by the
    // interceptor's provider surfaces from this get().
    OkHttpClient provided = module.provideOkHttpClient(networkInterceptorProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(
      NetworkModule module,
      Provider<NetworkInterceptor> networkInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, networkInterceptorProvider);
  }
}
