/*
 * Serves user data as RxJava observables by combining the local UserPersistence cache with the
 * remote UserService. get and getCurrentUser emit the cached user first, if there is one, and then
 * the network user; the network user is stamped with the requested hashOid and saved back to the
 * cache. getCurrentUser also passes the links map of the user response to endpointConfig, which
 * stores the links in SharedPreferences and points each injected DynamicEndpoint at its link; on a
 * cache hit it reconfigures the endpoints from the stored preferences instead. update and delete
 * turn each Void the service emits into true, and update also saves the user locally.
 */
package ralnelin.de.bririvel.wrapper.modules.user.business;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.dagger.modules.QApp;
import ralnelin.de.bririvel.wrapper.dagger.modules.QAppInstance;
import ralnelin.de.bririvel.wrapper.dagger.modules.QCircles;
import ralnelin.de.bririvel.wrapper.dagger.modules.QDevice;
import ralnelin.de.bririvel.wrapper.dagger.modules.QDiscovery;
import ralnelin.de.bririvel.wrapper.dagger.modules.QEvents;
import ralnelin.de.bririvel.wrapper.dagger.modules.QGTag;
import ralnelin.de.bririvel.wrapper.dagger.modules.QLocation;
import ralnelin.de.bririvel.wrapper.dagger.modules.QProfile;
import ralnelin.de.bririvel.wrapper.dagger.modules.QUser;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.User;
import ralnelin.de.bririvel.wrapper.modules.user.domain.InvalidateSessionRequest;
import ralnelin.de.bririvel.wrapper.modules.user.domain.UserResponse;
import ralnelin.de.bririvel.wrapper.modules.user.domain.UserUpdate;
import ralnelin.de.bririvel.wrapper.modules.user.endpoints.UserService;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implementation of {@link UserManager}
 * <p>
 */
@ApplicationScope
public class UserManagerImpl implements UserManager {

    /**
     * Link keys looked up both in a response's links map and in SharedPreferences; each key is
     * also the name passed to the matching endpoint's setup.
     */
    private static final String APP = "apps";
    private static final String APP_INSTANCE = "appinstances";
    private static final String CIRCLES = "circles";
    private static final String DEVICE = "devices";
    private static final String EVENTS = "events";
    private static final String GTAG = "gtags";
    private static final String LOCATION = "locations";
    private static final String PROFILE = "profile";
    private static final String DISCOVERY = "discoveries";

    @Inject
    UserService mUserService;

    @Inject
    UserPersistence mUserPersistence;

    @Inject
    TokenStore mTokenStore;

    /**
     * Keeps the links between calls: endpointConfig writes a response's links here and reads them
     * back when it is called with a null map.
     */
    @Inject
    SharedPreferences mSharedPreferences;

    /**
     * One DynamicEndpoint per link key, told apart only by its qualifier annotation;
     * endpointConfig calls setup on each with the link it finds.
     */
    @Inject
    @QApp
    DynamicEndpoint appEndpoint;

    @Inject
    @QAppInstance
    DynamicEndpoint appInstanceEndpoint;

    @Inject
    @QCircles
    DynamicEndpoint circleEndpoint;

    @Inject
    @QDevice
    DynamicEndpoint deviceEndpoint;

    @Inject
    @QEvents
    DynamicEndpoint eventsEndpoint;

    @Inject
    @QGTag
    DynamicEndpoint gTagEndpoint;

    @Inject
    @QLocation
    DynamicEndpoint locationsEndpoint;

    @Inject
    @QProfile
    DynamicEndpoint profileEndpoint;

    @Inject
    @QUser
    DynamicEndpoint userEndpoint;

    @Inject
    @QDiscovery
    DynamicEndpoint discoveryEndpoint;

    /**
     * Empty because every dependency arrives by field injection after construction, so all fields
     * are null until the members injector has run.
     */
    @Inject
    public UserManagerImpl() {
    }

    /**
     * Emits at most two responses: the cached user flagged true, then the network user flagged
     * false. On a cache miss only the network response is emitted.
     */
    @Override
    public Observable<WrapperResponse<User>> get(final String hashOid) {

        // Observable.create defers the database read until subscription. On a miss it completes
        // without an item, so the concatenation moves straight on to the network.
        Observable<WrapperResponse<User>> cacheObs =
                Observable.create(new Observable.OnSubscribe<WrapperResponse<User>>() {
                    @Override
                    public void call(Subscriber<? super WrapperResponse<User>> subscriber) {
                        User user = mUserPersistence.get(hashOid);
                        if (user != null) {
                            subscriber.onNext(new WrapperResponse<>(user, true));
                        }
                        subscriber.onCompleted();
                    }
                });

        // The hashOid is set to the requested value before saving because UserPersistence matches
        // existing rows by hashOid; this way the save targets the cached row rather than a new
        // one.
        Observable<WrapperResponse<User>> networkObs = mUserService.getUser(hashOid)
                .map(new UserConverterFunc(false))
                .doOnNext(new Action1<WrapperResponse<User>>() {
                    @Override
                    public void call(WrapperResponse<User> response) {
                        response.getEntitity().setHashOid(hashOid);
                        mUserPersistence.save(response.getEntitity());
                    }
                });

        // concatWith subscribes to the network only after the cache observable completes, so the
        // cached value always arrives first. A network error still leaves the cached item already
        // delivered.
        return cacheObs.concatWith(networkObs);
    }

    /**
     * Same cache-then-network shape as get, keyed by the token store's user oid. Every emitted
     * user also updates the token store's user link and the endpoint configuration.
     */
    @Override
    public Observable<WrapperResponse<User>> getCurrentUser() {
        Observable<WrapperResponse<User>> result;
        // Any IllegalStateException raised while the observables are built is returned as an error
        // observable instead of being thrown to the caller.
        try {
            final String hashOid = mTokenStore.getUserOid();

            Observable<WrapperResponse<User>> cacheObs =
                    Observable.create(new Observable.OnSubscribe<WrapperResponse<User>>() {
                        @Override
                        public void call(Subscriber<? super WrapperResponse<User>> subscriber) {
                            User user = mUserPersistence.get(hashOid);
                            if (user != null) {
                                // A cached user has no links map, so endpointConfig(null) sets up
                                // the endpoints from the links stored by an earlier network
                                // response.
                                mTokenStore.setUserLink(user.getOid());
                                endpointConfig(null);
                                subscriber.onNext(new WrapperResponse<>(user, true));
                            }
                            subscriber.onCompleted();
                        }
                    });

            // The links are read before the map step because they live on UserResponse and are
            // gone once it is converted to a User.
            Observable<WrapperResponse<User>> networkObs = mUserService.getUser(hashOid)
                    .doOnNext(new Action1<UserResponse>() {
                        @Override
                        public void call(UserResponse userResponse) {
                            endpointConfig(userResponse.getLinks());
                        }
                    })
                    .map(new UserConverterFunc(false))
                    .doOnNext(new Action1<WrapperResponse<User>>() {
                        @Override
                        public void call(WrapperResponse<User> response) {
                            mTokenStore.setUserLink(response.getEntitity().getOid());
                            response.getEntitity().setHashOid(hashOid);
                            mUserPersistence.save(response.getEntitity());
                        }
                    });

            result = cacheObs.concatWith(networkObs);
        } catch (IllegalStateException e) {
            result = Observable.error(e);
        }
        return result;
    }

    @Override
    public Observable<Boolean> update(final User user) {
        ArgumentsChecker.start()
                .checkNonNull("user", user)
                .checkNonNull("user oid", user.getOid())
                .check();

        // Only nickname, language and registration date are sent to the service; no other User
        // fields reach the update request.
        UserUpdate userUpdate =
                new UserUpdate(user.getNickname(), user.getLanguage(), user.getRegistrationDate());
        // The request is addressed by the token store's user oid, not by the oid checked above.
        return mUserService.updateUser(mTokenStore.getUserOid(), userUpdate)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // Runs for each item the service emits, so the cache is written only after
                        // the service responds. Using the token store's oid as hashOid makes the
                        // save replace the current user's cached row.
                        user.setHashOid(mTokenStore.getUserOid());
                        mUserPersistence.save(user);
                        return true;
                    }
                });
    }

    /**
     * Only calls the service and maps each emitted item to true; the local cache is not touched.
     */
    @Override
    public Observable<Boolean> delete(String oid) {
        return mUserService.deleteUser(oid)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                });
    }

    @Override
    public Observable<Void> invalidateOtherSessions(AppType appType) {
        return mUserService.invalidateSessions(new InvalidateSessionRequest(appType));
    }

    /**
     * With a non-empty map, every entry is stored in SharedPreferences and links are read from the
     * map; with null, links are read from the stored preferences. With an empty map, nothing is
     * stored and all nine lookups come back null, so each logs a warning. Example: map {apps: X}
     * sets up appEndpoint with X, stores X, and logs warnings for the other eight keys.
     */
    private void endpointConfig(@Nullable Map<String, String> linksMap) {
        if (linksMap != null && linksMap.size() > 0) {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            for (Map.Entry<String, String> e : linksMap.entrySet()) {
                edit.putString(e.getKey(), e.getValue());
            }
            edit.commit();
        }

        String link = getFromMapOrPreferences(linksMap, APP);
        if (link != null) {
            appEndpoint.setup(APP, link);
        } else {
            AppLog.w("User response doesn't contain link for App entities");
        }

        link = getFromMapOrPreferences(linksMap, DEVICE);
        if (link != null) {
            deviceEndpoint.setup(DEVICE, link);
        } else {
            AppLog.w("User response doesn't contain link for Device entities");
        }

        link = getFromMapOrPreferences(linksMap, APP_INSTANCE);
        if (link != null) {
            appInstanceEndpoint.setup(APP_INSTANCE, link);
        } else {
            AppLog.w("User response doesn't contain link for AppInstance entities");
        }

        link = getFromMapOrPreferences(linksMap, CIRCLES);
        if (link != null) {
            circleEndpoint.setup(CIRCLES, link);
        } else {
            AppLog.w("User response doesn't contain link for Circles entities");
        }

        link = getFromMapOrPreferences(linksMap, EVENTS);
        if (link != null) {
            eventsEndpoint.setup(EVENTS, link);
        } else {
            AppLog.w("User response doesn't contain link for Events entities");
        }

        link = getFromMapOrPreferences(linksMap, GTAG);
        if (link != null) {
            gTagEndpoint.setup(GTAG, link);
        } else {
            AppLog.w("User response doesn't contain link for Gtags entities");
        }

        link = getFromMapOrPreferences(linksMap, LOCATION);
        if (link != null) {
            locationsEndpoint.setup(LOCATION, link);
        } else {
            AppLog.w("User response doesn't contain link for Location entities");
        }

        link = getFromMapOrPreferences(linksMap, PROFILE);
        if (link != null) {
            profileEndpoint.setup(PROFILE, link);
        } else {
            AppLog.w("User response doesn't contain link for Profile entities");
        }

        link = getFromMapOrPreferences(linksMap, DISCOVERY);
        if (link != null) {
            discoveryEndpoint.setup(DISCOVERY, link);
        } else {
            AppLog.w("User response doesn't contain link for Discovery entities");
        }

        getFromMapOrPreferences(linksMap, "self");
    }

    /**
     * The source is chosen by whether the map is null, not by whether it holds the key. A non-null
     * map that lacks the key returns null without falling back to preferences.
     */
    private String getFromMapOrPreferences(@Nullable Map<String, String> linksMap, String key) {
        return linksMap != null ?
                linksMap.get(key) :
                mSharedPreferences.getString(key, null);

    }

    /**
     * Converts a {@link UserResponse} into a {@link WrapperResponse} carrying the cached flag.
     */
    private final static class UserConverterFunc implements Func1<UserResponse, WrapperResponse<User>> {

        /**
         * Both uses in this class pass false, because the converter only sees responses coming
         * from the network.
         */
        private final boolean cached;

        private UserConverterFunc(boolean cached) {
            this.cached = cached;
        }

        @Override
        public WrapperResponse<User> call(UserResponse userResponse) {
            AppLog.d("Converting user.");
            return new WrapperResponse<>(userResponse.getUser(), cached);
        }
    }
}
