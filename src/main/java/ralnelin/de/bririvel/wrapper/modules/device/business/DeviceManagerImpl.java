/*
 * Serves devices by pairing a local cache in DevicePersistence with the remote DeviceService.
 * Reads emit the cached value first and, once that completes, the network value, which is written
 * back to the cache on the way through. The boolean in each wrapper is true for the cached
 * emission and false for the network one. Writes go only to the service and leave the cache as it
 * is. No work is done until an Observable is subscribed, and each new subscription repeats it.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.Device;
import ralnelin.de.bririvel.wrapper.modules.device.domain.DeviceCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.device.domain.DeviceUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.device.endpoints.DeviceService;
import ralnelin.de.bririvel.wrapper.modules.sync.CreateCallback;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@ApplicationScope
public class DeviceManagerImpl implements DeviceManager {

    @Inject
    public DeviceManagerImpl() {
    }

    @Inject
    DeviceService mDeviceService;

    @Inject
    TokenStore mTokenStore;

    @Inject
    DevicePersistence mDevicePersistence;

    @Override
    public Observable<WrapperResponse<Device>> get(final long deviceId) {

        // Runs the cache lookup at subscribe time on the subscribing thread. When no device is
        // stored for the id it completes without emitting, so a subscriber may see only the
        // network value.
        Observable<WrapperResponse<Device>> cacheObs = Observable.create(
                new Observable.OnSubscribe<WrapperResponse<Device>>() {
                    @Override
                    public void call(Subscriber<? super WrapperResponse<Device>> subscriber) {
                        Device device = mDevicePersistence.get(deviceId);
                        if (device != null) {
                            subscriber.onNext(new WrapperResponse<>(device, true));
                        }
                        subscriber.onCompleted();
                    }
                });

        // Each network result is saved before it goes downstream, so the next read finds it in the
        // cache. An error from the service ends the stream after any cached value.
        Observable<WrapperResponse<Device>> networkObs = mDeviceService.getDevice(deviceId)
                .map(new Func1<Device, WrapperResponse<Device>>() {
                         @Override
                         public WrapperResponse<Device> call(Device deviceResponse) {
                             return new WrapperResponse<>(deviceResponse, false);
                         }
                     }
                )
                .doOnNext(new Action1<WrapperResponse<Device>>() {
                    @Override
                    public void call(WrapperResponse<Device> response) {
                        mDevicePersistence.save(response.getEntitity());
                    }
                });

        // concatWith subscribes to the network only after the cache Observable completes, so the
        // cached value, if any, always comes first.
        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<ListWrapperResponse<Device>> getAll() {
        // Defaults to reading both the cache and the network.
        return getAll(false);
    }

    @Override
    public Observable<ListWrapperResponse<Device>> getAll(boolean cacheOnly) {

        Observable<ListWrapperResponse<Device>> cacheObs = Observable.create(
                new Observable.OnSubscribe<ListWrapperResponse<Device>>() {
                    @Override
                    public void call(Subscriber<? super ListWrapperResponse<Device>> subscriber) {
                        // Always emits one cache result, even when the stored list is empty.
                        subscriber.onNext(new ListWrapperResponse<>(mDevicePersistence.getAll(),
                                true));
                        subscriber.onCompleted();
                    }
                });

        // With cacheOnly true the tail is empty, so the stream ends after the single cache result.
        // Otherwise the service page is mapped to a list wrapper carrying the page number and
        // total page count from the response.
        return cacheObs.concatWith(cacheOnly
                ? Observable.<ListWrapperResponse<Device>>empty()
                : mDeviceService.getAllDevices()
                .map(new Func1<QueryResponse<Device>, ListWrapperResponse<Device>>() {
                         @Override
                         public ListWrapperResponse<Device> call(
                                 QueryResponse<Device> queryResponse) {
                             return new ListWrapperResponse<>(queryResponse.getContent(), false,
                                     queryResponse.getPage().getNumber(),
                                     queryResponse.getPage().getTotalPages());
                         }
                     }
                )
                .doOnNext(new Action1<ListWrapperResponse<Device>>() {
                    @Override
                    public void call(ListWrapperResponse<Device> response) {
                        // The fetched result is persisted before it is emitted.
                        mDevicePersistence.save(response.getEntitity());
                    }
                })
        );
    }

    @Override
    public Observable<Long> create(Device device) {

        // Validation runs at the call itself rather than at subscribe time, over the four listed
        // fields. The registration date is left unchecked.
        ArgumentsChecker.start()
                .checkNonNull("Device", device)
                .checkNonNull("FriendlyName", device.getFriendlyName())
                .checkNonNull("ManufacturerDeviceName", device.getManufacturerDeviceName())
                .checkNonNull("OsVersion", device.getOsVersion())
                .checkNonNull("Language", device.getLanguage())
                .check();

        final DeviceCreateRequest deviceCreateRequest = new DeviceCreateRequest(
                device.getFriendlyName(),
                device.getManufacturerDeviceName(),
                device.getOsVersion(),
                device.getLanguage(),
                device.getRegistrationDate()
        );

        // The request is sent only when the Observable is subscribed. Results reach the subscriber
        // through the CreateCallback that wraps it, and this block only forwards exceptions thrown
        // while starting the call.
        Observable.OnSubscribe<Long> onSubscribe = new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                try {
                    mDeviceService.create(deviceCreateRequest, new CreateCallback(subscriber));
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        };

        return Observable.create(onSubscribe);
    }

    @Override
    public Observable<Boolean> update(Device device) {

        // Only the device itself is checked, so any of the four copied fields may be null.
        ArgumentsChecker.start()
                .checkNonNull("Device", device)
                .check();

        DeviceUpdateRequest deviceUpdateRequest = new DeviceUpdateRequest(
                device.getFriendlyName(),
                device.getManufacturerDeviceName(),
                device.getOsVersion(),
                device.getLanguage()
        );

        // The reply has no body, so each emission maps to true; a failure arrives as onError,
        // never as false.
        return mDeviceService.update(device.getDevId(), deviceUpdateRequest)
                .map(new Func1<Void, Boolean>() {
                         @Override
                         public Boolean call(Void aVoid) {
                             return true;
                         }
                     }
                );
    }

    @Override
    public Observable<Boolean> delete(long deviceId) {
        // As with update, a successful delete maps to true, and the cache is left unchanged.
        return mDeviceService.deleteDevice(deviceId)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                });
    }
}
