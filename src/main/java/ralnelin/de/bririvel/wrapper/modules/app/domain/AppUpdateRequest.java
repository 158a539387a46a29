/*
 * Request body for updating an App: the email, which AppManagerImpl.update checks is non-null, and
 * an optional email-active flag.
 */
package ralnelin.de.bririvel.wrapper.modules.app.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AppUpdateRequest {
    String email;
    Boolean emailActive;

    public AppUpdateRequest(@NonNull String email, @Nullable Boolean emailActive) {
        this.email = email;
        this.emailActive = emailActive;
    }
}
