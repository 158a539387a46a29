/*
 * Holds one application install's record on top of the shared Entity fields: ids, app type and
 * version, push registration id and flag, and language. Equality and hashing first chain to Entity
 * and then cover every field declared here. Two instances therefore match only if they are the
 * same concrete class with identical data, database id included.
 */
package ralnelin.de.bririvel.wrapper.entities;

public class AppInstance extends Entity {

    long devid;
    long appinstanceid;
    AppType appType;
    String appVersion;
    String googlePushRegistrationID;
    boolean pushActive;
    String language;

    public long getDevId() {
        return devid;
    }

    public void setDevId(long devId) {
        this.devid = devId;
    }

    public long getAppInstanceId() {
        return appinstanceid;
    }

    public void setAppInstanceId(long appInstanceId) {
        this.appinstanceid = appInstanceId;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getGooglePushRegistrationID() {
        return googlePushRegistrationID;
    }

    public void setGooglePushRegistrationID(String googlePushRegistrationID) {
        // Once a registration id is set it can never be cleared. Null to value, value to another
        // value, and null to null all pass, but value to null throws IllegalStateException.
        if (this.googlePushRegistrationID != null && googlePushRegistrationID == null) {
            throw new IllegalStateException("googlePushRegistrationID cannot be changed to null. Please provide non null value.");
        }

        this.googlePushRegistrationID = googlePushRegistrationID;
    }

    public boolean isPushActive() {
        return pushActive;
    }

    public void setIsPushActive(boolean isPushActive) {
        this.pushActive = isPushActive;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Entity.equals checks the common fields and the database id, so two copies of the same
        // data stored under different ids compare unequal.
        if (!super.equals(o))
            return false;

        AppInstance that = (AppInstance) o;

        if (devid != that.devid)
            return false;
        if (appinstanceid != that.appinstanceid)
            return false;
        if (isPushActive() != that.isPushActive())
            return false;
        // AppType constants are singletons, so an identity comparison is enough and also handles
        // null on either side.
        if (getAppType() != that.getAppType())
            return false;
        if (getAppVersion() != null ? !getAppVersion().equals(that.getAppVersion())
                : that.getAppVersion() != null)
            return false;
        if (getGooglePushRegistrationID() != null
                ? !getGooglePushRegistrationID().equals(that.getGooglePushRegistrationID())
                : that.getGooglePushRegistrationID() != null)
            return false;
        return !(getLanguage() != null ? !getLanguage().equals(that.getLanguage())
                : that.getLanguage() != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XORing its high and low halves, as Long.hashCode
        // does. For devid 0x100000005 this gives 1 ^ 5 = 4.
        result = 31 * result + (int) (devid ^ (devid >>> 32));
        result = 31 * result + (int) (appinstanceid ^ (appinstanceid >>> 32));
        // Enum hashCode is identity based, so this hash can differ between JVM runs and is only
        // meaningful inside one process.
        result = 31 * result + (getAppType() != null ? getAppType().hashCode() : 0);
        result = 31 * result + (getAppVersion() != null ? getAppVersion().hashCode() : 0);
        result = 31 * result + (getGooglePushRegistrationID() != null
                ? getGooglePushRegistrationID().hashCode() : 0);
        result = 31 * result + (isPushActive() ? 1 : 0);
        result = 31 * result + (getLanguage() != null ? getLanguage().hashCode() : 0);
        return result;
    }
}
