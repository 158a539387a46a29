/*
 * Holds the values sent when a new app instance is registered: app type, app version, Google push
 * registration id, push flag, language and a registration date. The constructor only copies its
 * arguments, and by its annotations only the date may be null.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ralnelin.de.bririvel.wrapper.entities.AppType;

public class AppInstanceCreateRequest {
    AppType appType;
    String appVersion;
    String googlePushRegistrationID;
    boolean pushActive;
    String language;
    /**
     * The one optional field; the constructor stores whatever it is given, null included.
     */
    Date registration;

    public AppInstanceCreateRequest(@NonNull AppType appType,
                                    @NonNull String appVersion,
                                    @NonNull String googlePushRegistrationID,
                                    boolean pushActive,
                                    @NonNull String language,
                                    @Nullable Date registration)
    {
        this.appType = appType;
        this.appVersion = appVersion;
        this.googlePushRegistrationID = googlePushRegistrationID;
        this.pushActive = pushActive;
        this.language = language;
        this.registration = registration;
    }
}
