/*
 * Holds the nickname, language and registration date that UserService.updateUser sends as its
 * body; the constructor accepts null for every field.
 */
package ralnelin.de.bririvel.wrapper.modules.user.domain;

import android.support.annotation.Nullable;

import java.util.Date;

public class UserUpdate {

    String nickname;
    String language;
    Date registration;

    public UserUpdate(@Nullable String nickname, @Nullable String language, @Nullable Date registration) {
        this.nickname = nickname;
        this.language = language;
        this.registration = registration;
    }
}
