/*
 * Sends locally stored, unsynced events to the server one at a time. A request signal reaches
 * call, which acts only in IDLE: it queues every unsynced event and emits true on
 * mFinishedItemSubject. Each true emission polls the next event and creates it on the server, and
 * that create's completion or failure emits true or false again. An empty queue sets IDLE and
 * raises a new request signal, while false or STOPPED ends the run. init must run before any
 * signal is handled.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventPersistence;
import ralnelin.de.bririvel.wrapper.modules.event.domain.EventCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;
import ralnelin.de.bririvel.wrapper.utils.AppLog;
import ralnelin.de.bririvel.wrapper.utils.RetrofitUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

@ApplicationScope
public class PushSyncManagerImpl implements PushSyncManager, Action1<Boolean> {
	@Inject
	EventService mEventService;
	@Inject
	TokenStore mTokenStore;
	@Inject
	EventPersistence mEventPersistence;
	@Inject
	RequestsSubject mRequestsSubject;

	long SYNC_INTERVAL = 60000;

	/**
	 * Drives the per-event loop: true means the last step succeeded and the next event is taken,
	 * and false stops the run.
	 */
	PublishSubject<Boolean> mFinishedItemSubject = PublishSubject.create();
	private int mRegisteredActivities;
	private Timer mTimer;
	/**
	 * Filled inside the synchronized call but polled from the finished-item handler, which holds
	 * no lock.
	 */
	private final Queue<Event> mEventsQueue = new ConcurrentLinkedQueue<Event>();
	/**
	 * Starting as empty subscriptions lets init and onDestroy unsubscribe without a null check.
	 */
	private Subscription mSubscription = Subscriptions.empty();
	private Subscription mSubscription2 = Subscriptions.empty();
	private final Action1<Boolean> mFinishedSingleSync = new Action1<Boolean>() {
		@Override
		public void call(Boolean result) {
            AppLog.w("[SyncManager]", "[SyncManager] >>> ---[ PROCESS NEXT END ]---> result: " + result);
			// if Synchronization shouldn't be stopped and last request finished successfully, process
			// next event, otherwise stop synchronization
			if (mState != Status.STOPPED && result) {
				mState = Status.RUNNING;
				Event event = mEventsQueue.poll();
				if (event != null) {
					AppLog.d("[SyncManager]", "Polling event. In queue " + mEventsQueue.size() + " events left. Event: " + event.getLocation().getFriendlyName());
					createOnServer(event);
				} else {
					AppLog.d("[SyncManager]", "Polling event. In queue " + mEventsQueue.size() + " events left. Event null.");
					// The order matters: the state goes to IDLE before the signal, because call
					// ignores any signal that arrives while not IDLE.
					mState = Status.IDLE;
					mRequestsSubject.notifyNewRequest();
				}
			} else {
				stopProcessing();
			}
		}
	};

	private volatile Status mState = Status.IDLE;

	@Inject
	public PushSyncManagerImpl() {
	}

	@Override
	public void init() {
		// Resets a STOPPED manager and replaces earlier subscriptions, so a second init leaves no
		// duplicate listeners.
		mState = Status.IDLE;
		mSubscription.unsubscribe();
		mSubscription2.unsubscribe();
		mSubscription = mRequestsSubject.subscribe(this);
		mSubscription2 = mFinishedItemSubject.subscribe(mFinishedSingleSync);
	}

	@Override
	public void onDestroy() {
		mSubscription.unsubscribe();
		mSubscription2.unsubscribe();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mState = Status.STOPPED;
	}

	@Override
	public synchronized void call(Boolean aBoolean) {
		AppLog.d("[SyncManager]", "New request arrived.");
		AppLog.d("[SyncManager]", "Do sync: " + mState);
		if (mState == Status.IDLE) {
			mState = Status.RUNNING;
			mEventsQueue.clear();
			List<Event> eventList = mEventPersistence.getAllNotSynced();
			if (eventList.isEmpty()) {
				// if synchronization is started but there is no event in a queue
				// set state to IDLE again because processing won't be started
				// and this request would block further requests from being processed
				mState = Status.IDLE;
			} else {
				mEventsQueue.addAll(eventList);
				// Starts the loop as if an earlier item had succeeded, so the handler polls the
				// first event.
				mFinishedItemSubject.onNext(true);
			}
		}
	}

	private synchronized void stopProcessing() {
        AppLog.w("[SyncManager]", "[SyncManager] >>> ---[ END PROCESSING PUSH ]---");
		AppLog.d("[SyncManager]", "Stop processing.");
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A STOPPED manager stays STOPPED; any other state ends in IDLE, where the next signal
		// reloads from the database.
		if (mState != Status.STOPPED) {
			AppLog.d("[SyncManager]", "Set idle.");
			mState = Status.IDLE;
		}
	}

	// ----------------------  CREATE --------------------

	private void createOnServer(final Event event) {
		constructNetworkCall(event).subscribe(new Observer<Long>() {
			@Override
			public void onCompleted() {
				mFinishedItemSubject.onNext(true);
			}

			@Override
			public void onError(Throwable e) {
				if (event != null && event.getLocation() != null) {
					AppLog.e("[SyncManager]", "Failed created on server." + event.getLocation().getFriendlyName(), e);
				}
				// An HTTP error other than UNAUTHORIZED deletes the local event so later runs
				// won't resend it; unauthorized and non-HTTP errors keep it. Either way false ends
				// this run.
				ApiStatusCode statusCode = RetrofitUtils.getStatusCode(e);
				if (statusCode != null) {
					if (statusCode != ApiStatusCode.UNAUTHORIZED) {
						mEventPersistence.delete(event);
					}
				}
				mFinishedItemSubject.onNext(false);
			}

			@Override
			public void onNext(Long aLong) {
				AppLog.d("[SyncManager]", "created on server." + event.getLocation().getFriendlyName());
			}
		});
	}

	/**
	 * Lazy and run on the io scheduler: subscribing sends the create request, stores the returned
	 * id on the local event, then fetches and saves the server copy. A failed fetch still emits
	 * the id, so only a failed create reaches onError.
	 */
	private Observable<Long> constructNetworkCall(final Event dbEvent) {

		return Observable.create(new Observable.OnSubscribe<Long>() {
			@Override
			public void call(Subscriber<? super Long> subscriber) {
				AppLog.e("[SyncManager]", "Starting request " + dbEvent.getLocation().getFriendlyName());
				EventCreateRequest request = new EventCreateRequest(mTokenStore.getUserLink(), dbEvent.getLocation(),
						dbEvent.getType(), dbEvent.getOriginDevice(),
						dbEvent.getRegistrationDate());
				try {
					mEventService.create(request, new CreateCallback(subscriber));
				} catch (Exception ex) {
					subscriber.onError(ex);
				}
			}
		}).doOnNext(new Action1<Long>() {
			@Override
			public void call(Long eventId) {
				// Save created event id into DB
				dbEvent.setEventId(eventId);
				mEventPersistence.save(dbEvent);

			}
		}).flatMap(new Func1<Long, Observable<Long>>() {
			@Override
			public Observable<Long> call(final Long eventId) {
				// try to obtain created event
				return mEventService.getEvent(eventId).map(new Func1<Event, Long>() {
					@Override
					public Long call(Event backendEvent) {
						// merge DB event id with backend event
						backendEvent.setDbId(dbEvent.getDbId());
						mEventPersistence.save(backendEvent);
						// doOnNext already set this id to eventId, so the created id is emitted
						// unchanged.
						return dbEvent.getEventId();
					}
				})
				// ignore errors of get - we already created
						.onErrorResumeNext(new Func1<Throwable, Observable<Long>>() {
							@Override
							public Observable<Long> call(Throwable throwable) {
								return Observable.just(eventId);
							}
						});
			}
		}).subscribeOn(Schedulers.io());
	}


	/**
	 * IDLE accepts a new run, RUNNING ignores signals, and STOPPED holds until init resets it.
	 */
	private enum Status {
		IDLE,
		// in process
		RUNNING,
		// set when the manager is destroyed
		STOPPED,
	}
}
