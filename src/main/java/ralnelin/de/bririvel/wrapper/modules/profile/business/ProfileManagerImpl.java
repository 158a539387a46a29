/*
 * Serves the profile for the user oid held in TokenStore, first from the local database and then
 * from the network, and writes each network result back to the database. Update sends only the
 * email-active flag to the service. Its three fields are set by injection after construction, so
 * they are still null inside the constructor.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.ArgumentsChecker;
import ralnelin.de.bririvel.wrapper.commons.TokenStore;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.Profile;
import ralnelin.de.bririvel.wrapper.modules.profile.domain.ProfileUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.profile.endpoints.ProfileService;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@ApplicationScope
public class ProfileManagerImpl implements ProfileManager {
    @Inject
    ProfilePersistence mProfilePersistence;
    @Inject
    ProfileService mProfileService;
    @Inject
    TokenStore mTokenStore;

    @Inject
    public ProfileManagerImpl() {
    }

    /**
     * concatWith subscribes to the network part only after the cache part completes. A subscriber
     * therefore gets the cached profile first when one exists, then the network one, and a network
     * error after a cached item still ends the stream with onError.
     */
    @Override
    public Observable<WrapperResponse<Profile>> get() {
        //prepare cache observable
        Observable<WrapperResponse<Profile>> cacheObs = Observable.create(new Observable.OnSubscribe<WrapperResponse<Profile>>() {
            @Override
            public void call(Subscriber<? super WrapperResponse<Profile>> subscriber) {
                Profile profile = mProfilePersistence.get(mTokenStore.getUserOid());

                // If no single row matches, nothing is emitted and the stream moves straight on to
                // the network part.
                if (profile != null) {
                    //return profile to subscriber
                    subscriber.onNext(new WrapperResponse<>(profile, true));
                }
                subscriber.onCompleted();
            }
        });

        //network observable
        Observable<WrapperResponse<Profile>> networkObs = mProfileService.getProfile()
                .map(new Func1<Profile, WrapperResponse<Profile>>() {
                    @Override
                    public WrapperResponse<Profile> call(Profile profileResponse) {
                        // The second argument is false here and true in the cache branch, so
                        // subscribers can tell the two items apart.
                        return new WrapperResponse<>(profileResponse, false);
                    }
                }).doOnNext(new Action1<WrapperResponse<Profile>>() {
                    // Saves each network profile before it reaches the subscriber; an exception
                    // thrown while saving ends the stream with onError.
                    @Override
                    public void call(WrapperResponse<Profile> response) {
                        //save to cache
                        mProfilePersistence.save(response.getEntitity());
                    }
                });

        //first try to return cache response, then the network response.
        return cacheObs.concatWith(networkObs);
    }

    @Override
    public Observable<Boolean> update(Profile profile) {
        // Checks that profile is non-null before profile.isEmailActive() is read on the next line.
        ArgumentsChecker.start().checkNonNull("Profile", profile).check();
        // Only the email-active flag goes into the request; no other Profile field is sent.
        ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest(profile.isEmailActive());
        return mProfileService.updateProfile(profileUpdateRequest)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // Each Void emission becomes true. A failed request arrives as onError
                        // rather than as false, so this stream never emits false.
                        return true;
                    }
                });
    }
}
