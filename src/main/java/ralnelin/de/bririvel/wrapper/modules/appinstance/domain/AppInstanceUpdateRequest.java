/*
 * Carries a partial update of an app instance in which every field may be null, which is why the
 * push flag is a boxed Boolean rather than a primitive.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.domain;

import android.support.annotation.Nullable;

public class AppInstanceUpdateRequest {
    String appVersion;
    String googlePushRegistrationID;
    String applePushRegistrationID;
    Boolean pushActive;

    String language;

    public AppInstanceUpdateRequest(@Nullable String appVersion,
                                    @Nullable String googlePushRegistrationID,
                                    @Nullable Boolean pushActive,
                                    @Nullable String language)
    {
        this.appVersion = appVersion;
        this.googlePushRegistrationID = googlePushRegistrationID;
        // Supplying a Google push id also sets the Apple push id to an empty string; when the
        // Google id is null, the Apple id stays null.
        if(this.googlePushRegistrationID != null) applePushRegistrationID = "";
        this.pushActive = pushActive;
        this.language = language;
    }
}
