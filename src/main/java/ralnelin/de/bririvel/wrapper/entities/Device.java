/*
 * Holds one device's record on top of the shared Entity fields: its id, a display name, a
 * manufacturer device name, an OS version and a language. The field mfrDevName is read and written
 * through the ManufacturerDeviceName accessors. equals and hashCode chain to Entity before
 * handling these five fields.
 */
package ralnelin.de.bririvel.wrapper.entities;

public class Device extends Entity {

    long devid;
    String friendlyName;
    String mfrDevName;
    String osVersion;
    String language;

    public long getDevId() {
        return devid;
    }

    public void setDevId(long devId) {
        this.devid = devId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getManufacturerDeviceName() {
        return mfrDevName;
    }

    public void setManufacturerDeviceName(String manufacturerDeviceName) {
        this.mfrDevName = manufacturerDeviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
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
        if (!super.equals(o))
            return false;

        Device device = (Device) o;

        // The id is compared first as a cheap primitive check before the string comparisons.
        if (devid != device.devid)
            return false;
        // Each string uses the null-safe pattern: two nulls match, one null against a value does
        // not, and otherwise String.equals decides.
        if (getFriendlyName() != null ? !getFriendlyName().equals(device.getFriendlyName())
                : device.getFriendlyName() != null)
            return false;
        if (getManufacturerDeviceName() != null
                ? !getManufacturerDeviceName().equals(device.getManufacturerDeviceName())
                : device.getManufacturerDeviceName() != null)
            return false;
        if (getOsVersion() != null ? !getOsVersion().equals(device.getOsVersion())
                : device.getOsVersion() != null)
            return false;
        return !(getLanguage() != null ? !getLanguage().equals(device.getLanguage())
                : device.getLanguage() != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This is the same fold as Long.hashCode. For devid 42 the high half is zero, so 42 is
        // added to 31 times the running result.
        result = 31 * result + (int) (devid ^ (devid >>> 32));
        result = 31 * result + (getFriendlyName() != null ? getFriendlyName().hashCode() : 0);
        result = 31 * result + (getManufacturerDeviceName() != null
                ? getManufacturerDeviceName().hashCode() : 0);
        result = 31 * result + (getOsVersion() != null ? getOsVersion().hashCode() : 0);
        // Fields are folded in the same order they are compared, and every field compared in
        // equals is also hashed, which keeps equal devices at equal hashes.
        result = 31 * result + (getLanguage() != null ? getLanguage().hashCode() : 0);
        return result;
    }
}
