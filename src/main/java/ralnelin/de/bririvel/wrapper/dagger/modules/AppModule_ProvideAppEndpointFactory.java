/*
 * Creates the app DynamicEndpoint on demand: get reads the preferences and the auth-error subject
 * from their providers and calls AppModule.provideAppEndpoint with them. Building the factory only
 * stores references, so neither provider is touched until get runs.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class AppModule_ProvideAppEndpointFactory
    implements Factory<DynamicEndpoint> {
  private final AppModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public AppModule_ProvideAppEndpointFactory(
      AppModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    // These checks are enforced only with assertions enabled. Otherwise a null provider is kept
    // and shows up as a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override
  public DynamicEndpoint get() {  
    // Each call makes one new endpoint, with preferences resolved before the subject. Nothing is
    // cached here between calls.
    DynamicEndpoint provided = module.provideAppEndpoint(preferencesProvider.get(), authErrorSubjectProvider.get());
    // This guard turns a null from the module into an immediate NullPointerException instead of
    // passing it on to the adapter that depends on the endpoint.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DynamicEndpoint> create(
      AppModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    return new AppModule_ProvideAppEndpointFactory(module, preferencesProvider, authErrorSubjectProvider);
  }
}
