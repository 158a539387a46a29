/*
 * Wires the device REST client. provideDeviceEndpoint builds a DynamicEndpoint from shared
 * preferences and the auth-error subject. provideDeviceRestAdapter sets it on an injected builder,
 * and provideDeviceService turns that adapter into a DeviceService proxy. The @QDevice qualifier
 * keeps this chain separate from the other modules' RestAdapter and DynamicEndpoint bindings, and
 * DeviceManager resolves to DeviceManagerImpl.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import android.content.SharedPreferences;

import dagger.Provides;

import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManager;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import retrofit.RestAdapter;

import rx.subjects.PublishSubject;

@dagger.Module
public class DeviceModule {
  @Provides @ApplicationScope @QDevice RestAdapter provideDeviceRestAdapter(RestAdapter.Builder restAdapterBuilder,
                                                                                      @QDevice DynamicEndpoint endpoint) {
    // Setting the endpoint before build makes the adapter take its server address from the device
    // DynamicEndpoint.
    return restAdapterBuilder.setEndpoint(endpoint).build();
  }

  @Provides @ApplicationScope @QDevice DynamicEndpoint provideDeviceEndpoint(SharedPreferences sharedPreferences, PublishSubject<AuthErrorEvent> authErrorEventPublishSubject) {
    // "devices" is the single value that separates this endpoint from the "apps", "appinstances"
    // and "circles" ones.
    return new DynamicEndpoint("devices", sharedPreferences, authErrorEventPublishSubject);
  }

  @Provides @ApplicationScope public DeviceService provideDeviceService(@QDevice RestAdapter restAdapter) {
    // Retrofit generates the DeviceService implementation from its annotated methods, routed
    // through the @QDevice adapter.
    return restAdapter.create(DeviceService.class);
  }

  @Provides @ApplicationScope DeviceManager provideDeviceManager(DeviceManagerImpl deviceManager) {
    return deviceManager;
  }
}
