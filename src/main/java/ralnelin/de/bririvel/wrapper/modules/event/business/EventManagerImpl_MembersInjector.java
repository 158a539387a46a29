/*
 * Fills the four injected fields of an EventManagerImpl from their providers. A provider is asked
 * for its value on every injectMembers call, so whether instances are shared depends on the
 * provider's scope.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;
import ralnelin.de.bririvel.wrapper.modules.sync.RequestsSubject;

public final class EventManagerImpl_MembersInjector implements MembersInjector<EventManagerImpl> {
  private final Provider<EventService> mEventServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<EventPersistence> mEventPersistenceProvider;
  private final Provider<RequestsSubject> mRequestsSubjectProvider;

  public EventManagerImpl_MembersInjector(Provider<EventService> mEventServiceProvider, Provider<TokenStore> mTokenStoreProvider, Provider<EventPersistence> mEventPersistenceProvider, Provider<RequestsSubject> mRequestsSubjectProvider) {  
    assert mEventServiceProvider != null;
    this.mEventServiceProvider = mEventServiceProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mEventPersistenceProvider != null;
    this.mEventPersistenceProvider = mEventPersistenceProvider;
    assert mRequestsSubjectProvider != null;
    this.mRequestsSubjectProvider = mRequestsSubjectProvider;
  }

  @Override
  public void injectMembers(EventManagerImpl instance) {  
    // Fails fast with a clear message instead of a bare NullPointerException on the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns the fields directly, which needs them to be package-private or wider and in this
    // same package.
    instance.mEventService = mEventServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mEventPersistence = mEventPersistenceProvider.get();
    instance.mRequestsSubject = mRequestsSubjectProvider.get();
  }

  /**
   * Static entry point that wraps the same four providers, in the same order the constructor takes
   * them.
   */
  public static MembersInjector<EventManagerImpl> create(Provider<EventService> mEventServiceProvider, Provider<TokenStore> mTokenStoreProvider, Provider<EventPersistence> mEventPersistenceProvider, Provider<RequestsSubject> mRequestsSubjectProvider) {    
    return new EventManagerImpl_MembersInjector(mEventServiceProvider, mTokenStoreProvider, mEventPersistenceProvider, mRequestsSubjectProvider);
  }
}
