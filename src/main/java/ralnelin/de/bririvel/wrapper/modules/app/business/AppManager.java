/*
 * Declares the reactive App operations: fetching one or all Apps wrapped in responses, creating
 * one (emitting a Long), and updating or deleting one (emitting a Boolean).
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.App;

import rx.Observable;

public interface AppManager {
    Observable<WrapperResponse<App>> get(long appId);

    Observable<ListWrapperResponse<App>> getAll();

    Observable<Long> create(App app);

    Observable<Boolean> update(App app);

    Observable<Boolean> delete(long appId);
}
