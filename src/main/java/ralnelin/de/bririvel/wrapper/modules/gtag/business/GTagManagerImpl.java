/*
 * Implements the GTag operations by combining GtagService network calls with the local
 * GTagPersistence store, all as RxJava Observables. Reads emit the cached copy first and then the
 * network copy, saving the network result to the cache on the way. Create, update and delete go
 * straight to the service, and update and delete turn an empty success into true. Location
 * discoveries are written to the local store and sent from there. They stay stored until the
 * server accepts them, or rejects them with a status other than unauthorized.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.DiscoveryRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.GtagCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.GtagUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistration;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistrationResponse;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.PostDiscoveriesResponse;
import ralnelin.de.bririvel.wrapper.modules.gtag.endpoints.GtagService;
import ralnelin.de.bririvel.wrapper.modules.sync.CreateCallback;
import ralnelin.de.bririvel.wrapper.utils.RetrofitUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * One instance per application scope. Its fields are set by injection after the empty constructor
 * runs, so they are still null inside the constructor.
 */
@ApplicationScope
public class GTagManagerImpl implements GTagManager {

    @Inject
    GtagService mGtagService;

    @Inject
    TokenStore mTokenStore;

    @Inject
    GTagPersistence mGTagPersistence;

    @Inject
    public GTagManagerImpl() {
    }

    @Override
    public Observable<WrapperResponse<GTag>> get(final long gtagId) {
        // The cache lookup runs on each subscription. It emits a response flagged true only when a
        // stored GTag exists; otherwise it completes with no item.
        Observable<WrapperResponse<GTag>> cacheObs = Observable.create(new Observable.OnSubscribe<WrapperResponse<GTag>>() {
            @Override
            public void call(Subscriber<? super WrapperResponse<GTag>> subscriber) {
                GTag gTag = mGTagPersistence.get(gtagId);
                if (gTag != null) {
                    subscriber.onNext(new WrapperResponse<>(gTag, true));
                }
                subscriber.onCompleted();
            }
        });

        // Network results are flagged false and saved to the cache before subscribers receive
        // them, so the next get() finds them locally.
        Observable<WrapperResponse<GTag>> networkObs = mGtagService
                .getGtag(gtagId)
                .map(new Func1<GTag, WrapperResponse<GTag>>() {
                    @Override
                    public WrapperResponse<GTag> call(GTag gtagResponse) {
                        return new WrapperResponse<>(gtagResponse, false);
                    }
                })
                .doOnNext(new Action1<WrapperResponse<GTag>>() {
                    @Override
                    public void call(WrapperResponse<GTag> response) {
                        mGTagPersistence.save(response.getEntitity());
                    }
                });


        // concatWith subscribes to the network only after the cache part completes. A subscriber
        // therefore sees at most one cached item and then the fresh one, and a network error
        // arrives after the cached item.
        return cacheObs
                .concatWith(networkObs);
    }

    @Override
    public Observable<ListWrapperResponse<GTag>> getAll() {
        // Unlike in get(), the cached list is always emitted, even when it is empty.
        Observable<ListWrapperResponse<GTag>> cacheObs = Observable.create(
                new Observable.OnSubscribe<ListWrapperResponse<GTag>>() {
                    @Override
                    public void call(Subscriber<? super ListWrapperResponse<GTag>> subscriber) {
                        subscriber.onNext(
                                new ListWrapperResponse<>(mGTagPersistence.getAll(), true));
                        subscriber.onCompleted();
                    }
                });
        Observable<ListWrapperResponse<GTag>> networkObs =
                mGtagService.getAllGtags()
                        .map(new Func1<QueryResponse<GTag>, ListWrapperResponse<GTag>>() {
                            @Override
                            public ListWrapperResponse<GTag> call(
                                    QueryResponse<GTag> queryResponse) {
                                // The network response keeps the page number and total page count
                                // from the query response; the cached response is built without
                                // them.
                                return new ListWrapperResponse<>(queryResponse.getContent(), false,
                                        queryResponse.getPage().getNumber(),
                                        queryResponse.getPage().getTotalPages());
                            }
                        })
                        .doOnNext(new Action1<ListWrapperResponse<GTag>>() {
                            @Override
                            public void call(ListWrapperResponse<GTag> response) {
                                // The fetched list is saved to the cache before it reaches
                                // subscribers.
                                mGTagPersistence.save(response.getEntitity());
                            }
                        });

        return cacheObs.concatWith(networkObs);
    }


    @Override
    public Observable<Long> create(GTag gTag) {
        // The GTag, its friendly name and its definition are checked before any of its getters
        // feed the request.
        ArgumentsChecker.start()
                .checkNonNull("GTag", gTag)
                .checkNonNull("FriendlyName", gTag.getFriendlyName())
                .checkNonNull("gTagDefinition", gTag.getgTagDefinition())
                .check();
        // The request reads the GTag's values when create() is called, not when the Observable is
        // subscribed.
        final GtagCreateRequest gtagCreateRequest = new GtagCreateRequest(
                gTag.getFriendlyName(),
                gTag.getgTagDefinition(),
                gTag.getLossDate(),
                gTag.isLost(),
                gTag.isEnterActive(),
                gTag.isLeaveActive(),
                gTag.getRegistrationDate());

        // Each subscription sends a new create request with a CreateCallback wrapping the
        // subscriber. Anything the service call throws at once is turned into onError.
        Observable.OnSubscribe<Long> onSubscribe = new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mGtagService.create(gtagCreateRequest, new CreateCallback(subscriber));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        };

        return Observable.create(onSubscribe);
    }

    @Override
    public Observable<Boolean> update(GTag gTag) {
        // Only the GTag itself is checked, so a null name or definition goes into the update
        // request as it is.
        ArgumentsChecker.start()
                .checkNonNull("GTag", gTag).check();

        GtagUpdateRequest gtagUpdateRequest = new GtagUpdateRequest(
                gTag.getFriendlyName(),
                gTag.getgTagDefinition(),
                gTag.getLossDate(),
                gTag.isLost(),
                gTag.isEnterActive(),
                gTag.isLeaveActive());

        // The empty success response maps to true. Failures arrive as onError, so false is never
        // emitted.
        return mGtagService
                .update(gTag.getGTagId(), gtagUpdateRequest)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                });
    }

    @Override
    public Observable<Boolean> delete(long gTagId) {
        // Same mapping as update: true on success, onError on failure.
        return mGtagService.delete(gTagId)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                });
    }

    @Override
    public Observable<List<LocationRegistrationResponse>> postDiscoveries(final long devId,
            @NonNull final LocationRegistration... locationRegistrations) {
        // The user oid is read once when postDiscoveries is called, not on each subscription.
        final String oid = mTokenStore.getUserOid();

        return Observable.create(new Observable.OnSubscribe<List<LocationRegistration>>() {
            @Override
            public void call(Subscriber<? super List<LocationRegistration>> subscriber) {
                // New registrations are stored before sending, and the whole stored list comes
                // back. Registrations left over from earlier failed sends therefore go out again
                // with these.
                List<LocationRegistration> list =
                        mGTagPersistence.addLocationRegistrations(Arrays.asList(locationRegistrations));
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .flatMap(
                        new Func1<List<LocationRegistration>, Observable<List<LocationRegistrationResponse>>>() {
                            @Override
                            public Observable<List<LocationRegistrationResponse>> call(
                                    final List<LocationRegistration> locationRegistrations) {
                                // The request carries every stored registration, not only the ones
                                // passed to this call.
                                DiscoveryRequest discoveryRequest =
                                        new DiscoveryRequest(oid, devId, locationRegistrations);

                                return mGtagService.sendDiscovered(discoveryRequest)
                                        .doOnError(new Action1<Throwable>() {
                                            @Override public void call(Throwable e) {
                                                ApiStatusCode code =
                                                        RetrofitUtils.getStatusCode(e);
                                                // Without a status code or when unauthorized the registrations are kept.
                                                if (code != null
                                                        && code != ApiStatusCode.UNAUTHORIZED) {
                                                    mGTagPersistence.deleteAll(locationRegistrations);
                                                }
                                            }
                                        })
                                        .doOnNext(new Action1<PostDiscoveriesResponse>() {
                                            @Override public void call(
                                                    PostDiscoveriesResponse postDiscoveriesResponse) {
                                                // On success, all sent registrations are removed
                                                // from the store so they are not sent again.
                                                mGTagPersistence.deleteAll(
                                                        locationRegistrations);

                                            }
                                        })
                                        .map(new Func1<PostDiscoveriesResponse, List<LocationRegistrationResponse>>() {

                                            @Override public List<LocationRegistrationResponse> call(
                                                    PostDiscoveriesResponse postDiscoveriesResponse) {
                                                // Subscribers receive only the discoveries list from
                                                // the server response.
                                                return postDiscoveriesResponse.getDiscoveries();
                                            }
                                        });
                            }
                        });
    }
}
