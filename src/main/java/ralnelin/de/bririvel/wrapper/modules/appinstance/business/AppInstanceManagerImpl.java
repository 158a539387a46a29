/*
 * Implements app-instance access by combining a local SQLite cache with the remote device and
 * app-instance services. Each read first builds a cache observable that emits what
 * AppInstancePersistence holds, flagged true. It then concatenates a network observable whose
 * results are flagged false and written back to the cache as they pass. Writes go only to the
 * network: create wraps a callback-style call, while update and delete map the empty reply to
 * true. The injected fields are filled after construction, so no method may be called before
 * injection completes.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;
import ralnelin.de.bririvel.wrapper.modules.appinstance.domain.AppInstanceCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.appinstance.domain.AppInstanceUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.appinstance.endpoints.AppInstanceService;
import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;
import ralnelin.de.bririvel.wrapper.modules.sync.CreateCallback;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@ApplicationScope
public class AppInstanceManagerImpl implements AppInstanceManager {

    @Inject
    AppInstanceService mAppInstanceService;

    @Inject
    DeviceService mDeviceService;

    @Inject
    TokenStore mTokenStore;

    @Inject
    AppInstancePersistence mAppInstancePersistence;

    @Inject
    public AppInstanceManagerImpl() {
    }

    @Override
    public Observable<WrapperResponse<AppInstance>> get(final long appInstanceId, final long deviceId) {
        // Emits the cached instance only when one exists; an empty cache just completes, so
        // subscribers see zero or one cache item before the network one.
        Observable<WrapperResponse<AppInstance>> cacheObs = Observable.create(new Observable.OnSubscribe<WrapperResponse<AppInstance>>() {
            @Override
            public void call(Subscriber<? super WrapperResponse<AppInstance>> subscriber) {
                AppInstance appInstance = mAppInstancePersistence.get(appInstanceId);
                if (appInstance != null) {
                    subscriber.onNext(new WrapperResponse<AppInstance>(appInstance, true));
                }
                subscriber.onCompleted();
            }
        });

        // Built here but not subscribed until concatWith reaches it, so no request is sent to a
        // caller who unsubscribes after the cache item.
        Observable<WrapperResponse<AppInstance>> networkObs = mDeviceService.getAppInstance(deviceId, appInstanceId).map(new Func1<AppInstance, WrapperResponse<AppInstance>>() {
            @Override
            public WrapperResponse<AppInstance> call(AppInstance appInstanceResponse) {
                return new WrapperResponse<AppInstance>(appInstanceResponse, false);
            }
        }).doOnNext(new Action1<WrapperResponse<AppInstance>>() {
            @Override
            public void call(WrapperResponse<AppInstance> appWrapperResponse) {
                // Runs before the item reaches the subscriber, so the cache is updated even if the
                // subscriber then fails; an exception from save turns into onError.
                mAppInstancePersistence.save(appWrapperResponse.getEntitity());
            }
        });

        // Order is cache first, then network; a network error arrives after the cache item has
        // already been delivered.
        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<ListWrapperResponse<AppInstance>> getAll() {
        Observable<ListWrapperResponse<AppInstance>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<AppInstance>>() {
            @Override
            public void call(Subscriber<? super ListWrapperResponse<AppInstance>> subscriber) {
                // Always emits exactly one item, even an empty list, before completing.
                subscriber.onNext(new ListWrapperResponse<AppInstance>(mAppInstancePersistence.getAll(), true));
                subscriber.onCompleted();
            }
        });

        Observable<ListWrapperResponse<AppInstance>> networkObs = mAppInstanceService.getAllAppInstancesByUser().map(new Func1<QueryResponse<AppInstance>, ListWrapperResponse<AppInstance>>() {
            @Override
            public ListWrapperResponse<AppInstance> call(QueryResponse<AppInstance> queryResponse) {
                // Keeps the server page's number and total page count alongside the content; the
                // cache item carries neither.
                return new ListWrapperResponse<AppInstance>(queryResponse.getContent(), false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
            }
        }).doOnNext(new Action1<ListWrapperResponse<AppInstance>>() {
            @Override
            public void call(ListWrapperResponse<AppInstance> appWrapperResponse) {
                // Uses the list overload, which deletes every cached instance before writing
                // these, so after a fetch the cache holds just the received page.
                mAppInstancePersistence.save(appWrapperResponse.getEntitity());
            }
        });

        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<ListWrapperResponse<AppInstance>> getAllForDevice(final long deviceId) {
        Observable<ListWrapperResponse<AppInstance>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<AppInstance>>() {
            @Override
            public void call(Subscriber<? super ListWrapperResponse<AppInstance>> subscriber) {
                // Filters the cache by the devid column, for this device only.
                subscriber.onNext(new ListWrapperResponse<AppInstance>(mAppInstancePersistence.getAllForDevice(deviceId), true));
                subscriber.onCompleted();
            }
        });

        Observable<ListWrapperResponse<AppInstance>> networkObs = mDeviceService.getAllAppInstancesByDevice(deviceId).map(new Func1<QueryResponse<AppInstance>, ListWrapperResponse<AppInstance>>() {
            @Override
            public ListWrapperResponse<AppInstance> call(QueryResponse<AppInstance> queryResponse) {
                return new ListWrapperResponse<AppInstance>(queryResponse.getContent(), false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
            }
        }).doOnNext(new Action1<ListWrapperResponse<AppInstance>>() {
            @Override
            public void call(ListWrapperResponse<AppInstance> appWrapperResponse) {
                // Written one by one, so cached instances of other devices are kept.
                for (AppInstance appInstance : appWrapperResponse.getEntitity()) {
                    mAppInstancePersistence.save(appInstance);
                }
            }
        });

        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<Long> create(final AppInstance appInstance, final long deviceId) {
        // Validation runs when create is called, not on subscribe, so missing fields throw from
        // create itself instead of reaching onError.
        ArgumentsChecker.start()
                .checkNonNull("AppInstance", appInstance)
                .checkNonNull("AppVersion", appInstance.getAppVersion())
                .checkNonNull("GooglePushRegistrationID", appInstance.getGooglePushRegistrationID())
                .checkNonNull("Language", appInstance.getLanguage())
                .check();

        // The request is built once and reused by every subscription.
        final AppInstanceCreateRequest appInstanceCreateRequest = new AppInstanceCreateRequest(appInstance.getAppType(),
                appInstance.getAppVersion(), appInstance.getGooglePushRegistrationID(), appInstance.isPushActive(), appInstance.getLanguage(), appInstance.getRegistrationDate());

        Observable.OnSubscribe<Long> onSubscribe = new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    // Each subscription sends a new create request, and the subscriber is passed
                    // to CreateCallback.
                    mDeviceService.create(deviceId, appInstanceCreateRequest, new CreateCallback(subscriber));
                } catch (Exception ex) {
                    // Turns exceptions thrown synchronously by the call into onError instead of
                    // letting them escape from subscribe.
                    subscriber.onError(ex);
                }
            }
        };
        return Observable.create(onSubscribe);
    }

    @Override
    public Observable<Boolean> update(AppInstance appInstance, long deviceId) {
        // Only the instance itself is checked; its fields are copied into the request unchecked.
        ArgumentsChecker.start()
                .checkNonNull("AppInstance", appInstance)
                .check();

        AppInstanceUpdateRequest appInstanceUpdateRequest = new AppInstanceUpdateRequest(appInstance.getAppVersion(),
                appInstance.getGooglePushRegistrationID(), appInstance.isPushActive(),
                appInstance.getLanguage());

        // Neither update nor delete touches the local cache, so a cached copy keeps its old values
        // until a later read overwrites it.
        return mDeviceService.update(deviceId, appInstance.getAppInstanceId(), appInstanceUpdateRequest).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return true;
            }
        });
    }

    @Override
    public Observable<Boolean> delete(long appInstanceId, long deviceId) {
        // The deleted instance stays in the cache until getAll replaces the whole table;
        // getAllForDevice only upserts and never removes it.
        return mDeviceService.deleteAppInstance(deviceId, appInstanceId).map(new Func1<Void, Boolean>() {
            @Override
            public Boolean call(Void aVoid) {
                return true;
            }
        });
    }

}
