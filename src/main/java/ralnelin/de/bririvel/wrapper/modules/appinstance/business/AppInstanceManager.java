/*
 * Contract for device-scoped app-instance access: reads stream WrapperResponse or
 * ListWrapperResponse values, create emits a Long, and update and delete each emit a Boolean.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;

import rx.Observable;

public interface AppInstanceManager {

    Observable<WrapperResponse<AppInstance>> get(long appInstanceId, long deviceId);

    Observable<ListWrapperResponse<AppInstance>> getAll();

    Observable<ListWrapperResponse<AppInstance>> getAllForDevice(long deviceId);

    Observable<Long> create(AppInstance appInstance, long deviceId);

    Observable<Boolean> update(AppInstance app, long deviceId);

    Observable<Boolean> delete(long appInstanceId, long deviceId);
}
