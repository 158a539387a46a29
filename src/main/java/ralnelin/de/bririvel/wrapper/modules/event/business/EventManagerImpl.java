/*
 * Serves events by joining the local SQLite store with the remote EventService. The read methods
 * emit the cached copy first and then the network copy, and store each network result so the cache
 * catches up. New events are written only to the local store, and the request subject is then
 * notified so pending requests can be sent later. Deletes go straight to the server.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import android.support.annotation.NonNull;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;
import ralnelin.de.bririvel.wrapper.modules.sync.RequestsSubject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@ApplicationScope
public class EventManagerImpl implements EventManager {

  @Inject
  EventService mEventService;

  @Inject
  TokenStore mTokenStore;

  @Inject
  EventPersistence mEventPersistence;

  @Inject
  RequestsSubject mRequestsSubject;

  @Inject
  public EventManagerImpl() {
  }

  @Override
  public Observable<WrapperResponse<Event>> get(final long eventid) {

    // Emits the stored event flagged true when one exists, and otherwise only completes, so a
    // missing row adds no item and subscribers move straight on to the network result.
    Observable<WrapperResponse<Event>> cacheObs = Observable.create(new Observable.OnSubscribe<WrapperResponse<Event>>() {
      @Override
      public void call(Subscriber<? super WrapperResponse<Event>> subscriber) {
        Event event = mEventPersistence.get(eventid);
        if (event != null) {
          subscriber.onNext(new WrapperResponse<>(event, true));
        }
        subscriber.onCompleted();
      }
    });

    // Network results are flagged false, and each is saved through EventPersistence, which reuses
    // the local row when the same eventid is already stored.
    Observable<WrapperResponse<Event>> networkObs = mEventService.getEvent(eventid)
      .map(new Func1<Event, WrapperResponse<Event>>() {
        @Override
        public WrapperResponse<Event> call(Event eventResponse) {
          return new WrapperResponse<>(eventResponse, false);
        }
      }).doOnNext(new Action1<WrapperResponse<Event>>() {
        @Override
        public void call(WrapperResponse<Event> response) {
          mEventPersistence.save(response.getEntitity());
        }
      });

    // concatWith subscribes to the network only after the cache completes, so subscribers always
    // see the cached item, if any, before the fresh one.
    return cacheObs.concatWith(networkObs);
  }

  @Override
  public Observable<ListWrapperResponse<Event>> getAll(@NonNull final EventQuery query) {

    // Unlike get, this always emits, even an empty or null list from the store, because
    // persistence returns whatever its query produced.
    Observable<ListWrapperResponse<Event>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<Event>>() {
      @Override
      public void call(Subscriber<? super ListWrapperResponse<Event>> subscriber) {
        subscriber.onNext(new ListWrapperResponse<>(mEventPersistence.getAll(query), true));
        subscriber.onCompleted();
      }
    });

    // A query with no projection goes to the plain query endpoint; any projection is passed to the
    // special query endpoint together with the same parameter map.
    Observable<QueryResponse<Event>> obs;
    String projection = query.getProjection();
    if (projection == null) {
      obs = mEventService.getEventQuery(query.getQuery());
    } else {
      obs = mEventService.getEventSpecialQuery(projection, query.getQuery());
    }

    Observable<ListWrapperResponse<Event>> networkObs = obs
      .map(new Func1<QueryResponse<Event>, ListWrapperResponse<Event>>() {
        @Override
        public ListWrapperResponse<Event> call(QueryResponse<Event> queryResponse) {
          // Copies the page number and total page count from the server page so callers can ask
          // for the next page.
          return new ListWrapperResponse<>(queryResponse.getContent(),
            false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
        }
      }).doOnNext(new Action1<ListWrapperResponse<Event>>() {
        @Override
        public void call(ListWrapperResponse<Event> response) {
          mEventPersistence.save(response.getEntitity());
        }
      });

    return cacheObs.concatWith(networkObs);
  }

  @Override
  public Observable<Void> create(final Event event) {

    // The save runs on the thread that subscribes, and the event is stored with no eventid from
    // the server, so it later appears in getAllNotSynced.
    return Observable.create(new Observable.OnSubscribe<Void>() {
      @Override
      public void call(Subscriber<? super Void> subscriber) {
        mEventPersistence.save(event);
        subscriber.onCompleted();

        // Called after onCompleted, so the subscriber has already been told the save succeeded
        // before the sync is triggered.
        mRequestsSubject.notifyNewRequest();
      }
    });
  }

  @Override
  public Observable<Boolean> delete(long eventId) {
    // Does not touch the local store; each item the service emits is mapped to true.
    return
      mEventService.delete(eventId)
        .map(new Func1<Void, Boolean>() {
          @Override
          public Boolean call(Void aVoid) {
            return true;
          }
        });
  }
}
