package ralnelin.de.bririvel.wrapper.entities.events;

import ralnelin.de.bririvel.wrapper.entities.LocDefType;

/**
 * A plain value object: where an event happened, by tag (gtagid) or by location (locid). The field
 * names are the JSON keys and, prefixed with "location$", the Event table's columns.
 */
public class LocationGtagVal {

    LocDefType type;
    Long gtagid;
    Long locid;
    double latitude;
    double longitude;
    double accuracy;
    String bdAddr;
    boolean fine;
    double tagBatteryData;
    String friendlyName;

    public void setType(LocDefType type) {
        this.type = type;
    }

    public void setgTagId(long gTagId) {
        this.gtagid = gTagId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setBdAddress(String bdAddress) {
        this.bdAddr = bdAddress;
    }

    public void setIsFine(boolean isFine) {
        this.fine = isFine;
    }

    /**
     * Takes the tag's battery value; "Date" is the callers' spelling.
     */
    public void setTagBatteryDate(double tagBatteryData) {
        this.tagBatteryData = tagBatteryData;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
