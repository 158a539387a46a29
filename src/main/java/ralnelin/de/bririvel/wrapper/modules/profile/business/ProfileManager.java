/*
 * Profile operations: get streams profiles wrapped in WrapperResponse, and update reports success
 * as a Boolean.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.Profile;

import rx.Observable;

public interface ProfileManager {
    Observable<WrapperResponse<Profile>> get();

    Observable<Boolean> update(Profile profile);
}
