/*
 * Declares the single surface an app uses to reach the wrapper: it hands out one manager per API
 * area, takes the auth token and base API, and controls logout, shutdown and the cache size.
 * ConnectivityReceiver reaches an instance through the Application's HasGAWrapper and casts it to
 * GAWrapperImpl, so the instance it gets must be that class.
 */
package ralnelin.de.bririvel.wrapper;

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
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManager;

import rx.Observable;

/**
 * Singular interface to the wrapper and the commands it supports
 */
public interface GAWrapper {
    /**
     * Emits AuthErrorEvent values, the same event type TokenStore publishes when it has no stored
     * user link or oid.
     */
    Observable<AuthErrorEvent> getAuthenticationFailedObservable();

    Observable<User> setAuthToken(String token, String baseapi);

    AppManager getAppManager();

    UserManager getUserManager();

    ProfileManager getProfileManager();

    DeviceManager getDeviceManager();

    CircleManager getCircleManager();

    AppInstanceManager getAppInstanceManager();

    EventManager getEventManager();

    LocationManager getLocationManager();

    GTagManager getGTagManager();

    void logout();

    /**
     * Terminates wrapper and shuts down any pending requests.
     */
    void terminate();

    void setCacheLimit(int bytes);
}
