/*
 * Defines the event operations the rest of the app uses: fetch one event or a filtered list, each
 * wrapped with a flag on its source, store a new event, and delete one by id.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import android.support.annotation.NonNull;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.events.Event;

import rx.Observable;

public interface EventManager {

  Observable<WrapperResponse<Event>> get(long eventid);

  Observable<ListWrapperResponse<Event>> getAll(@NonNull EventQuery query);

  /**
   * Completes without emitting an item; callers should watch for completion, not for a value.
   */
  Observable<Void> create(Event event);

  Observable<Boolean> delete(long eventId);
}
