/*
 * Carries the app type as the request body of the DELETE /sessions call that
 * UserService.invalidateSessions makes.
 */
package ralnelin.de.bririvel.wrapper.modules.user.domain;

import android.support.annotation.NonNull;

import ralnelin.de.bririvel.wrapper.entities.AppType;

public class InvalidateSessionRequest {

    AppType apptype;

    public InvalidateSessionRequest(@NonNull AppType appType) {
        apptype = appType;
    }
}
