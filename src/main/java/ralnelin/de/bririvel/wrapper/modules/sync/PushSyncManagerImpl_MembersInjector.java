/*
 * Sets the four @Inject fields of a PushSyncManagerImpl from providers supplied at construction.
 * Each injectMembers call asks every provider for a value again. So whether instances are shared
 * depends on the providers themselves. The static create only wraps the constructor.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventPersistence;
import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;

/**
 * A {@link MembersInjector} implementation for {@link PushSyncManagerImpl}.
 *
 */
@SuppressWarnings("all")
public final class PushSyncManagerImpl_MembersInjector implements MembersInjector<PushSyncManagerImpl> {
  private final Provider<EventService> mEventServiceProvider;
  private final Provider<TokenStore> mTokenStoreProvider;
  private final Provider<EventPersistence> mEventPersistenceProvider;
  private final Provider<RequestsSubject> mRequestsSubjectProvider;

  public PushSyncManagerImpl_MembersInjector(
      Provider<EventService> mEventServiceProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<EventPersistence> mEventPersistenceProvider,
      Provider<RequestsSubject> mRequestsSubjectProvider) {
    // These checks run only with assertions enabled; otherwise a null provider shows up later as a
    // NullPointerException inside injectMembers.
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
  public void injectMembers(PushSyncManagerImpl instance) {
    // Rejects a null target up front with a clear message instead of failing at the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are package-private, so this same-package class assigns them directly. init must
    // not run before this, since it subscribes to mRequestsSubject.
    instance.mEventService = mEventServiceProvider.get();
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mEventPersistence = mEventPersistenceProvider.get();
    instance.mRequestsSubject = mRequestsSubjectProvider.get();
  }

  public static MembersInjector<PushSyncManagerImpl> create(
      Provider<EventService> mEventServiceProvider, 
      Provider<TokenStore> mTokenStoreProvider, 
      Provider<EventPersistence> mEventPersistenceProvider, 
      Provider<RequestsSubject> mRequestsSubjectProvider) {
    return new PushSyncManagerImpl_MembersInjector(mEventServiceProvider, mTokenStoreProvider, mEventPersistenceProvider, mRequestsSubjectProvider);
  }
}
