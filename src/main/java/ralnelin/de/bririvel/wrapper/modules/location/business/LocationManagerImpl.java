/*
 * Serves locations by combining a local store with the remote location service. A read first emits
 * what LocationPersistence holds, marked with a true flag. Unless cacheOnly is set, it then emits
 * the server result marked false, which is written back to the store before it reaches the
 * subscriber. Writes go straight to the service and leave the store untouched. All three fields
 * are filled by field injection after construction.
 */
package ralnelin.de.bririvel.wrapper.modules.location.business;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.Location;
import ralnelin.de.bririvel.wrapper.modules.location.domain.LocationCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.location.domain.LocationUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.location.endpoints.LocationService;
import ralnelin.de.bririvel.wrapper.modules.sync.CreateCallback;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@ApplicationScope
public class LocationManagerImpl implements LocationManager {

	@Inject
	LocationService mLocationService;

	@Inject
	TokenStore mTokenStore;

	@Inject
	LocationPersistence mLocationPersistence;

	@Inject
	public LocationManagerImpl() {
	}

	@Override
	public Observable<WrapperResponse<Location>> get(long locationId) {
		return get(locationId, false);
	}

	/**
	 * Emits up to two items: the stored location, if there is one, then the server copy. With a
	 * stored entry and a successful fetch the subscriber gets the flag true first and then false.
	 * With cacheOnly set it gets at most the first item.
	 */
	@Override
	public Observable<WrapperResponse<Location>> get(final long locationId, boolean cacheOnly) {
		// The lookup sits inside OnSubscribe, so the database is read on every subscription, on
		// the subscribing thread, and not when get is called.
		Observable<WrapperResponse<Location>> cacheObs = Observable.create(new Observable.OnSubscribe<WrapperResponse<Location>>() {
			@Override
			public void call(Subscriber<? super WrapperResponse<Location>> subscriber) {
				Location location = mLocationPersistence.get(locationId);
				// A missing entry emits nothing and just completes, which lets concatWith move on
				// to the network source.
				if (location != null)
					subscriber.onNext(new WrapperResponse<>(location, true));
				subscriber.onCompleted();
			}
		});
		// concatWith subscribes to the second source only after the cache source completes, so
		// cached data always comes first. The empty source used for cacheOnly ends the stream
		// right after the cache.
		return cacheObs.concatWith(cacheOnly ? Observable.<WrapperResponse<Location>>empty() :
				mLocationService.getLocation(locationId)
						.map(new Func1<Location, WrapperResponse<Location>>() {
							@Override
							public WrapperResponse<Location> call(Location locationResponse) {
								return new WrapperResponse<>(locationResponse, false);
							}
						})
						.doOnNext(new Action1<WrapperResponse<Location>>() {
							@Override
							public void call(WrapperResponse<Location> response) {
								// doOnNext runs before the item is passed downstream, so a fresh
								// location is already stored by the time a subscriber sees it.
								mLocationPersistence.save(response.getEntitity());
							}
						})
		);
	}

	@Override
	public Observable<ListWrapperResponse<Location>> getAll(boolean cacheOnly) {
		Observable<ListWrapperResponse<Location>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<Location>>() {
			@Override
			public void call(Subscriber<? super ListWrapperResponse<Location>> subscriber) {
				// Unlike get, this always emits, even an empty list, so subscribers receive at
				// least one item.
				subscriber.onNext(new ListWrapperResponse<>(mLocationPersistence.getAll(), true));
				subscriber.onCompleted();
			}
		});
		return cacheObs.concatWith(cacheOnly ? Observable.<ListWrapperResponse<Location>>empty() :
				mLocationService.getAllLocations()
						.map(new Func1<QueryResponse<Location>, ListWrapperResponse<Location>>() {
							@Override
							public ListWrapperResponse<Location> call(QueryResponse<Location> queryResponse) {
								// Only the single page that the service returns is used; its page
								// number and total page count travel with the list.
								return new ListWrapperResponse<>(queryResponse.getContent(), false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
							}
						})
						.doOnNext(new Action1<ListWrapperResponse<Location>>() {
							@Override
							public void call(ListWrapperResponse<Location> response) {
								// save of a list clears the whole table and rewrites it, so stored
								// locations missing from this result are dropped.
								mLocationPersistence.save(response.getEntitity());
							}
						})
		);
	}

	@Override
	public Observable<ListWrapperResponse<Location>> getAll() {
		return getAll(false);
	}

	@Override
	public Observable<ListWrapperResponse<Location>> getAll(@NonNull LocDefType type, boolean cacheOnly) {
		// Copied into a final local so that the anonymous classes below can capture it.
		final LocDefType finalType = type;
		Observable<ListWrapperResponse<Location>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<Location>>() {
			@Override
			public void call(Subscriber<? super ListWrapperResponse<Location>> subscriber) {
				List<Location> list = mLocationPersistence.getAll();
				for (Iterator<Location> iterator = list.iterator(); iterator.hasNext(); ) {
					Location location = iterator.next();
					// Compared with != by reference, so a location is kept only if its type is the
					// very same object as finalType.
					if (finalType != location.getLocationDefinition().getType())
						iterator.remove();
				}
				subscriber.onNext(new ListWrapperResponse<>(list, true));
				subscriber.onCompleted();
			}
		});
		return cacheObs.concatWith(cacheOnly ? Observable.<ListWrapperResponse<Location>>empty() :
				mLocationService.getAllLocations()
						.map(new Func1<QueryResponse<Location>, ListWrapperResponse<Location>>() {
							@Override
							public ListWrapperResponse<Location> call(QueryResponse<Location> queryResponse) {
								return new ListWrapperResponse<>(queryResponse.getContent(), false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
							}
						})
						.doOnNext(new Action1<ListWrapperResponse<Location>>() {
							@Override
							public void call(ListWrapperResponse<Location> response) {
								List<Location> list = response.getEntitity();
								// Entries of other types are removed from the response's list
								// first, so saveAllWithType receives only the requested type.
								for (Iterator<Location> iterator = list.iterator(); iterator.hasNext(); ) {
									Location location = iterator.next();
									if (finalType != location.getLocationDefinition().getType())
										iterator.remove();
								}
								// This replaces only the stored locations of this type and keeps
								// those of other types.
								mLocationPersistence.saveAllWithType(finalType, response.getEntitity());
							}
						})
		);
	}

	@Override
	public Observable<ListWrapperResponse<Location>> getAll(@NonNull LocDefType type) {
		return getAll(type, false);
	}

	@Override
	public Observable<Long> create(@NonNull Location location) {
		// The checks run when create is called, before any subscription, and the request is built
		// from the location's values at that moment.
		ArgumentsChecker.start()
				.checkNonNull("Location", location)
				.checkNonNull("FriendlyName", location.getFriendlyName())
				.checkNonNull("LocationDefinition", location.getLocationDefinition())
				.checkNonNull("Circles", location.getCircles())
				.check();
		final LocationCreateRequest locationCreateRequest = new LocationCreateRequest(location.getFriendlyName(),
				location.getLocationDefinition(),
				location.isActive(),
				location.isEnterActive(),
				location.isLeaveActive(),
				location.getCircles(),
				location.getRegistrationDate());
		// Each subscription sends a new create call, and what the subscriber receives is left to
		// the CreateCallback that wraps it.
		Observable.OnSubscribe<Long> onSubscribe =
				new Observable.OnSubscribe<Long>() {
					@Override
					public void call(Subscriber<? super Long> subscriber) {
						try {
							mLocationService.create(locationCreateRequest, new CreateCallback(subscriber));
						} catch (Exception e) {
							// An exception thrown while the call is started goes to onError
							// instead of escaping from subscribe.
							subscriber.onError(e);
						}
					}
				};
		return Observable.create(onSubscribe);
	}

	@Override
	public Observable<Boolean> update(@NonNull Location location) {
		// Only the location itself is checked for null here, unlike in create, and the stored copy
		// is not updated.
		ArgumentsChecker.start().checkNonNull("Location", location).check();
		LocationUpdateRequest locationUpdateRequest = new LocationUpdateRequest(location.getFriendlyName(),
				location.getLocationDefinition(),
				location.isActive(),
				location.isEnterActive(),
				location.isLeaveActive(),
				location.getCircles());
		return mLocationService.update(location.getLocationId(), locationUpdateRequest)
				.map(new Func1<Void, Boolean>() {
					@Override
					public Boolean call(Void aVoid) {
						return true;
					}
				});
	}

	@Override
	public Observable<Boolean> delete(long locationId) {
		// Only the server is told about the delete; the copy in LocationPersistence stays as it
		// is.
		return mLocationService.delete(locationId)
				.map(new Func1<Void, Boolean>() {
					@Override
					public Boolean call(Void aVoid) {
						return true;
					}
				});
	}
}
