/*
 * Implements AppManager over a remote AppService and a local AppPersistence cache. get and getAll
 * concatenate a cache Observable with a network Observable. Subscribers therefore first receive
 * stored data flagged true, then fresh data flagged false, which is written back to the cache as
 * it arrives. create, update and delete call only the service and leave the cache untouched.
 * Fields are set by injection after the empty constructor runs, so no method may run before
 * injection completes.
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.App;
import ralnelin.de.bririvel.wrapper.modules.app.domain.AppCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.app.domain.AppUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.app.endpoints.AppService;
import ralnelin.de.bririvel.wrapper.modules.sync.CreateCallback;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@ApplicationScope
public class AppManagerImpl implements AppManager {
    @Inject AppService mAppService;
    @Inject TokenStore mTokenStore;
    @Inject AppPersistence mAppPersistence;

    @Inject
    public AppManagerImpl() {
    }

    @Override
    public Observable<WrapperResponse<App>> get(final long appId) {
        // The cache lookup runs on each subscription, not when get is called. When no App with
        // this id is stored it emits nothing and completes, so the network result still follows.
        Observable<WrapperResponse<App>> cacheObs =
                Observable.create(new Observable.OnSubscribe<WrapperResponse<App>>() {
                    @Override
                    public void call(Subscriber<? super WrapperResponse<App>> subscriber) {
                        App app = mAppPersistence.get(appId);
                        if (app != null) {
                            WrapperResponse<App> response = new WrapperResponse<>(app, true);
                            subscriber.onNext(response);
                        }
                        subscriber.onCompleted();
                    }
                });

        // Each network App is wrapped with the flag false and saved before it goes downstream, so
        // a later get finds it in the cache.
        Observable<WrapperResponse<App>> networkObs = mAppService.getApp(appId)
                .map(new Func1<App, WrapperResponse<App>>() {
                    @Override
                    public WrapperResponse<App> call(App appResponse) {
                        return new WrapperResponse<>(appResponse, false);
                    }
                }).doOnNext(new Action1<WrapperResponse<App>>() {
                    @Override
                    public void call(WrapperResponse<App> appWrapperResponse) {
                        mAppPersistence.save(appWrapperResponse.getEntitity());
                    }
                });

        // concatWith subscribes to the network only after the cache completes, so a network error
        // arrives after any cached value has already been delivered.
        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<ListWrapperResponse<App>> getAll() {
        Observable<ListWrapperResponse<App>> cacheObs =
                Observable.create(new Observable.OnSubscribe<ListWrapperResponse<App>>() {
                    @Override
                    public void call(Subscriber<? super ListWrapperResponse<App>> subscriber) {
                        // Unlike get, the cache side always emits exactly one item, even when the
                        // stored list is empty.
                        ListWrapperResponse<App> response
                                = new ListWrapperResponse<>(mAppPersistence.getAll(), true);
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                });

        Observable<ListWrapperResponse<App>> networkObs = mAppService.getAllApps()
                .map(new Func1<QueryResponse<App>, ListWrapperResponse<App>>() {
                    @Override
                    public ListWrapperResponse<App> call(QueryResponse<App> queryResponse) {
                        // Carries the page number and total page count from the query's page
                        // metadata; the cached response above is built without them.
                        return new ListWrapperResponse<>(queryResponse.getContent(), false,
                                queryResponse.getPage().getNumber(),
                                queryResponse.getPage().getTotalPages());
                    }
                }).doOnNext(new Action1<ListWrapperResponse<App>>() {
                    @Override
                    public void call(ListWrapperResponse<App> appWrapperResponse) {
                        // Writes the fetched content to AppPersistence; if this resolves to the
                        // list overload, every stored App is deleted first, leaving only this page
                        // in the cache.
                        mAppPersistence.save(appWrapperResponse.getEntitity());
                    }
                });

        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<Long> create(App app) {
        // Validation runs as soon as create is called, not on subscription.
        ArgumentsChecker.start().checkNonNull("App", app)
                .checkNonNull("AppType", app.getAppType())
                .checkNonNull("Email", app.getEmail())
                .check();

        final AppCreateRequest appCreateRequest =
                new AppCreateRequest(app.getAppType(), app.getEmail(), app.isEmailActive(),
                        app.getRegistrationDate());
        // Each subscription sends its own create request. The subscriber is handed to
        // CreateCallback; this code itself signals it only with errors thrown synchronously by the
        // service call.
        Observable.OnSubscribe<Long> onSubscribe = new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mAppService.create(appCreateRequest, new CreateCallback(subscriber));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        };
        return Observable.create(onSubscribe);
    }

    @Override
    public Observable<Boolean> update(App app) {
        ArgumentsChecker.start().checkNonNull("App", app)
                .checkNonNull("Email", app.getEmail())
                .check();

        AppUpdateRequest appUpdateRequest =
                new AppUpdateRequest(app.getEmail(), app.isEmailActive());

        // Only the email and the email-active flag are sent, and the appId selects the target.
        // Every emitted item maps to true, so failure appears only as onError, never as false.
        return mAppService.update(app.getAppId(), appUpdateRequest)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                });
    }

    @Override
    public Observable<Boolean> delete(long appId) {
        // As with update, success is reported as true and failure only through onError; any cached
        // copy of the App stays in place.
        return mAppService.deleteApp(appId)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                });
    }
}
