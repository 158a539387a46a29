/*
 * Holds one user location: its id, name, definition, three flags and a list of circle ids. The
 * accessor names differ from the field names: getLocationId reads locid and getLocationDefinition
 * reads locDefinition. The id and the three flags have getters only.
 */
package ralnelin.de.bririvel.wrapper.entities;

import java.util.List;

/**
 * A location of the user, keyed by locid. LocationConverter stores locDefinition and circles as
 * JSON text, so both field names are fixed.
 */
public class Location extends Entity {

    long locid;
    String friendlyName;
    LocationDefinition locDefinition;
    boolean active;
    boolean enterActive;
    boolean leaveActive;
    List<Long> circles;

    public long getLocationId() {
        return locid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public LocationDefinition getLocationDefinition() {
        return locDefinition;
    }

    public void setLocationDefinition(LocationDefinition locDefinition) {
        this.locDefinition = locDefinition;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnterActive() {
        return enterActive;
    }

    public boolean isLeaveActive() {
        return leaveActive;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this entity. It is
     * null if never assigned.
     */
    public List<Long> getCircles() {
        return circles;
    }

    public void setCircles(List<Long> circles) {
        this.circles = circles;
    }
}
