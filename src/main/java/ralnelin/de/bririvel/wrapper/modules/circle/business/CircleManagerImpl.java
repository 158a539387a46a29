/*
 * Implements the circle operations on top of a REST service and a local store. The three reads
 * share one pattern: a cache Observable reads CirclePersistence and emits a response flagged true,
 * then concatWith appends a network Observable whose result is flagged false and saved back to the
 * store. Subscribers therefore see the stored copy first and the fresh one second. Writes build
 * request objects from a Circle and turn the service's Void result into true, and nothing runs
 * until a subscription is made.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import android.support.annotation.NonNull;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleInvAcceptRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleInvitationRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.domain.CircleUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.circle.endpoints.CircleService;
import ralnelin.de.bririvel.wrapper.modules.sync.CreateCallback;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Fields are filled by injection after the empty constructor returns, so they are still null
 * inside the constructor.
 */
@ApplicationScope
public class CircleManagerImpl implements CircleManager {

  @Inject CircleService mCircleService;

  @Inject TokenStore mTokenStore;

  @Inject CirclePersistence mCirclePersistence;


  @Inject public CircleManagerImpl() {
  }

  @Override
  public Observable<WrapperResponse<Circle>> get(final long circleId) {
    // Emits only when a stored circle is found; otherwise it completes at once and concatWith
    // moves straight on to the network call.
    Observable<WrapperResponse<Circle>> cacheObs = Observable.create(new Observable.OnSubscribe<WrapperResponse<Circle>>() {
      @Override
      public void call(final Subscriber<? super WrapperResponse<Circle>> subscriber) {
        Circle circle = CircleManagerImpl.this.mCirclePersistence.get(circleId);
        if(circle != null) {
          subscriber.onNext(new WrapperResponse<>(circle,true));
        }
        subscriber.onCompleted();
      }

    });

    // doOnNext saves each network result before it reaches the subscriber, so a later get finds it
    // in the cache. A service error ends the stream after any cached item was already emitted.
    Observable<WrapperResponse<Circle>> networkObs = mCircleService.getCircle(circleId)
      .map(new Func1<Circle, WrapperResponse<Circle>>() {
        @Override
        public WrapperResponse<Circle> call(final Circle circleResponse) {
          return new WrapperResponse<>(circleResponse, false);
        }
      })
      .doOnNext(new Action1<WrapperResponse<Circle>>() {
        @Override
        public void call(final WrapperResponse<Circle> response) {
          CircleManagerImpl.this.mCirclePersistence.save(response.getEntitity());
        }
      });

    return cacheObs.concatWith(networkObs);
  }

  @Override
  public Observable<ListWrapperResponse<Circle>> getAllForType(@NonNull final AppType type) {
    Observable<ListWrapperResponse<Circle>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<Circle>>() {
      @Override
      public void call(final Subscriber<? super ListWrapperResponse<Circle>> subscriber) {
        // Unlike get, this always emits exactly one cached response, even when the stored list is
        // empty.
        subscriber.onNext(new ListWrapperResponse<Circle>(CircleManagerImpl.this.mCirclePersistence.getAll(type),true));
        subscriber.onCompleted();
      }

    });

    // The type's text is sent as the filter, and the query response is reduced to its content plus
    // the page number and total page count.
    Observable<ListWrapperResponse<Circle>> networkObs = mCircleService.getAllForType(type.getText())
      .map(new Func1<QueryResponse<Circle>, ListWrapperResponse<Circle>>() {
        @Override
        public ListWrapperResponse<Circle> call(final QueryResponse<Circle> queryResponse) {
          return new ListWrapperResponse<>(queryResponse.getContent(), false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
        }
      })
      .doOnNext(new Action1<ListWrapperResponse<Circle>>() {
        @Override
        public void call(final ListWrapperResponse<Circle> appWrapperResponse) {
          // The list overload of save clears every stored circle before writing this page, so
          // afterwards the table holds only the circles of this response.
          CircleManagerImpl.this.mCirclePersistence.save(appWrapperResponse.getEntitity());
        }
      });

    return cacheObs.concatWith(networkObs);
  }

  @Override public Observable<ListWrapperResponse<Circle>> getAll() {
    Observable<ListWrapperResponse<Circle>> cacheObs = Observable.create(new Observable.OnSubscribe<ListWrapperResponse<Circle>>() {
      @Override
      public void call(final Subscriber<? super ListWrapperResponse<Circle>> subscriber) {
        subscriber.onNext(new ListWrapperResponse<>(CircleManagerImpl.this.mCirclePersistence.getAll(), true));
        subscriber.onCompleted();
      }

    });

    Observable<ListWrapperResponse<Circle>> networkObs = mCircleService.getAll()
      .map(new Func1<QueryResponse<Circle>, ListWrapperResponse<Circle>>() {
        @Override
        public ListWrapperResponse<Circle> call(QueryResponse<Circle> queryResponse) {
          return new ListWrapperResponse<>(queryResponse.getContent(), false, queryResponse.getPage().getNumber(), queryResponse.getPage().getTotalPages());
        }
      })
      .doOnNext(new Action1<ListWrapperResponse<Circle>>() {
        @Override
        public void call(final ListWrapperResponse<Circle> appWrapperResponse) {
          CircleManagerImpl.this.mCirclePersistence.save(appWrapperResponse.getEntitity());
        }
      });

    return cacheObs.concatWith(networkObs);
  }

  @Override
  public Observable<Long> create(final Circle circle) {
    // Validation runs at call time, before any Observable exists, not on subscription.
    ArgumentsChecker.start().checkNonNull("Circle", circle)
      .checkNonNull("FriendlyName", circle.getFriendlyName())
      .check();
    // Only the name, the email and push flags and the registration date are sent; members and
    // pending mail are not part of creation.
    final CircleCreateRequest circleCreateRequest = new CircleCreateRequest(circle.getFriendlyName(),circle.isEmailActive(),circle.isPushActive(),circle.getRegistrationDate());

    Observable.OnSubscribe<Long> onSubscribe = new Observable.OnSubscribe<Long>() {
      @Override public void call(final Subscriber<? super Long> subscriber) {
        try {
          // CreateCallback receives the subscriber and is left to emit the new id and complete; an
          // exception thrown while starting the call goes to onError.
          CircleManagerImpl.this.mCircleService.create(circleCreateRequest, new CreateCallback(subscriber));
        } catch(Exception e) {
          subscriber.onError(e);
        }
      }
    };

    return Observable.create(onSubscribe);
  }

  @Override
  public Observable<Boolean> update(final Circle circle) {
    // Only the circle itself is checked, so a null friendly name is passed through to the request.
    ArgumentsChecker.start().checkNonNull("Circle", circle)
      .check();

    final CircleUpdateRequest circleUpdateRequest = new CircleUpdateRequest(circle.getFriendlyName(),circle.isEmailActive(),circle.isPushActive(),circle.getMembers(),circle.getPendingMail());

    // The service yields Void, so the map turns each emission into true; failures arrive through
    // onError, never as false.
    return mCircleService.update(circle.getCircleId(), circleUpdateRequest)
      .map(new Func1<Void, Boolean>() {
        @Override
        public Boolean call(Void aVoid) {
          return true;
        }
      });
  }

  @Override
  public Observable<Boolean> inviteToCircle(long circleId, String invitationMail)
  {
    CircleInvitationRequest circleInvitationRequest = new CircleInvitationRequest(invitationMail);
    return mCircleService.invite(circleId,circleInvitationRequest)
      .map(new Func1<Void, Boolean>() {
        @Override
        public Boolean call(Void aVoid) {
          return true;
        }
      });
  }

  @Override
  public Observable<Boolean> join(long circleId)
  {
    // Joining always sends an acceptance flag of true.
    CircleInvAcceptRequest circleInvAcceptRequest = new CircleInvAcceptRequest(true);
    return mCircleService.join(circleId, circleInvAcceptRequest)
      .map(new Func1<Void, Boolean>() {
        @Override
        public Boolean call(Void aVoid) {
          return true;
        }
      });
  }

  @Override public Observable<Boolean> delete(final long circleId) {
    // Only the remote call runs; CirclePersistence is not updated here.
    return mCircleService.deleteUser(circleId)
      .map(new Func1<Void, Boolean>() {
        @Override
        public Boolean call(Void aVoid) {
          return true;
        }
      });
  }
}
