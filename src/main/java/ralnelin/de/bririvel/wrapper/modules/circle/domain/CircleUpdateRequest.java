/*
 * Body for CircleService.update holding the circle fields to change. Every field is a boxed or
 * reference type and may be null, so an update can leave any of them unset. The lists are stored
 * as passed, without being checked or copied.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.domain;

import android.support.annotation.Nullable;

import java.util.List;

public class CircleUpdateRequest {

    public CircleUpdateRequest(@Nullable String friendlyName, @Nullable Boolean emailActive,
                               @Nullable Boolean pushActive, @Nullable List<String> members,
                               @Nullable List<String> pendingMail) {
        this.friendlyName = friendlyName;
        this.emailActive = emailActive;
        this.pushActive = pushActive;
        this.members = members;
        this.pendingMail = pendingMail;
    }

    String friendlyName;
    Boolean emailActive;
    Boolean pushActive;
    List<String> members;
    List<String> pendingMail;

}
