/*
 * Builds the user DynamicEndpoint on each get. It reads SharedPreferences and the auth-error
 * PublishSubject from their providers and passes them to the module's provideUserEndpoint, which
 * creates a new endpoint named "self" every time. A null result throws rather than being returned.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class UserModule_ProvideUserEndpointFactory
    implements Factory<DynamicEndpoint> {
  private final UserModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  /**
   * This provider supplies the subject the endpoint is built with; SyncModule scopes one subject
   * per application.
   */
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public UserModule_ProvideUserEndpointFactory(UserModule module,
      Provider<SharedPreferences> preferencesProvider,
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {
    // These are enforced only when assertions are on; a null provider otherwise fails when get
    // runs.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override
  public DynamicEndpoint get() {
    // Preferences come first and the subject second, the parameter order of provideUserEndpoint.
    DynamicEndpoint provided = module.provideUserEndpoint(
        preferencesProvider.get(), authErrorSubjectProvider.get());
    // The provides method is not nullable, so a null endpoint throws here instead of reaching the
    // caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DynamicEndpoint> create(UserModule module,
      Provider<SharedPreferences> preferencesProvider,
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {
    return new UserModule_ProvideUserEndpointFactory(
        module, preferencesProvider, authErrorSubjectProvider);
  }
}
