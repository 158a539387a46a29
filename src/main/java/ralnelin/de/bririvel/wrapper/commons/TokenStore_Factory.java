/*
 * Factory for TokenStore: each get builds a new instance with the no-argument constructor, then
 * injects its preferences and auth-error subject fields.
 */
package ralnelin.de.bririvel.wrapper.commons;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class TokenStore_Factory implements Factory<TokenStore> {
  private final MembersInjector<TokenStore> membersInjector;
  
  public TokenStore_Factory(MembersInjector<TokenStore> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public TokenStore get() {  
    TokenStore instance = new TokenStore();
    // Fields are filled after construction, so the constructor must not use them.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<TokenStore> create(MembersInjector<TokenStore> membersInjector) {    return new TokenStore_Factory(membersInjector);
  }
}
