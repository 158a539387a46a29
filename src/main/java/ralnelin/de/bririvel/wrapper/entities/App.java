/*
 * Holds one app record: its id, its type, an email and whether that email is active. appid has
 * only a getter. The accessor names differ from the field names, for example getAppId reads appid,
 * and the boolean setter is setIsEmailActive.
 */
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

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailActive() {
        return emailActive;
    }

    public void setIsEmailActive(boolean emailActive) {
        this.emailActive = emailActive;
    }
}
