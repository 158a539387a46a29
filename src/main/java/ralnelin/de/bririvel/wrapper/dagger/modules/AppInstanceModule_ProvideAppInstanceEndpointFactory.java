/*
 * Supplies DynamicEndpoint instances on demand. It takes SharedPreferences and the auth-error
 * subject from their providers and hands them to AppInstanceModule.provideAppInstanceEndpoint. The
 * constructor and the static create method only store the module and the providers, so nothing is
 * resolved until get is called.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class AppInstanceModule_ProvideAppInstanceEndpointFactory
    implements Factory<DynamicEndpoint> {
  private final AppInstanceModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public AppInstanceModule_ProvideAppInstanceEndpointFactory(
      AppInstanceModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    // These checks run only when the JVM has assertions enabled. Without them a null argument is
    // stored as given and fails later, inside get.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override
  public DynamicEndpoint get() {  
    // Each call resolves both providers, preferences first, and builds a new endpoint through the
    // module. This factory keeps no instance between calls.
    DynamicEndpoint provided = module.provideAppInstanceEndpoint(preferencesProvider.get(), authErrorSubjectProvider.get());
    // A null result becomes an immediate NullPointerException at the point of provision instead of
    // reaching the class that asked for the endpoint.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DynamicEndpoint> create(
      AppInstanceModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    return new AppInstanceModule_ProvideAppInstanceEndpointFactory(module, preferencesProvider, authErrorSubjectProvider);
  }
}
