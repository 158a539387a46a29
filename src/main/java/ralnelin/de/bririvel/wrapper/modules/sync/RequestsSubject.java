package ralnelin.de.bririvel.wrapper.modules.sync;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

@ApplicationScope
public class RequestsSubject {

	private PublishSubject<Boolean> subject = PublishSubject.create();

	private final Scheduler subscribeScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

	@Inject
	public RequestsSubject() {
	}

	/**
	 * Subscribers ignore the value; only the signal matters.
	 */
	public void notifyNewRequest() {
		subject.onNext(true);
	}

	/**
	 * Subscribe to new requests. This subscription isn't thread safe - only single subscriber (sync manager)
	 * is allowed to listen.
	 *
	 * @param onNextAction
	 * 		action of handler
	 * @return Subscription handle
	 */
	public Subscription subscribe(Action1<Boolean> onNextAction) {
		// throttleLast passes on only the latest request in each 200 ms window. A burst of
		// notifications therefore triggers a single sync check.
		return subject.asObservable()
				// avoid to be running too often
				.throttleLast(200, TimeUnit.MILLISECONDS)
				.subscribeOn(subscribeScheduler)
				.subscribe(onNextAction, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						AppLog.e("Error during new request.", throwable);
					}
				});
	}
}
