/*
 * Mutable holder for one app user's state: current and previous user ids, country, terms
 * acceptance, and home-zone settings made of an address, coordinates, creation time, radius and
 * status flags. It has no logic. Each field has a plain getter and setter, and nothing checks
 * values or keeps fields consistent with one another.
 */
package com.bririvel.gigatag.dao;

public class GtagAppUser {
    private String currentUserId;
    /**
     * Kept beside the current id with no link between them, so setting one never changes the
     * other.
     */
    private String oldUserId;
    private String country;
    /**
     * Starts false, so a new holder counts as not having accepted.
     */
    private boolean isTncAcceptedByUser;
    /**
     * The active flag is independent of the address and coordinates, and setting it does not check
     * that a zone was stored.
     */
    private boolean isHomeZoneActive;
    private String homeZoneAddress;
    /**
     * Coordinates default to 0.0, so these fields alone cannot tell unset values apart from a
     * stored position at 0,0.
     */
    private double homeZoneLatitude;
    private double homeZoneLongitude;
    private long homeZoneCreationTime;
    /**
     * Radius is the only field with a non-zero default, 50. Every other field starts at null,
     * false or 0 until it is set.
     */
    private float homeZoneRadius = 50f;
    private boolean isHomeZoneDeviceInRange;
    private boolean isHomeZoneNotificationActive;

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getOldUserId() {
        return oldUserId;
    }

    public void setOldUserId(String oldUserId) {
        this.oldUserId = oldUserId;
    }
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isTncAcceptedByUser() {
        return isTncAcceptedByUser;
    }

    public void setIsTncAcceptedByUser(boolean isTncAcceptedByUser) {
        this.isTncAcceptedByUser = isTncAcceptedByUser;
    }

    public boolean isHomeZoneActive() {
        return isHomeZoneActive;
    }

    public void setIsHomeZoneActive(boolean isHomeZoneActive) {
        this.isHomeZoneActive = isHomeZoneActive;
    }

    public String getHomeZoneAddress() {
        return homeZoneAddress;
    }

    public void setHomeZoneAddress(String homeZoneAddress) {
        this.homeZoneAddress = homeZoneAddress;
    }

    public double getHomeZoneLatitude() {
        return homeZoneLatitude;
    }

    public void setHomeZoneLatitude(double homeZoneLatitude) {
        this.homeZoneLatitude = homeZoneLatitude;
    }

    public double getHomeZoneLongitude() {
        return homeZoneLongitude;
    }

    public void setHomeZoneLongitude(double homeZoneLongitude) {
        this.homeZoneLongitude = homeZoneLongitude;
    }

    public long getHomeZoneCreationTime() {
        return homeZoneCreationTime;
    }

    public void setHomeZoneCreationTime(long homeZoneCreationTime) {
        this.homeZoneCreationTime = homeZoneCreationTime;
    }

    public boolean isHomeZoneDeviceInRange() {
        return isHomeZoneDeviceInRange;
    }

    public void setIsHomeZoneDeviceInRange(boolean isHomeZoneDeviceInRange) {
        this.isHomeZoneDeviceInRange = isHomeZoneDeviceInRange;
    }

    public boolean isHomeZoneNotificationActive() {
        return isHomeZoneNotificationActive;
    }

    public void setIsHomeZoneNotificationActive(boolean isHomeZoneNotificationActive) {
        this.isHomeZoneNotificationActive = isHomeZoneNotificationActive;
    }

    public float getHomeZoneRadius() {
        return homeZoneRadius;
    }

    public void setHomeZoneRadius(float homeZoneRadius) {
        this.homeZoneRadius = homeZoneRadius;
    }
}
