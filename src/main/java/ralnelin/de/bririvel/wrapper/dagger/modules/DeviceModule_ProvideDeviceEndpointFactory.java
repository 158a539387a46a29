/*
 * Creates device DynamicEndpoints on demand. get obtains SharedPreferences and the auth-error
 * subject from their providers and calls DeviceModule.provideDeviceEndpoint with them. The
 * constructor and create only store the module and the two providers, so nothing is resolved
 * before get.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class DeviceModule_ProvideDeviceEndpointFactory
    implements Factory<DynamicEndpoint> {
  private final DeviceModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public DeviceModule_ProvideDeviceEndpointFactory(
      DeviceModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    // These checks run only when assertions are enabled. Otherwise a null is stored and only fails
    // once get calls through it.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override
  public DynamicEndpoint get() {  
    // Each call resolves preferences, then the subject, and builds a fresh endpoint. No instance
    // is cached in this factory.
    DynamicEndpoint provided = module.provideDeviceEndpoint(preferencesProvider.get(), authErrorSubjectProvider.get());
    // This turns a null module result into an immediate NullPointerException, so the device
    // RestAdapter is never built on a null endpoint.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * create is the static counterpart of the constructor and does no more than call it with the
   * same three arguments.
   */
  public static Factory<DynamicEndpoint> create(
      DeviceModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    return new DeviceModule_ProvideDeviceEndpointFactory(module, preferencesProvider, authErrorSubjectProvider);
  }
}
