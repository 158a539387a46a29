/*
 * Declares the circle operations, each returning an RxJava Observable. Reads emit wrapper
 * responses, create emits the new circle's id as a Long, and update, invite, join and delete emit
 * a Boolean.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import android.support.annotation.NonNull;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.Circle;

import rx.Observable;

public interface CircleManager {

  Observable<WrapperResponse<Circle>> get(long circleId);

  Observable<ListWrapperResponse<Circle>> getAllForType(@NonNull AppType type);

  Observable<ListWrapperResponse<Circle>> getAll();

  Observable<Long> create(Circle circle);

  Observable<Boolean> update(Circle circle);

  Observable<Boolean> inviteToCircle(long circleId, String invitationMail);

  Observable<Boolean> join(long id);

  Observable<Boolean> delete(long circleId);

}
