/*
 * Wires the library's object graph: the Builder collects module instances, the constructor passes
 * them to initialize, and initialize chains providers so that each one receives the earlier
 * providers it depends on. Nothing is built while the chain is set up; objects appear on the first
 * get() of a provider, which happens when inject(GAWrapperImpl) runs its members injector. Most
 * providers are wrapped in ScopedProvider, so one component shares a single Gson, OkHttpClient,
 * TokenStore, auth error subject and SQLite helper, plus one endpoint, REST adapter, service,
 * persistence and manager per domain. The domains repeat one chain: endpoint, then REST adapter,
 * then service, then persistence, then manager implementation, then manager binding, with the
 * variations noted where they occur. Callers use builder(), set an ApplicationModule, call build,
 * then inject.
 */
package ralnelin.de.bririvel.wrapper.dagger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.TokenStore_Factory;
import ralnelin.de.bririvel.wrapper.commons.TokenStore_MembersInjector;
import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper_Factory;
import ralnelin.de.bririvel.wrapper.commons.retrofit.DynamicEndpoint;
import ralnelin.de.bririvel.wrapper.commons.retrofit.NetworkInterceptor;
import ralnelin.de.bririvel.wrapper.commons.retrofit.NetworkInterceptor_Factory;
import ralnelin.de.bririvel.wrapper.commons.retrofit.NetworkInterceptor_MembersInjector;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppInstanceModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppInstanceModule_ProvideAppInstanceEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppInstanceModule_ProvideAppInstanceManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppInstanceModule_ProvideAppInstanceRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppInstanceModule_ProvideAppInstanceServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppModule_ProvideAppEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppModule_ProvideAppManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppModule_ProvideAppRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.AppModule_ProvideAppServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.CirclesModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.CirclesModule_ProvideCircleManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.CirclesModule_ProvideCircleServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.CirclesModule_ProvideCirclesEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.CirclesModule_ProvideCirclesRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.DeviceModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.DeviceModule_ProvideDeviceEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.DeviceModule_ProvideDeviceManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.DeviceModule_ProvideDeviceRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.DeviceModule_ProvideDeviceServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.EventModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.EventModule_ProvideEventEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.EventModule_ProvideEventManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.EventModule_ProvideEventsRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.EventModule_ProvideEventsServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule_ProvideDiscoveryEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule_ProvideGTagManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule_ProvideGTagServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule_ProvideGtagEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.GTagModule_ProvideGtagRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.LocationModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.LocationModule_ProvideLocationEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.LocationModule_ProvideLocationManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.LocationModule_ProvideLocationRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.LocationModule_ProvideLocationServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.PersistenceModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.PersistenceModule_ProvideGsonFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.ProfileModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.ProfileModule_ProvideProfileEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.ProfileModule_ProvideProfileManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.ProfileModule_ProvideProfileRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.ProfileModule_ProvideProfileServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.SyncModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.SyncModule_ProvideAuthErrorSubjectFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.SyncModule_ProvideUserManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.UserModule;
import ralnelin.de.bririvel.wrapper.dagger.modules.UserModule_ProvideUserEndpointFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.UserModule_ProvideUserManagerFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.UserModule_ProvideUserRestAdapterFactory;
import ralnelin.de.bririvel.wrapper.dagger.modules.UserModule_ProvideUserServiceFactory;
import ralnelin.de.bririvel.wrapper.dagger.network.NetworkModule;
import ralnelin.de.bririvel.wrapper.dagger.network.NetworkModule_ProvideGsonConverterFactory;
import ralnelin.de.bririvel.wrapper.dagger.network.NetworkModule_ProvideOkHttpClientFactory;
import ralnelin.de.bririvel.wrapper.dagger.network.NetworkModule_ProvideRestAdapterBuilderFactory;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperImpl;
import ralnelin.de.bririvel.wrapper.implementation.GAWrapperImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManager;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppPersistence;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppPersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.app.business.AppPersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.app.endpoints.AppService;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManager;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstanceManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstancePersistence;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstancePersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.appinstance.business.AppInstancePersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.appinstance.endpoints.AppInstanceService;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManager;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CirclePersistence;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CirclePersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CirclePersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.circle.endpoints.CircleService;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManager;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.device.business.DeviceManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.device.business.DevicePersistence;
import ralnelin.de.bririvel.wrapper.modules.device.business.DevicePersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.device.business.DevicePersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManager;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventPersistence;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventPersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventPersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManager;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagPersistence;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagPersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.gtag.business.GTagPersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.gtag.endpoints.GtagService;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManager;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationPersistence;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationPersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.location.business.LocationPersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.location.endpoints.LocationService;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManager;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfileManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfilePersistence;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfilePersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.profile.business.ProfilePersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.profile.endpoints.ProfileService;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManager;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.sync.RequestsSubject;
import ralnelin.de.bririvel.wrapper.modules.sync.RequestsSubject_Factory;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManager;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManagerImpl;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManagerImpl_Factory;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserManagerImpl_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserPersistence;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserPersistence_Factory;
import ralnelin.de.bririvel.wrapper.modules.user.business.UserPersistence_MembersInjector;
import ralnelin.de.bririvel.wrapper.modules.user.endpoints.UserService;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import rx.subjects.PublishSubject;

/**
 * Implements AppComponent by holding one provider or members injector per binding; every field is
 * assigned only in initialize, so a built component is a fixed graph whose scoped objects live as
 * long as the component does.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Shared SharedPreferences provider that feeds TokenStore, every domain endpoint and
   * UserManagerImpl, so they all receive the same preferences object. It is declared first but
   * assigned only after the network chain in initialize.
   */
  private Provider<SharedPreferences> providePreferencesProvider;

  /**
   * Sets TokenStore's preferences and auth error subject fields; tokenStoreProvider is its only
   * user.
   */
  private MembersInjector<TokenStore> tokenStoreMembersInjector;

  /**
   * Scoped, so every manager implementation, PushSyncManagerImpl, the REST adapter builder factory
   * and GAWrapperImpl all receive the same TokenStore.
   */
  private Provider<TokenStore> tokenStoreProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * Not wrapped in ScopedProvider, so each get() calls NetworkModule again, always with the shared
   * Gson.
   */
  private Provider<GsonConverter> provideGsonConverterProvider;

  /**
   * One subject per component. NetworkInterceptor, TokenStore, every endpoint and GAWrapperImpl
   * all get this instance, so a subscriber to it sees whatever any of them emits.
   */
  private Provider<PublishSubject<AuthErrorEvent>> provideAuthErrorSubjectProvider;

  private MembersInjector<NetworkInterceptor> networkInterceptorMembersInjector;

  /**
   * Not wrapped in ScopedProvider, so it is re-evaluated on each get(). Because the OkHttpClient
   * that consumes it is scoped, it is asked only once, when the client is first built.
   */
  private Provider<NetworkInterceptor> networkInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * Unscoped: each domain's REST adapter factory gets its builder through a fresh module call, not
   * through a cached instance.
   */
  private Provider<RestAdapter.Builder> provideRestAdapterBuilderProvider;

  /**
   * Endpoint for the app domain. Besides the app REST adapter, it is also handed to
   * UserManagerImpl together with the other nine endpoints.
   */
  private Provider<DynamicEndpoint> provideAppEndpointProvider;

  private Provider<RestAdapter> provideAppRestAdapterProvider;

  private Provider<AppService> provideAppServiceProvider;

  /**
   * Application context from ApplicationModule; the SQLite helper is its only consumer here.
   */
  private Provider<Context> provideApplicationContextProvider;

  /**
   * One SQLite helper per component. Every persistence class and GAWrapperImpl receive it, so they
   * share one database helper.
   */
  private Provider<CupboardSQLiteHelper> cupboardSQLiteHelperProvider;

  private MembersInjector<AppPersistence> appPersistenceMembersInjector;

  private Provider<AppPersistence> appPersistenceProvider;

  private MembersInjector<AppManagerImpl> appManagerImplMembersInjector;

  private Provider<AppManagerImpl> appManagerImplProvider;

  /**
   * Binding through which AppManager is exposed. AppModule receives the scoped AppManagerImpl, and
   * its result is cached again by this provider.
   */
  private Provider<AppManager> provideAppManagerProvider;

  private Provider<DynamicEndpoint> provideAppInstanceEndpointProvider;

  private Provider<RestAdapter> provideAppInstanceRestAdapterProvider;

  private Provider<AppInstanceService> provideAppInstanceServiceProvider;

  private Provider<DynamicEndpoint> provideDeviceEndpointProvider;

  private Provider<RestAdapter> provideDeviceRestAdapterProvider;

  /**
   * The device service goes to both DeviceManagerImpl and AppInstanceManagerImpl. Being scoped, it
   * is the same instance in both.
   */
  private Provider<DeviceService> provideDeviceServiceProvider;

  private MembersInjector<AppInstancePersistence> appInstancePersistenceMembersInjector;

  private Provider<AppInstancePersistence> appInstancePersistenceProvider;

  private MembersInjector<AppInstanceManagerImpl> appInstanceManagerImplMembersInjector;

  private Provider<AppInstanceManagerImpl> appInstanceManagerImplProvider;

  private Provider<AppInstanceManager> provideAppInstanceManagerProvider;

  private Provider<DynamicEndpoint> provideCirclesEndpointProvider;

  private Provider<RestAdapter> provideCirclesRestAdapterProvider;

  private Provider<CircleService> provideCircleServiceProvider;

  private MembersInjector<CirclePersistence> circlePersistenceMembersInjector;

  private Provider<CirclePersistence> circlePersistenceProvider;

  private MembersInjector<CircleManagerImpl> circleManagerImplMembersInjector;

  private Provider<CircleManagerImpl> circleManagerImplProvider;

  private Provider<CircleManager> provideCircleManagerProvider;

  private MembersInjector<DevicePersistence> devicePersistenceMembersInjector;

  private Provider<DevicePersistence> devicePersistenceProvider;

  private MembersInjector<DeviceManagerImpl> deviceManagerImplMembersInjector;

  private Provider<DeviceManagerImpl> deviceManagerImplProvider;

  private Provider<DeviceManager> provideDeviceManagerProvider;

  private Provider<DynamicEndpoint> provideEventEndpointProvider;

  private Provider<RestAdapter> provideEventsRestAdapterProvider;

  private Provider<EventService> provideEventsServiceProvider;

  private MembersInjector<EventPersistence> eventPersistenceMembersInjector;

  private Provider<EventPersistence> eventPersistenceProvider;

  /**
   * Scoped and without dependencies. EventManagerImpl, PushSyncManagerImpl and GAWrapperImpl all
   * get the same RequestsSubject.
   */
  private Provider<RequestsSubject> requestsSubjectProvider;

  private MembersInjector<EventManagerImpl> eventManagerImplMembersInjector;

  private Provider<EventManagerImpl> eventManagerImplProvider;

  private Provider<EventManager> provideEventManagerProvider;

  private Provider<DynamicEndpoint> provideGtagEndpointProvider;

  private Provider<RestAdapter> provideGtagRestAdapterProvider;

  private Provider<GtagService> provideGTagServiceProvider;

  private MembersInjector<GTagPersistence> gTagPersistenceMembersInjector;

  private Provider<GTagPersistence> gTagPersistenceProvider;

  private MembersInjector<GTagManagerImpl> gTagManagerImplMembersInjector;

  private Provider<GTagManagerImpl> gTagManagerImplProvider;

  private Provider<GTagManager> provideGTagManagerProvider;

  private Provider<DynamicEndpoint> provideLocationEndpointProvider;

  private Provider<RestAdapter> provideLocationRestAdapterProvider;

  private Provider<LocationService> provideLocationServiceProvider;

  private MembersInjector<LocationPersistence> locationPersistenceMembersInjector;

  private Provider<LocationPersistence> locationPersistenceProvider;

  private MembersInjector<LocationManagerImpl> locationManagerImplMembersInjector;

  private Provider<LocationManagerImpl> locationManagerImplProvider;

  private Provider<LocationManager> provideLocationManagerProvider;

  private Provider<DynamicEndpoint> provideProfileEndpointProvider;

  private Provider<RestAdapter> provideProfileRestAdapterProvider;

  private Provider<ProfileService> provideProfileServiceProvider;

  private MembersInjector<ProfilePersistence> profilePersistenceMembersInjector;

  private Provider<ProfilePersistence> profilePersistenceProvider;

  private MembersInjector<ProfileManagerImpl> profileManagerImplMembersInjector;

  private Provider<ProfileManagerImpl> profileManagerImplProvider;

  private Provider<ProfileManager> provideProfileManagerProvider;

  private Provider<DynamicEndpoint> provideUserEndpointProvider;

  /**
   * Base URL string from ApplicationModule. Only the user REST adapter takes it, in addition to
   * its endpoint.
   */
  private Provider<String> provideBaseUrlProvider;

  private Provider<RestAdapter> provideUserRestAdapterProvider;

  private Provider<UserService> provideUserServiceProvider;

  /**
   * Supplied by GTagModule, but consumed only by UserManagerImpl; no REST adapter in this
   * component uses it.
   */
  private Provider<DynamicEndpoint> provideDiscoveryEndpointProvider;

  private MembersInjector<UserPersistence> userPersistenceMembersInjector;

  private Provider<UserPersistence> userPersistenceProvider;

  private MembersInjector<UserManagerImpl> userManagerImplMembersInjector;

  private Provider<UserManagerImpl> userManagerImplProvider;

  private Provider<UserManager> provideUserManagerProvider;

  private MembersInjector<PushSyncManagerImpl> pushSyncManagerImplMembersInjector;

  private Provider<PushSyncManagerImpl> pushSyncManagerImplProvider;

  /**
   * PushSyncManager binding from SyncModule, built over the scoped PushSyncManagerImpl and
   * injected into GAWrapperImpl.
   */
  private Provider<PushSyncManager> provideSyncUserManagerProvider;

  /**
   * The only members injector reachable through inject. It draws from fourteen providers.
   */
  private MembersInjector<GAWrapperImpl> gAWrapperImplMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has filled every module field before
   * this runs.
   */
  private DaggerAppComponent(Builder builder) {  
    // The assert runs only when the JVM has assertions enabled. Otherwise a null builder fails in
    // initialize with a NullPointerException on the first module read.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for building the component. applicationModule must be set on the returned Builder,
   * because build throws without it.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Creates providers and injectors only; no Gson, client, database helper or manager is
   * constructed here. Each statement reads fields assigned by earlier statements, so moving a line
   * above the provider it passes would hand the factory null instead of that provider.
   */
  private void initialize(final Builder builder) {  
    // Gson comes first because the converter, and through it the interceptor, client and REST
    // adapter builder, depend on it. Scoping gives one Gson for the component.
    this.provideGsonProvider = ScopedProvider.create(PersistenceModule_ProvideGsonFactory.create(builder.persistenceModule));
    // The Gson provider itself is passed, not a Gson value, so Gson is only read when the
    // converter's own get() runs.
    this.provideGsonConverterProvider = NetworkModule_ProvideGsonConverterFactory.create(builder.networkModule, provideGsonProvider);
    // Its only input is SyncModule. It must exist before the interceptor, token store and
    // endpoints that take it.
    this.provideAuthErrorSubjectProvider = ScopedProvider.create(SyncModule_ProvideAuthErrorSubjectFactory.create(builder.syncModule));
    // The interceptor's fields (converter and auth error subject) are set by this injector, which
    // the factory on the next line applies to each instance it creates.
    this.networkInterceptorMembersInjector = NetworkInterceptor_MembersInjector.create(provideGsonConverterProvider, provideAuthErrorSubjectProvider);
    this.networkInterceptorProvider = NetworkInterceptor_Factory.create(networkInterceptorMembersInjector);
    // Because the client is scoped, the interceptor chain above is resolved once, on the first
    // client request.
    this.provideOkHttpClientProvider = ScopedProvider.create(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule, networkInterceptorProvider));
    // Preferences are first needed by TokenStore and the endpoints, which is why they are created
    // after the client chain.
    this.providePreferencesProvider = ScopedProvider.create(ApplicationModule_ProvidePreferencesFactory.create(builder.applicationModule));
    this.tokenStoreMembersInjector = TokenStore_MembersInjector.create(providePreferencesProvider, provideAuthErrorSubjectProvider);
    // Scoped as well, so all token access in the graph goes through one object.
    this.tokenStoreProvider = ScopedProvider.create(TokenStore_Factory.create(tokenStoreMembersInjector));
    // Combines the converter, client and token store. Every REST adapter below is built from this
    // builder provider.
    this.provideRestAdapterBuilderProvider = NetworkModule_ProvideRestAdapterBuilderFactory.create(builder.networkModule, provideGsonConverterProvider, provideOkHttpClientProvider, tokenStoreProvider);
    // Start of the app domain chain, repeated for the other domains. The endpoint is built from
    // preferences and the auth error subject.
    this.provideAppEndpointProvider = ScopedProvider.create(AppModule_ProvideAppEndpointFactory.create(builder.appModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    // The adapter takes the builder provider and this domain's endpoint, so each domain gets its
    // own scoped adapter for its endpoint.
    this.provideAppRestAdapterProvider = ScopedProvider.create(AppModule_ProvideAppRestAdapterFactory.create(builder.appModule, provideRestAdapterBuilderProvider, provideAppEndpointProvider));
    // The service is derived from the scoped adapter, so it is created once, on first use.
    this.provideAppServiceProvider = ScopedProvider.create(AppModule_ProvideAppServiceFactory.create(builder.appModule, provideAppRestAdapterProvider));
    // The context is created just before its first consumer, the SQLite helper.
    this.provideApplicationContextProvider = ScopedProvider.create(ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule));
    // The helper gets its context through the factory and a no-op members injector, so no fields
    // are set on it after construction.
    this.cupboardSQLiteHelperProvider = ScopedProvider.create(CupboardSQLiteHelper_Factory.create(MembersInjectors.noOp(), provideApplicationContextProvider));
    // Persistence classes get the helper through field injection. Every domain repeats this
    // injector-and-factory pair with the same helper.
    this.appPersistenceMembersInjector = AppPersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.appPersistenceProvider = ScopedProvider.create(AppPersistence_Factory.create(appPersistenceMembersInjector));
    // The manager implementation takes the service, token store and persistence. The token store
    // is the same one the REST adapter builder received.
    this.appManagerImplMembersInjector = AppManagerImpl_MembersInjector.create(provideAppServiceProvider, tokenStoreProvider, appPersistenceProvider);
    // Scoped, so every AppManagerImpl request resolves to one object with its fields injected.
    this.appManagerImplProvider = ScopedProvider.create(AppManagerImpl_Factory.create(appManagerImplMembersInjector));
    // The binding is scoped over the scoped implementation, so the AppManager the module returns
    // is also cached.
    this.provideAppManagerProvider = ScopedProvider.create(AppModule_ProvideAppManagerFactory.create(builder.appModule, appManagerImplProvider));
    // App instance chain, built the same way as the app chain.
    this.provideAppInstanceEndpointProvider = ScopedProvider.create(AppInstanceModule_ProvideAppInstanceEndpointFactory.create(builder.appInstanceModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideAppInstanceRestAdapterProvider = ScopedProvider.create(AppInstanceModule_ProvideAppInstanceRestAdapterFactory.create(builder.appInstanceModule, provideRestAdapterBuilderProvider, provideAppInstanceEndpointProvider));
    this.provideAppInstanceServiceProvider = ScopedProvider.create(AppInstanceModule_ProvideAppInstanceServiceFactory.create(builder.appInstanceModule, provideAppInstanceRestAdapterProvider));
    // The device chain starts here, before app instance persistence, because
    // AppInstanceManagerImpl below needs the device service.
    this.provideDeviceEndpointProvider = ScopedProvider.create(DeviceModule_ProvideDeviceEndpointFactory.create(builder.deviceModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideDeviceRestAdapterProvider = ScopedProvider.create(DeviceModule_ProvideDeviceRestAdapterFactory.create(builder.deviceModule, provideRestAdapterBuilderProvider, provideDeviceEndpointProvider));
    this.provideDeviceServiceProvider = ScopedProvider.create(DeviceModule_ProvideDeviceServiceFactory.create(builder.deviceModule, provideDeviceRestAdapterProvider));
    this.appInstancePersistenceMembersInjector = AppInstancePersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.appInstancePersistenceProvider = ScopedProvider.create(AppInstancePersistence_Factory.create(appInstancePersistenceMembersInjector));
    // Unlike the other managers, this one receives two services, app instance and device, plus the
    // token store and its persistence.
    this.appInstanceManagerImplMembersInjector = AppInstanceManagerImpl_MembersInjector.create(provideAppInstanceServiceProvider, provideDeviceServiceProvider, tokenStoreProvider, appInstancePersistenceProvider);
    this.appInstanceManagerImplProvider = ScopedProvider.create(AppInstanceManagerImpl_Factory.create(appInstanceManagerImplMembersInjector));
    this.provideAppInstanceManagerProvider = ScopedProvider.create(AppInstanceModule_ProvideAppInstanceManagerFactory.create(builder.appInstanceModule, appInstanceManagerImplProvider));
    // Circles chain: endpoint, adapter and service, as for the other domains.
    this.provideCirclesEndpointProvider = ScopedProvider.create(CirclesModule_ProvideCirclesEndpointFactory.create(builder.circlesModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideCirclesRestAdapterProvider = ScopedProvider.create(CirclesModule_ProvideCirclesRestAdapterFactory.create(builder.circlesModule, provideRestAdapterBuilderProvider, provideCirclesEndpointProvider));
    this.provideCircleServiceProvider = ScopedProvider.create(CirclesModule_ProvideCircleServiceFactory.create(builder.circlesModule, provideCirclesRestAdapterProvider));
    this.circlePersistenceMembersInjector = CirclePersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.circlePersistenceProvider = ScopedProvider.create(CirclePersistence_Factory.create(circlePersistenceMembersInjector));
    this.circleManagerImplMembersInjector = CircleManagerImpl_MembersInjector.create(provideCircleServiceProvider, tokenStoreProvider, circlePersistenceProvider);
    this.circleManagerImplProvider = ScopedProvider.create(CircleManagerImpl_Factory.create(circleManagerImplMembersInjector));
    this.provideCircleManagerProvider = ScopedProvider.create(CirclesModule_ProvideCircleManagerFactory.create(builder.circlesModule, circleManagerImplProvider));
    // Device persistence and manager reuse the device service created earlier for app instances,
    // rather than building a second one.
    this.devicePersistenceMembersInjector = DevicePersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.devicePersistenceProvider = ScopedProvider.create(DevicePersistence_Factory.create(devicePersistenceMembersInjector));
    this.deviceManagerImplMembersInjector = DeviceManagerImpl_MembersInjector.create(provideDeviceServiceProvider, tokenStoreProvider, devicePersistenceProvider);
    this.deviceManagerImplProvider = ScopedProvider.create(DeviceManagerImpl_Factory.create(deviceManagerImplMembersInjector));
    this.provideDeviceManagerProvider = ScopedProvider.create(DeviceModule_ProvideDeviceManagerFactory.create(builder.deviceModule, deviceManagerImplProvider));
    // Event chain. Its service and persistence are later shared with PushSyncManagerImpl.
    this.provideEventEndpointProvider = ScopedProvider.create(EventModule_ProvideEventEndpointFactory.create(builder.eventModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideEventsRestAdapterProvider = ScopedProvider.create(EventModule_ProvideEventsRestAdapterFactory.create(builder.eventModule, provideRestAdapterBuilderProvider, provideEventEndpointProvider));
    this.provideEventsServiceProvider = ScopedProvider.create(EventModule_ProvideEventsServiceFactory.create(builder.eventModule, provideEventsRestAdapterProvider));
    this.eventPersistenceMembersInjector = EventPersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.eventPersistenceProvider = ScopedProvider.create(EventPersistence_Factory.create(eventPersistenceMembersInjector));
    // No dependencies. It is created here because EventManagerImpl is its first consumer.
    this.requestsSubjectProvider = ScopedProvider.create(RequestsSubject_Factory.create());
    // The event manager also gets the requests subject, on top of the usual service, token store
    // and persistence.
    this.eventManagerImplMembersInjector = EventManagerImpl_MembersInjector.create(
        provideEventsServiceProvider, tokenStoreProvider, eventPersistenceProvider, requestsSubjectProvider);
    this.eventManagerImplProvider = ScopedProvider.create(EventManagerImpl_Factory.create(eventManagerImplMembersInjector));
    this.provideEventManagerProvider = ScopedProvider.create(EventModule_ProvideEventManagerFactory.create(builder.eventModule, eventManagerImplProvider));
    // GTag chain. GTagModule also supplies the discovery endpoint further down.
    this.provideGtagEndpointProvider = ScopedProvider.create(GTagModule_ProvideGtagEndpointFactory.create(builder.gTagModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideGtagRestAdapterProvider = ScopedProvider.create(GTagModule_ProvideGtagRestAdapterFactory.create(builder.gTagModule, provideRestAdapterBuilderProvider, provideGtagEndpointProvider));
    this.provideGTagServiceProvider = ScopedProvider.create(GTagModule_ProvideGTagServiceFactory.create(builder.gTagModule, provideGtagRestAdapterProvider));
    this.gTagPersistenceMembersInjector = GTagPersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.gTagPersistenceProvider = ScopedProvider.create(GTagPersistence_Factory.create(gTagPersistenceMembersInjector));
    this.gTagManagerImplMembersInjector = GTagManagerImpl_MembersInjector.create(provideGTagServiceProvider, tokenStoreProvider, gTagPersistenceProvider);
    this.gTagManagerImplProvider = ScopedProvider.create(GTagManagerImpl_Factory.create(gTagManagerImplMembersInjector));
    this.provideGTagManagerProvider = ScopedProvider.create(GTagModule_ProvideGTagManagerFactory.create(builder.gTagModule, gTagManagerImplProvider));
    // Location chain, same shape as the app chain.
    this.provideLocationEndpointProvider = ScopedProvider.create(LocationModule_ProvideLocationEndpointFactory.create(builder.locationModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideLocationRestAdapterProvider = ScopedProvider.create(LocationModule_ProvideLocationRestAdapterFactory.create(builder.locationModule, provideRestAdapterBuilderProvider, provideLocationEndpointProvider));
    this.provideLocationServiceProvider = ScopedProvider.create(LocationModule_ProvideLocationServiceFactory.create(builder.locationModule, provideLocationRestAdapterProvider));
    this.locationPersistenceMembersInjector = LocationPersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.locationPersistenceProvider = ScopedProvider.create(LocationPersistence_Factory.create(locationPersistenceMembersInjector));
    this.locationManagerImplMembersInjector = LocationManagerImpl_MembersInjector.create(provideLocationServiceProvider, tokenStoreProvider, locationPersistenceProvider);
    this.locationManagerImplProvider = ScopedProvider.create(LocationManagerImpl_Factory.create(locationManagerImplMembersInjector));
    this.provideLocationManagerProvider = ScopedProvider.create(LocationModule_ProvideLocationManagerFactory.create(builder.locationModule, locationManagerImplProvider));
    // Profile chain, same shape as the app chain.
    this.provideProfileEndpointProvider = ScopedProvider.create(ProfileModule_ProvideProfileEndpointFactory.create(builder.profileModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideProfileRestAdapterProvider = ScopedProvider.create(ProfileModule_ProvideProfileRestAdapterFactory.create(builder.profileModule, provideRestAdapterBuilderProvider, provideProfileEndpointProvider));
    this.provideProfileServiceProvider = ScopedProvider.create(ProfileModule_ProvideProfileServiceFactory.create(builder.profileModule, provideProfileRestAdapterProvider));
    this.profilePersistenceMembersInjector = ProfilePersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.profilePersistenceProvider = ScopedProvider.create(ProfilePersistence_Factory.create(profilePersistenceMembersInjector));
    this.profileManagerImplMembersInjector = ProfileManagerImpl_MembersInjector.create(provideProfileServiceProvider, tokenStoreProvider, profilePersistenceProvider);
    this.profileManagerImplProvider = ScopedProvider.create(ProfileManagerImpl_Factory.create(profileManagerImplMembersInjector));
    this.provideProfileManagerProvider = ScopedProvider.create(ProfileModule_ProvideProfileManagerFactory.create(builder.profileModule, profileManagerImplProvider));
    // The user endpoint is built like the others. Only the user adapter also needs the base URL
    // created next.
    this.provideUserEndpointProvider = ScopedProvider.create(UserModule_ProvideUserEndpointFactory.create(builder.userModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.provideBaseUrlProvider = ScopedProvider.create(ApplicationModule_ProvideBaseUrlFactory.create(builder.applicationModule));
    // Receives three inputs, the builder, the user endpoint and the base URL, where the other
    // adapters receive two.
    this.provideUserRestAdapterProvider = ScopedProvider.create(UserModule_ProvideUserRestAdapterFactory.create(builder.userModule, provideRestAdapterBuilderProvider, provideUserEndpointProvider, provideBaseUrlProvider));
    this.provideUserServiceProvider = ScopedProvider.create(UserModule_ProvideUserServiceFactory.create(builder.userModule, provideUserRestAdapterProvider));
    // Set up late because its only consumer is UserManagerImpl, a few lines below.
    this.provideDiscoveryEndpointProvider = ScopedProvider.create(GTagModule_ProvideDiscoveryEndpointFactory.create(builder.gTagModule, providePreferencesProvider, provideAuthErrorSubjectProvider));
    this.userPersistenceMembersInjector = UserPersistence_MembersInjector.create(cupboardSQLiteHelperProvider);
    this.userPersistenceProvider = ScopedProvider.create(UserPersistence_Factory.create(userPersistenceMembersInjector));
    // UserManagerImpl depends on all ten endpoints, including discovery, so this injector can only
    // be created once every endpoint provider is assigned. It also takes the preferences provider
    // that the endpoint factories take.
    this.userManagerImplMembersInjector = UserManagerImpl_MembersInjector.create(
        provideUserServiceProvider,
        provideAppEndpointProvider,
        provideAppInstanceEndpointProvider,
        provideCirclesEndpointProvider,
        provideDeviceEndpointProvider,
        provideEventEndpointProvider,
        provideGtagEndpointProvider,
        provideLocationEndpointProvider,
        provideProfileEndpointProvider,
        provideUserEndpointProvider,
        provideDiscoveryEndpointProvider,
        tokenStoreProvider,
        userPersistenceProvider,
        providePreferencesProvider);
    this.userManagerImplProvider = ScopedProvider.create(UserManagerImpl_Factory.create(userManagerImplMembersInjector));
    this.provideUserManagerProvider = ScopedProvider.create(UserModule_ProvideUserManagerFactory.create(builder.userModule, userManagerImplProvider));
    // Same four providers as EventManagerImpl. The push sync manager and the event manager
    // therefore share the events service, token store, event persistence and requests subject.
    this.pushSyncManagerImplMembersInjector = PushSyncManagerImpl_MembersInjector.create(
        provideEventsServiceProvider, tokenStoreProvider, eventPersistenceProvider, requestsSubjectProvider);
    this.pushSyncManagerImplProvider = ScopedProvider.create(PushSyncManagerImpl_Factory.create(pushSyncManagerImplMembersInjector));
    // SyncModule, which also supplied the auth error subject at the start, binds PushSyncManager
    // over this implementation.
    this.provideSyncUserManagerProvider = ScopedProvider.create(SyncModule_ProvideUserManagerFactory.create(builder.syncModule, pushSyncManagerImplProvider));
    // Last step, because GAWrapperImpl needs the nine manager bindings plus the token store, the
    // sync manager, both subjects and the SQLite helper, all assigned above.
    this.gAWrapperImplMembersInjector = GAWrapperImpl_MembersInjector.create(
        provideAppManagerProvider,
        provideAppInstanceManagerProvider,
        provideCircleManagerProvider,
        provideDeviceManagerProvider,
        provideEventManagerProvider,
        provideGTagManagerProvider,
        provideLocationManagerProvider,
        provideProfileManagerProvider,
        provideUserManagerProvider,
        tokenStoreProvider,
        provideSyncUserManagerProvider,
        provideAuthErrorSubjectProvider,
        requestsSubjectProvider,
        cupboardSQLiteHelperProvider);
  }

  @Override
  public void inject(Application app) {  
    // The no-op injector leaves the Application untouched; there are no Application fields to fill
    // from this graph.
    MembersInjectors.<Application>noOp().injectMembers(app);
  }

  @Override
  public void inject(GAWrapperImpl emptyGAWrapper) {  
    // The first call triggers get() on the scoped providers, so managers, services, adapters, the
    // client and the database helper are built here. A later call on another GAWrapperImpl hands
    // it the same scoped instances.
    gAWrapperImplMembersInjector.injectMembers(emptyGAWrapper);
  }

  /**
   * Collects module instances. Every setter rejects null, and build supplies a default instance
   * for any unset module except ApplicationModule.
   */
  public static final class Builder {
    /**
     * Required: the only module without a default, and the source of the preferences, context and
     * base URL.
     */
    private ApplicationModule applicationModule;

    /**
     * This and the modules below are optional; build default-constructs any left unset.
     */
    private NetworkModule networkModule;

    private AppModule appModule;

    private AppInstanceModule appInstanceModule;

    private CirclesModule circlesModule;

    private DeviceModule deviceModule;

    private EventModule eventModule;

    private GTagModule gTagModule;

    private LocationModule locationModule;

    private ProfileModule profileModule;

    private UserModule userModule;

    private PersistenceModule persistenceModule;

    private SyncModule syncModule;

    /**
     * Private; obtain instances through DaggerAppComponent.builder().
     */
    private Builder() {  
    }

    /**
     * Checks the required module before anything else, so a missing ApplicationModule fails before
     * any default module is created.
     */
    public AppComponent build() {  
      if (applicationModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      // Each check keeps a module passed in through a setter and creates a default only for absent
      // ones. For example, passing only a custom NetworkModule leaves the other eleven optional
      // modules at their defaults.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (appInstanceModule == null) {
        this.appInstanceModule = new AppInstanceModule();
      }
      if (circlesModule == null) {
        this.circlesModule = new CirclesModule();
      }
      if (deviceModule == null) {
        this.deviceModule = new DeviceModule();
      }
      if (eventModule == null) {
        this.eventModule = new EventModule();
      }
      if (gTagModule == null) {
        this.gTagModule = new GTagModule();
      }
      if (locationModule == null) {
        this.locationModule = new LocationModule();
      }
      if (profileModule == null) {
        this.profileModule = new ProfileModule();
      }
      if (userModule == null) {
        this.userModule = new UserModule();
      }
      if (persistenceModule == null) {
        this.persistenceModule = new PersistenceModule();
      }
      if (syncModule == null) {
        this.syncModule = new SyncModule();
      }
      // initialize reads these fields once, so changing the Builder afterwards does not affect the
      // built component. Calling build again creates a separate component with its own scoped
      // instances.
      return new DaggerAppComponent(this);
    }

    /**
     * Null is rejected here with a NullPointerException, so the IllegalStateException in build
     * only covers a setter that was never called. Calling it twice keeps the last module.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {  
      if (applicationModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }

    /**
     * Replaces the default NetworkModule, which supplies the converter, client and REST adapter
     * builder.
     */
    public Builder networkModule(NetworkModule networkModule) {  
      if (networkModule == null) {
        throw new NullPointerException("networkModule");
      }
      this.networkModule = networkModule;
      return this;
    }

    /**
     * Replaces the default AppModule, source of the app endpoint, adapter, service and AppManager
     * binding.
     */
    public Builder appModule(AppModule appModule) {  
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }

    /**
     * Replaces the default AppInstanceModule, which supplies the app instance endpoint, adapter,
     * service and manager binding.
     */
    public Builder appInstanceModule(AppInstanceModule appInstanceModule) {  
      if (appInstanceModule == null) {
        throw new NullPointerException("appInstanceModule");
      }
      this.appInstanceModule = appInstanceModule;
      return this;
    }

    /**
     * Replaces the default CirclesModule, which supplies the circles endpoint, adapter, service
     * and manager binding.
     */
    public Builder circlesModule(CirclesModule circlesModule) {  
      if (circlesModule == null) {
        throw new NullPointerException("circlesModule");
      }
      this.circlesModule = circlesModule;
      return this;
    }

    /**
     * Replaces the default DeviceModule. Its service also reaches AppInstanceManagerImpl.
     */
    public Builder deviceModule(DeviceModule deviceModule) {  
      if (deviceModule == null) {
        throw new NullPointerException("deviceModule");
      }
      this.deviceModule = deviceModule;
      return this;
    }

    /**
     * Replaces the default EventModule. Its service also feeds PushSyncManagerImpl.
     */
    public Builder eventModule(EventModule eventModule) {  
      if (eventModule == null) {
        throw new NullPointerException("eventModule");
      }
      this.eventModule = eventModule;
      return this;
    }

    /**
     * Replaces the default GTagModule, which supplies both the gtag chain and the discovery
     * endpoint.
     */
    public Builder gTagModule(GTagModule gTagModule) {  
      if (gTagModule == null) {
        throw new NullPointerException("gTagModule");
      }
      this.gTagModule = gTagModule;
      return this;
    }

    /**
     * Replaces the default LocationModule, which supplies the location endpoint, adapter, service
     * and manager binding.
     */
    public Builder locationModule(LocationModule locationModule) {  
      if (locationModule == null) {
        throw new NullPointerException("locationModule");
      }
      this.locationModule = locationModule;
      return this;
    }

    /**
     * Replaces the default ProfileModule, which supplies the profile endpoint, adapter, service
     * and manager binding.
     */
    public Builder profileModule(ProfileModule profileModule) {  
      if (profileModule == null) {
        throw new NullPointerException("profileModule");
      }
      this.profileModule = profileModule;
      return this;
    }

    /**
     * Replaces the default UserModule. Its adapter method also takes the base URL from
     * ApplicationModule.
     */
    public Builder userModule(UserModule userModule) {  
      if (userModule == null) {
        throw new NullPointerException("userModule");
      }
      this.userModule = userModule;
      return this;
    }

    /**
     * Replaces the default PersistenceModule, whose only binding here is the shared Gson.
     */
    public Builder persistenceModule(PersistenceModule persistenceModule) {  
      if (persistenceModule == null) {
        throw new NullPointerException("persistenceModule");
      }
      this.persistenceModule = persistenceModule;
      return this;
    }

    /**
     * Replaces the default SyncModule, which supplies the auth error subject and the
     * PushSyncManager binding.
     */
    public Builder syncModule(SyncModule syncModule) {  
      if (syncModule == null) {
        throw new NullPointerException("syncModule");
      }
      this.syncModule = syncModule;
      return this;
    }
  }
}
