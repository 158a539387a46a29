/*
 * Request body for creating an App. It holds the type, the email, an optional email-active flag
 * and an optional registration date. AppManagerImpl.create fills it from an App after checking
 * that type and email are non-null.
 */
package ralnelin.de.bririvel.wrapper.modules.app.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ralnelin.de.bririvel.wrapper.entities.AppType;

public class AppCreateRequest {
    AppType appType;
    String email;
    Boolean emailActive;
    Date registration;

    public AppCreateRequest(@NonNull AppType appType, @NonNull String email,
            @Nullable Boolean emailActive, @Nullable Date registration) {
        this.appType = appType;
        this.email = email;
        this.emailActive = emailActive;
        this.registration = registration;
    }
}
