/*
 * Fills the shared preferences and auth error subject fields of an existing TokenStore from two
 * providers. It asks each provider for a value on every injection, and create is the static way to
 * build it.
 */
package ralnelin.de.bririvel.wrapper.commons;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class TokenStore_MembersInjector implements MembersInjector<TokenStore> {
  private final Provider<SharedPreferences> mSharedPreferencesProvider;

  private final Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider;

  public TokenStore_MembersInjector(Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider
    // shows up later as a NullPointerException inside injectMembers.
    assert mSharedPreferencesProvider != null;
    this.mSharedPreferencesProvider = mSharedPreferencesProvider;
    assert mAuthErrorSubjectProvider != null;
    this.mAuthErrorSubjectProvider = mAuthErrorSubjectProvider;
  }

  @Override
  public void injectMembers(TokenStore instance) {
    // Rejects a null target up front, so the error names the cause instead of failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSharedPreferences = mSharedPreferencesProvider.get();
    instance.mAuthErrorSubject = mAuthErrorSubjectProvider.get();
  }

  public static MembersInjector<TokenStore> create(
      Provider<SharedPreferences> mSharedPreferencesProvider,
      Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider) {
    return new TokenStore_MembersInjector(mSharedPreferencesProvider, mAuthErrorSubjectProvider);
  }
}
