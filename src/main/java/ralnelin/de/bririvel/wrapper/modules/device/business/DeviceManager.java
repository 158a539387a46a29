/*
 * Contract for reading and changing devices, with every method returning an RxJava Observable.
 * Reads wrap devices in response types, create yields a Long, and update and delete yield a
 * Boolean.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.Device;

import rx.Observable;

public interface DeviceManager {

    Observable<WrapperResponse<Device>> get(long deviceId);

    Observable<ListWrapperResponse<Device>> getAll();

    Observable<ListWrapperResponse<Device>> getAll(boolean cacheOnly);

    Observable<Long> create(Device device);

    Observable<Boolean> update(Device device);

    Observable<Boolean> delete(long deviceId);

}
