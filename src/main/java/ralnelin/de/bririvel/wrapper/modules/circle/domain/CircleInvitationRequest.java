/*
 * Body sent by CircleService.invite, holding the one mail address given to the constructor.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.domain;

import android.support.annotation.NonNull;

public class CircleInvitationRequest {

    public CircleInvitationRequest(@NonNull String invitationMail) {
        this.invitationMail = invitationMail;
    }

    String invitationMail;

}
