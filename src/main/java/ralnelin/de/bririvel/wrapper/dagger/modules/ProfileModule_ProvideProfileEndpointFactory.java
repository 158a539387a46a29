/*
 * Builds the profile DynamicEndpoint each time get is called. It reads SharedPreferences and the
 * PublishSubject of AuthErrorEvent from their providers and passes them to the module's
 * provideProfileEndpoint. The factory caches nothing, and that module method constructs a new
 * endpoint, so two get calls give two distinct endpoints.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class ProfileModule_ProvideProfileEndpointFactory
    implements Factory<DynamicEndpoint> {
  private final ProfileModule module;
  private final Provider<SharedPreferences> preferencesProvider;
  /**
   * Supplies the subject given to the endpoint; SyncModule provides one such subject per
   * application scope.
   */
  private final Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider;

  public ProfileModule_ProvideProfileEndpointFactory(ProfileModule module,
      Provider<SharedPreferences> preferencesProvider,
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {
    // These are checked only when assertions are enabled; a null provider otherwise fails on the
    // first get.
    assert module != null;
    this.module = module;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert authErrorSubjectProvider != null;
    this.authErrorSubjectProvider = authErrorSubjectProvider;
  }

  @Override
  public DynamicEndpoint get() {
    // Preferences are fetched before the subject, in the order of provideProfileEndpoint's
    // parameters.
    DynamicEndpoint provided = module.provideProfileEndpoint(
        preferencesProvider.get(), authErrorSubjectProvider.get());
    // The provides method is not nullable, so a null endpoint throws here instead of reaching the
    // caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DynamicEndpoint> create(ProfileModule module,
      Provider<SharedPreferences> preferencesProvider,
      Provider<PublishSubject<AuthErrorEvent>> authErrorSubjectProvider) {
    return new ProfileModule_ProvideProfileEndpointFactory(
        module, preferencesProvider, authErrorSubjectProvider);
  }
}
