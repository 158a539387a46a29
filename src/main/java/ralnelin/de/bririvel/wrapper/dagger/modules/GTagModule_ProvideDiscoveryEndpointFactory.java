/*
 * Produces the @QDiscovery DynamicEndpoint. Each get() reads SharedPreferences and the auth-error
 * PublishSubject from their providers and passes them to GTagModule.provideDiscoveryEndpoint.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final  class GTagModule_ProvideDiscoveryEndpointFactory implements Factory<DynamicEndpoint> {
  private final GTagModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public GTagModule_ProvideDiscoveryEndpointFactory(GTagModule module, Provider<SharedPreferences> preferencesProvider, Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    // These asserts are active only when assertions are enabled at run time. Otherwise a null
    // module or provider is kept and fails with a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override 
  public DynamicEndpoint get() {  
    // The module creates a new DynamicEndpoint on every call, so any reuse of one instance has to
    // come from whoever calls get(). A null result is rejected just below.
    DynamicEndpoint provided = module.provideDiscoveryEndpoint(preferencesProvider.get(), authErrorSubjectProvider.get());  
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DynamicEndpoint> create(GTagModule module, Provider<SharedPreferences> preferencesProvider, Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    return new GTagModule_ProvideDiscoveryEndpointFactory(module, preferencesProvider, authErrorSubjectProvider);
  }
}
