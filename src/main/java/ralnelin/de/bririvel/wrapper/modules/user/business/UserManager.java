package ralnelin.de.bririvel.wrapper.modules.user.business;

import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.User;

import rx.Observable;

/**
 * Interface to interact with {@link ralnelin.de.bririvel.wrapper.entities.User}
 * <p>
 */
public interface UserManager {

    /**
     * Get an user by its hash oid
     *
     * @param link hash oid of the user
     * @return Observable emiting the user, first from the cache and then from the network
     */
    Observable<WrapperResponse<User>> get(String link);

    /**
     * Get the current authenticated user
     *
     * @return Observable emiting the user
     */
    Observable<WrapperResponse<User>> getCurrentUser();

    /**
     * Update user
     *
     * @param user the User that needs to be updated
     * @return Observable emiting true once the user is updated
     */
    Observable<Boolean> update(User user);

    /**
     * Delete a particular user
     *
     * @param userHashOid oid of the user to remove
     * @return Observable emiting true once the user is deleted
     */
    Observable<Boolean> delete(String userHashOid);


    /**
     * Invalidate the other sessions of the user
     *
     * @param appType App type of this app
     * @return Observable completing once the sessions are invalidated
     */
    Observable<Void> invalidateOtherSessions(AppType appType);
}
