/*
 * Contract for reading and changing locations as Observables. The get and getAll variants take an
 * optional cacheOnly flag, and getAll can also filter by location type. Update and delete report a
 * Boolean, while create reports a Long.
 */
package ralnelin.de.bririvel.wrapper.modules.location.business;

import android.support.annotation.NonNull;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.Location;

import rx.Observable;

public interface LocationManager {
	Observable<WrapperResponse<Location>> get(long locationId);

	/**
	 * The two-argument form lets callers skip the server and read only stored data.
	 */
	Observable<WrapperResponse<Location>> get(long locationId, boolean cacheOnly);

	Observable<ListWrapperResponse<Location>> getAll();

	Observable<ListWrapperResponse<Location>> getAll(@NonNull LocDefType type, boolean cacheOnly);

	Observable<ListWrapperResponse<Location>> getAll(@NonNull LocDefType type);

	Observable<ListWrapperResponse<Location>> getAll(boolean cacheOnly);

	Observable<Boolean> update(@NonNull Location location);

	Observable<Boolean> delete(long locationId);

	Observable<Long> create(@NonNull Location location);
}
