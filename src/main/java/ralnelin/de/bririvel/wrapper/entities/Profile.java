package ralnelin.de.bririvel.wrapper.entities;

/**
 * The user's profile, keyed by Entity's oid.
 */
public class Profile extends Entity {

    boolean emailActive;

    public boolean isEmailActive() {
        return emailActive;
    }
}
