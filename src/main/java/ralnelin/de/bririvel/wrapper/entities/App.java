package ralnelin.de.bririvel.wrapper.entities;

/**
 * An app registration of the user, keyed by appid.
 */
public class App extends Entity {

    long appid;
    AppType appType;
    String email;
    boolean emailActive;

    public long getAppId() {
        return appid;
    }

    public AppType getAppType() {
        return appType;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailActive() {
        return emailActive;
    }
}
