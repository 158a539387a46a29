/*
 * Sets the two injected fields of a NetworkInterceptor from providers, asking each provider again
 * on every injectMembers call. The fields are package-visible, which lets this class, in the same
 * package, assign them directly.
 */
package ralnelin.de.bririvel.wrapper.commons.retrofit;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.converter.GsonConverter;

import rx.subjects.PublishSubject;

public final class NetworkInterceptor_MembersInjector implements MembersInjector<NetworkInterceptor> {
  /**
   * Providers are held instead of values, so each injection receives whatever the provider
   * supplies at that moment.
   */
  private final Provider<GsonConverter> mGsonConverterProvider;
  private final Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider;

  public NetworkInterceptor_MembersInjector(Provider<GsonConverter> mGsonConverterProvider, Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider) {  
    assert mGsonConverterProvider != null;
    this.mGsonConverterProvider = mGsonConverterProvider;
    assert mAuthErrorSubjectProvider != null;
    this.mAuthErrorSubjectProvider = mAuthErrorSubjectProvider;
  }

  @Override
  public void injectMembers(NetworkInterceptor instance) {  
    // A null target fails fast with a clear message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The two assignments are independent of each other, but intercept needs both, since it parses
    // with the converter and publishes on the subject.
    instance.mGsonConverter = mGsonConverterProvider.get();
    instance.mAuthErrorSubject = mAuthErrorSubjectProvider.get();
  }

  /**
   * Static shortcut for the constructor; the null checks there are asserts, so they run only when
   * assertions are enabled.
   */
  public static MembersInjector<NetworkInterceptor> create(Provider<GsonConverter> mGsonConverterProvider, Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider) {  
      return new NetworkInterceptor_MembersInjector(mGsonConverterProvider, mAuthErrorSubjectProvider);
  }
}
