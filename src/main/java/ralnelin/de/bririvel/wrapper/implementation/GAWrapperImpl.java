package ralnelin.de.bririvel.wrapper.implementation;

import android.app.Application;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.AppComponent;
import ralnelin.de.bririvel.wrapper.entities.User;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Class which gives an access to GA Wrapper functionalities.
 */
public final class GAWrapperImpl implements GAWrapper{

    /**
     * Constructor which initializes dagger components and all features required
     * by wrapper.
     *
     * @param applicationContext will be used to get access to resources and device api
     * @param url                is needed by http clients
     * @param basicAuthEncoded   is needed by http client to perform basic authentication
     * @param userAgent          is needed by http client
     */
    GAWrapperImpl(Application applicationContext, String url, String basicAuthEncoded, String userAgent){
        // The component has to exist before either inject call. inject(this) fills the @Inject
        // fields, so mTokenStore is null until it returns.
        mComponent = AppComponent.Initializer.init(applicationContext, url);
        mComponent.inject(applicationContext);
        mComponent.inject(this);

        // This must stay after inject(this). userAgent and basicAuthEncoded may be null when the
        // builder had no value for them.
        mTokenStore.setUserAgent(userAgent);
        mTokenStore.setBasicAuth(basicAuthEncoded);
    }

    /**
     * Set token and user id obtained from the backend.
     * Returned observable emits the current user as loaded from the backend; cached responses
     * are skipped.
     *
     * @param token is a String which represent a token.
     * @param userOid    is an ID of user.
     */
    @Override
    public Observable<User> setAuthToken(String token, String userOid){
        // Token and user id are stored before getCurrentUser() is called.
        mTokenStore.setToken(token);
        mTokenStore.setUserOid(userOid);

        // Each WrapperResponse is unwrapped with getEntitity(), so subscribers get plain User
        // objects.
        return mUserManager
                .getCurrentUser()
                .filter(new Func1<WrapperResponse<User>, Boolean>() {
                    @Override
                    public Boolean call(WrapperResponse<User> userWrapperResponse) {
                        // Cached responses are dropped here, so a cached user never reaches the
                        // caller as the result of a login.
                        return !userWrapperResponse.isFromCache();
                    }
                })
                .map(new Func1<WrapperResponse<User>, User>() {
                    @Override
                    public User call(WrapperResponse<User> userWrapperResponse) {
                        return userWrapperResponse.getEntitity();
                    }
                });
    }

    /**
     * Clear cache and auth token, which needs to be obtained again from the backend.
     */
    @Override
    public void logout(){
        // This clears the tokens first and then resets the database. Managers and subscriptions
        // stay as they are.
        mTokenStore.clear();
        mDatabaseHelper.resetDb();
    }

    /**
     * Cache limit is not applied; this method does nothing.
     */
    @Override
    public void setCacheLimit(int numberRows) {
    }

    @Override
    public Observable<AuthErrorEvent> getAuthenticationFailedObservable() {
        // The subject is exposed as a plain Observable, so callers cannot emit into it.
        // Subscribers receive events on the Android main thread. A PublishSubject does not replay,
        // so failures from before subscribing are lost.
        return mAuthErrorSubject
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void terminate(){
        // Only mComponent is released. The manager fields keep their references after terminate().
        mSyncManager.onDestroy();
        mComponent = null;
    }

    @Override
    public AppManager getAppManager(){
        return mAppManager;
    }

    @Override
    public AppInstanceManager getAppInstanceManager(){
        return mAppInstanceManager;
    }

    @Override
    public CircleManager getCircleManager(){
        return mCircleManager;
    }

    @Override
    public DeviceManager getDeviceManager(){
        return mDeviceManager;
    }

    @Override
    public EventManager getEventManager(){
        return mEventManager;
    }

    @Override
    public GTagManager getGTagManager(){
        return mGTagManager;
    }

    @Override
    public LocationManager getLocationManager(){
        return mLocationManager;
    }

    @Override
    public ProfileManager getProfileManager(){
        return mProfileManager;
    }

    @Override
    public UserManager getUserManager(){
        return mUserManager;
    }

    /**
     * Forwards to RequestsSubject.notifyNewRequest().
     */
    public void notifyConnectionAvailable() {
        mRequestsSubject.notifyNewRequest();
    }

    @Inject
    AppManager mAppManager;

    @Inject
    AppInstanceManager mAppInstanceManager;

    @Inject
    CircleManager mCircleManager;

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    EventManager mEventManager;

    @Inject
    GTagManager mGTagManager;

    @Inject
    LocationManager mLocationManager;

    @Inject
    ProfileManager mProfileManager;

    @Inject
    UserManager mUserManager;

    @Inject
    TokenStore mTokenStore;

    @Inject
    PushSyncManager mSyncManager;

    @Inject
    PublishSubject<AuthErrorEvent> mAuthErrorSubject;

    @Inject
    RequestsSubject mRequestsSubject;

    @Inject
    CupboardSQLiteHelper mDatabaseHelper;

    protected AppComponent mComponent;
}
