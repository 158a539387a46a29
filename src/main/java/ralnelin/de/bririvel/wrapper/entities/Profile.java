package ralnelin.de.bririvel.wrapper.entities;

/**
 * The user's profile, keyed by Entity's oid.
 */
public class Profile extends Entity {

    boolean emailActive;

    public boolean isEmailActive() {
        return emailActive;
    }

    public void setIsEmailActive(boolean emailActive) {
        this.emailActive = emailActive;
    }
}
