/*
 * Fills the fourteen @Inject fields of GAWrapperImpl from Providers held since construction.
 * create and the constructor take the same fourteen providers, in the same order as the fields.
 * injectMembers calls get on each provider and writes the result straight into the package-visible
 * field of the same name, so this class must stay in GAWrapperImpl's package. Fields read in
 * GAWrapperImpl, such as mTokenStore in its constructor, stay null until injectMembers has run on
 * that instance.
 */
package ralnelin.de.bririvel.wrapper.implementation;

import dagger.MembersInjector;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManager;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManager;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManager;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManager;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManager;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManager;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManager;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManager;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManager;
import ralnelin.de.bririvel.wrapper.modules.sync.RequestsSubject;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManager;

import rx.subjects.PublishSubject;

public final class GAWrapperImpl_MembersInjector implements MembersInjector<GAWrapperImpl> {
  /**
   * Each provider field pairs with the GAWrapperImpl field whose name drops the Provider suffix.
   * Whether get hands back a shared object or a fresh one depends on the provider passed in, not
   * on this class.
   */
  private final Provider<AppManager> mAppManagerProvider;

  private final Provider<AppInstanceManager> mAppInstanceManagerProvider;

  private final Provider<CircleManager> mCircleManagerProvider;

  private final Provider<DeviceManager> mDeviceManagerProvider;

  private final Provider<EventManager> mEventManagerProvider;

  private final Provider<GTagManager> mGTagManagerProvider;

  private final Provider<LocationManager> mLocationManagerProvider;

  private final Provider<ProfileManager> mProfileManagerProvider;

  private final Provider<UserManager> mUserManagerProvider;

  private final Provider<TokenStore> mTokenStoreProvider;

  private final Provider<PushSyncManager> mSyncManagerProvider;

  /**
   * The provider must yield PublishSubject<AuthErrorEvent>, the subject that GAWrapperImpl exposes
   * as its authentication-failure observable on the main thread.
   */
  private final Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider;

  private final Provider<RequestsSubject> mRequestsSubjectProvider;

  /**
   * Supplies the helper that GAWrapperImpl.logout resets together with the token store.
   */
  private final Provider<CupboardSQLiteHelper> mDatabaseHelperProvider;

  /**
   * Only stores the providers and never calls get, so no dependency is built until injectMembers
   * runs.
   */
  public GAWrapperImpl_MembersInjector(
      Provider<AppManager> mAppManagerProvider,
      Provider<AppInstanceManager> mAppInstanceManagerProvider,
      Provider<CircleManager> mCircleManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<EventManager> mEventManagerProvider,
      Provider<GTagManager> mGTagManagerProvider,
      Provider<LocationManager> mLocationManagerProvider,
      Provider<ProfileManager> mProfileManagerProvider,
      Provider<UserManager> mUserManagerProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<PushSyncManager> mSyncManagerProvider,
      Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider,
      Provider<RequestsSubject> mRequestsSubjectProvider,
      Provider<CupboardSQLiteHelper> mDatabaseHelperProvider) {
    // These checks run only when Java assertions are enabled. With them off, a null provider is
    // stored as is and shows up as a NullPointerException at its get call in injectMembers.
    assert mAppManagerProvider != null;
    this.mAppManagerProvider = mAppManagerProvider;
    assert mAppInstanceManagerProvider != null;
    this.mAppInstanceManagerProvider = mAppInstanceManagerProvider;
    assert mCircleManagerProvider != null;
    this.mCircleManagerProvider = mCircleManagerProvider;
    assert mDeviceManagerProvider != null;
    this.mDeviceManagerProvider = mDeviceManagerProvider;
    assert mEventManagerProvider != null;
    this.mEventManagerProvider = mEventManagerProvider;
    assert mGTagManagerProvider != null;
    this.mGTagManagerProvider = mGTagManagerProvider;
    assert mLocationManagerProvider != null;
    this.mLocationManagerProvider = mLocationManagerProvider;
    assert mProfileManagerProvider != null;
    this.mProfileManagerProvider = mProfileManagerProvider;
    assert mUserManagerProvider != null;
    this.mUserManagerProvider = mUserManagerProvider;
    assert mTokenStoreProvider != null;
    this.mTokenStoreProvider = mTokenStoreProvider;
    assert mSyncManagerProvider != null;
    this.mSyncManagerProvider = mSyncManagerProvider;
    assert mAuthErrorSubjectProvider != null;
    this.mAuthErrorSubjectProvider = mAuthErrorSubjectProvider;
    assert mRequestsSubjectProvider != null;
    this.mRequestsSubjectProvider = mRequestsSubjectProvider;
    assert mDatabaseHelperProvider != null;
    this.mDatabaseHelperProvider = mDatabaseHelperProvider;
  }

  /**
   * Every call pulls a value from each provider again, so injecting a second instance, or the same
   * one twice, repeats all fourteen get calls.
   */
  @Override
  public void injectMembers(GAWrapperImpl instance) {
    // Fails fast with a clear message instead of a bare NullPointerException at the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in declaration order. If a provider throws, the fields before it are
    // already set and the ones after it keep their old values.
    instance.mAppManager = mAppManagerProvider.get();
    instance.mAppInstanceManager = mAppInstanceManagerProvider.get();
    instance.mCircleManager = mCircleManagerProvider.get();
    instance.mDeviceManager = mDeviceManagerProvider.get();
    instance.mEventManager = mEventManagerProvider.get();
    instance.mGTagManager = mGTagManagerProvider.get();
    instance.mLocationManager = mLocationManagerProvider.get();
    instance.mProfileManager = mProfileManagerProvider.get();
    instance.mUserManager = mUserManagerProvider.get();
    // mTokenStore is the field GAWrapperImpl's constructor uses right after injection to store the
    // user agent and the basic-auth value.
    instance.mTokenStore = mTokenStoreProvider.get();
    instance.mSyncManager = mSyncManagerProvider.get();
    instance.mAuthErrorSubject = mAuthErrorSubjectProvider.get();
    instance.mRequestsSubject = mRequestsSubjectProvider.get();
    // Last write; once it returns, every manager getter on the instance returns the object its
    // provider gave.
    instance.mDatabaseHelper = mDatabaseHelperProvider.get();
  }

  /**
   * Static factory that returns the injector typed as MembersInjector<GAWrapperImpl>. It forwards
   * the providers unchanged to the constructor, so the same null checks apply.
   */
  public static MembersInjector<GAWrapperImpl> create(
      Provider<AppManager> mAppManagerProvider,
      Provider<AppInstanceManager> mAppInstanceManagerProvider,
      Provider<CircleManager> mCircleManagerProvider,
      Provider<DeviceManager> mDeviceManagerProvider,
      Provider<EventManager> mEventManagerProvider,
      Provider<GTagManager> mGTagManagerProvider,
      Provider<LocationManager> mLocationManagerProvider,
      Provider<ProfileManager> mProfileManagerProvider,
      Provider<UserManager> mUserManagerProvider,
      Provider<TokenStore> mTokenStoreProvider,
      Provider<PushSyncManager> mSyncManagerProvider,
      Provider<PublishSubject<AuthErrorEvent>> mAuthErrorSubjectProvider,
      Provider<RequestsSubject> mRequestsSubjectProvider,
      Provider<CupboardSQLiteHelper> mDatabaseHelperProvider) {
    return new GAWrapperImpl_MembersInjector(
        mAppManagerProvider,
        mAppInstanceManagerProvider,
        mCircleManagerProvider,
        mDeviceManagerProvider,
        mEventManagerProvider,
        mGTagManagerProvider,
        mLocationManagerProvider,
        mProfileManagerProvider,
        mUserManagerProvider,
        mTokenStoreProvider,
        mSyncManagerProvider,
        mAuthErrorSubjectProvider,
        mRequestsSubjectProvider,
        mDatabaseHelperProvider);
  }
}
