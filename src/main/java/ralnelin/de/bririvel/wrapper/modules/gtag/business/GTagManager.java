/*
 * Declares the GTag operations the app uses: reading one or all GTags, create, update, delete, and
 * posting location discoveries for a device. Each returns an RxJava Observable, so the caller
 * decides when the work runs.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import java.util.List;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistration;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistrationResponse;

import rx.Observable;

/**
 * Manages all important actions connected with GTag.
 *
 */
public interface GTagManager {

    Observable<WrapperResponse<GTag>> get(long gtagId);

    Observable<ListWrapperResponse<GTag>> getAll();
    Observable<Long> create(GTag gTag);

    Observable<Boolean> update(GTag gTag);

    Observable<Boolean> delete(long gTagId);

    Observable<List<LocationRegistrationResponse>> postDiscoveries(long devId,
                                                                   LocationRegistration... locationRegistrations);
}
