/*
 * Creates circle DynamicEndpoints on demand. get pulls SharedPreferences and the auth-error
 * subject from their providers and passes them to CirclesModule.provideCirclesEndpoint.
 * Constructing the factory, directly or through create, stores references only and resolves
 * nothing.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class CirclesModule_ProvideCirclesEndpointFactory
    implements Factory<DynamicEndpoint> {
  private final CirclesModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public CirclesModule_ProvideCirclesEndpointFactory(
      CirclesModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    // These checks are active only with JVM assertions on. A null that slips through is stored and
    // surfaces later as a NullPointerException when get dereferences it.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override
  public DynamicEndpoint get() {  
    // Both providers are resolved on each call, preferences before the subject, and a new endpoint
    // is built every time.
    DynamicEndpoint provided = module.provideCirclesEndpoint(preferencesProvider.get(), authErrorSubjectProvider.get());
    // A null endpoint stops here with a NullPointerException, before the circles RestAdapter could
    // be built on it.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DynamicEndpoint> create(
      CirclesModule module, 
      Provider<SharedPreferences> preferencesProvider, 
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {  
    return new CirclesModule_ProvideCirclesEndpointFactory(module, preferencesProvider, authErrorSubjectProvider);
  }
}
