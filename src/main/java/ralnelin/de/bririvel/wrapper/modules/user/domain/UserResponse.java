/*
 * Wraps the user returned by UserService.getUser, and both equality and hashing depend only on
 * that user.
 */
package ralnelin.de.bririvel.wrapper.modules.user.domain;

import ralnelin.de.bririvel.wrapper.commons.Response;
import ralnelin.de.bririvel.wrapper.entities.User;

public class UserResponse extends Response {

    User user;

    public User getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserResponse that = (UserResponse) o;

        // Two responses are equal when both users are null or user.equals matches; any state
        // inherited from Response is ignored.
        return !(getUser() != null ? !getUser().equals(that.getUser()) : that.getUser() != null);

    }

    @Override
    public int hashCode() {
        return getUser() != null ? getUser().hashCode() : 0;
    }
}
