/*
 * Models one Bluetooth tag. It extends the wrapper's GTag with local state: signal strength, range
 * settings, tone, volume, battery, grouping, selection and sync status. Instances come from a
 * scanned device, from an Android Parcel, or from an existing GTag whose fields are copied by
 * reflection, and every constructor runs setObjectState to stamp the definition's type and
 * variant. The enter and leave flags are derived from the range settings, and their own setters
 * are blocked. Identity is the Bluetooth address, and the map clustering library places the tag at
 * its last connection-lost location.
 */
package com.bririvel.gigatag.dao;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bririvel.gigatag.utils.NotificationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;
import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.TriggerLocation;

public class BleTag extends GTag implements Parcelable, ClusterItem {

    public static final int OK = 200;
    public static final int CONFLICT = 409;
    public static final String PARCELABLE_GROUP_NAME = "tag_group_name";
    public static final String PARCELABLE_TAG = "tag";

    /**
     * Required by Parcelable. It rebuilds each tag through the Parcel constructor, so that
     * constructor and writeToParcel together define the parcel layout.
     */
    public static final Parcelable.Creator<BleTag> CREATOR = new Parcelable.Creator<BleTag>() {
        public BleTag createFromParcel(Parcel in) {
            return new BleTag(in);
        }

        public BleTag[] newArray(int size) {
            return new BleTag[size];
        }
    };

    private int rssi;
    private String groupName;
    private boolean isSelected;
    private boolean isSectionHeader;
    private long localDisconnectTimestamp;
    private int rangeSettings;
    /**
     * Volume and battery start at -1, not 0, until a setter stores a value. Volume is restored
     * from a parcel; battery is not.
     */
    private int volumeLevel = -1;
    private int batteryStrength = -1;
    private String selectedTone;
    /**
     * New tags start as ADD_UNSYNCED. The parcel reader keeps this default when the stored name is
     * not a STATE constant.
     */
    private STATE syncStatus = STATE.ADD_UNSYNCED;
    private int maxRssi;
    private int actualMaxRssi;
    private boolean isInvitationForTagPending;
    /**
     * The setter stores this as 1 or 0, and the getter tests for exactly 1.
     */
    private int disconnectedInHomeZone;

    public BleTag() {
        setObjectState();
    }

    /**
     * Compares the wrapper's last state change with the local disconnect time, and a tie counts
     * for the wrapper. With no state-change date the getter yields epoch 0, so a local timestamp
     * of 0 still returns true (0 >= 0), while any positive timestamp returns false.
     */
    public boolean isWrapperDataMoreRecent() {
        return getMostRecentStateChange().getTime() >= getLocalDisconnectTimestamp();
    }

    /**
     * The address goes into the definition returned by the lazy getter, which creates one if the
     * superclass has none.
     */
    public BleTag(BluetoothDevice device, int rssi) {
        this.setFriendlyName(device.getName());
        this.rssi = rssi;
        this.getgTagDefinition().setBdAddr(device.getAddress());
        setObjectState();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. Fields that are not written, such as group name, selection, battery
     * and the local disconnect time, come back with their defaults.
     */
    public BleTag(Parcel p) {
        this.setFriendlyName(p.readString());
        // A fresh definition that holds only the address; setObjectState at the end adds the type
        // and variant.
        GTagDefinition gTagDefinition = new GTagDefinition();
        gTagDefinition.setBdAddr(p.readString());
        this.setgTagDefinition(gTagDefinition);
        this.rssi = p.readInt();
        // Goes through the setter, so the enter and leave flags are recomputed from the restored
        // bits.
        this.setRangeSettings(p.readInt());
        this.selectedTone = p.readString();
        this.volumeLevel = p.readInt();
        this.setgTagId(p.readLong());
        List<Long> circleList = new ArrayList<Long>();
        // Uses BleTag's class loader for the list elements, which are the Long values written by
        // writeList.
        p.readList(circleList, BleTag.class.getClassLoader());
        this.setCircles(circleList);
        try {
            // writeToParcel never writes null here, so valueOf only sees names. A name this enum
            // does not know throws, the exception is caught, and the status stays ADD_UNSYNCED.
            this.syncStatus = BleTag.STATE.valueOf(p.readString());
        } catch (IllegalArgumentException ex) {
            Log.getStackTraceString(ex);
        }
        this.setOid(p.readString());
        this.setMostRecentConnectionWithFriendlyName(p.readString());
        // The lost flag travels as 1 or 0.
        this.setIsLost(p.readInt() != 0);
        setObjectState();
    }

    /**
     * Does not call setObjectState itself; updateObjectState calls it after the copy.
     */
    public BleTag(GTag gTag) {
        this.updateObjectState(gTag);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getFriendlyName());
        dest.writeString(this.getgTagDefinition().getBdAddr());
        dest.writeInt(rssi);
        dest.writeInt(rangeSettings);
        dest.writeString(selectedTone);
        dest.writeInt(volumeLevel);
        dest.writeLong(getGTagId());
        dest.writeList(getCircles());
        // A null status is written as ADD_UNSYNCED, so the reader's valueOf always receives a
        // name.
        dest.writeString(syncStatus == null ? STATE.ADD_UNSYNCED.name() : syncStatus.name());
        dest.writeString(this.getOid());
        dest.writeString(this.getMostRecentConnectionWithFriendlyName());
        dest.writeInt(this.isLost() ? 1 : 0);
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Wraps the millisecond value in a Date and stores it as the most recent state change, the
     * value that isWrapperDataMoreRecent compares.
     */
    public void setLastUpdateTimeInMilliSeconds(long currentTimeMillis) {
        Date date = new Date();
        date.setTime(currentTimeMillis);
        this.setMostRecentStateChange(date);
    }

    public long getLocalDisconnectTimestamp() {
        return localDisconnectTimestamp;
    }

    public void setLocalDisconnectTimestamp(long localDisconnectTimestamp) {
        this.localDisconnectTimestamp = localDisconnectTimestamp;
    }

    public int getRangeSettings() {
        return rangeSettings;
    }

    /**
     * The range bits are the only route to the enter and leave flags. This method calls the
     * superclass setters directly because this class's overrides throw.
     */
    public void setRangeSettings(int rangeSettings) {
        this.rangeSettings = rangeSettings;
        super.setIsEnterActive(NotificationUtils.isInRangeEnabled(this.rangeSettings));
        super.setIsLeaveActive(NotificationUtils.isOutOfRangeEnabled(this.rangeSettings));
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSelectedTone() {
        return selectedTone;
    }

    public void setSelectedTone(String selectedTone) {
        this.selectedTone = selectedTone;
    }

    public int getBatteryStrength() {
        return batteryStrength;
    }

    public void setBatteryStrength(int batteryStrength) {
        this.batteryStrength = batteryStrength;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    public void setMaxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
    }

    public int getActualMaxRssi() {
        return actualMaxRssi;
    }

    public void setActualMaxRssi(int actualMaxRssi) {
        this.actualMaxRssi = actualMaxRssi;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public boolean hasDisconnectedInHomeZone() {
        return disconnectedInHomeZone == 1;
    }

    public void setDisconnectedInHomeZone(boolean disconnectedInHomeZone) {
        this.disconnectedInHomeZone = (disconnectedInHomeZone) ? 1 : 0;
    }

    /**
     * Never returns null. A missing definition is created and stored in the superclass, so later
     * calls see the same object.
     */
    public GTagDefinition getgTagDefinition() {
        GTagDefinition temp = super.getgTagDefinition();
        if (temp == null) {
            temp = new GTagDefinition();
            this.setgTagDefinition(temp);
        }
        return temp;
    }

    /**
     * Uses the same lazy creation for the lost-at location, which keeps getPosition from
     * dereferencing null.
     */
    public TriggerLocation getMostRecentConnectionLostAt() {
        TriggerLocation tempLocation = super.getMostRecentConnectionLostAt();
        if (tempLocation == null) {
            tempLocation = new TriggerLocation();
            this.setMostRecentConnectionLostAt(tempLocation);
        }
        return tempLocation;
    }

    /**
     * Returns epoch 0 for a missing date without storing it, so the superclass value stays null.
     */
    public Date getMostRecentStateChange() {
        Date date = super.getMostRecentStateChange();
        if (date == null) {
            date = new Date(0L);
        }
        return date;
    }

    /**
     * Marks the definition as type GTAG with variant GTag. Every constructor calls this, and so
     * does each reflective copy.
     */
    private void setObjectState() {
        this.getgTagDefinition().setType(LocDefType.GTAG);
        this.getgTagDefinition().setVariant("GTag");
    }

    /**
     * Copies field values from gTag by name through reflection. This bypasses setters, so the
     * enter and leave flags are copied without reaching their throwing overrides. The two loops
     * pair levels: first gTag's own class against BleTag's superclass, then gTag's parent against
     * that superclass's parent, so the names line up fully when gTag is a plain GTag. A name
     * missing at the target level is logged and skipped. Values are assigned by reference, so
     * objects such as the definition end up shared with gTag.
     */
    public void updateObjectState(GTag gTag) {
        Field[] fields = gTag.getClass().getDeclaredFields();
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                Field childField = this.getClass().getSuperclass().getDeclaredField(f.getName());
                childField.setAccessible(true);
                childField.set(this, f.get(gTag));
            } catch (IllegalAccessException iae) {
                Log.e("", "Not allowed to access fields", iae);
            } catch (NoSuchFieldException ex) {
                Log.e("", "Field not found", ex);
            }
        }
        Field[] superClassFields = gTag.getClass().getSuperclass().getDeclaredFields();
        for (Field f : superClassFields) {
            try {
                f.setAccessible(true);
                Field childField = this.getClass().
                        getSuperclass().getSuperclass().getDeclaredField(f.getName());
                childField.setAccessible(true);
                childField.set(this, f.get(gTag));
            } catch (IllegalAccessException iae) {
                Log.e("", "Not allowed to access fields", iae);
            } catch (NoSuchFieldException ex) {
                Log.e("", "Field not found", ex);
            }
        }
        // Reapplies the type and variant after the copy. When the definition is shared, this also
        // changes the object that gTag holds.
        setObjectState();
        // The copy above set the enter and leave flags; they follow the local range bits again.
        setRangeSettings(rangeSettings);
    }

    /**
     * Blocked: these flags follow the range settings only and change through setRangeSettings.
     */
    @Override
    public void setIsEnterActive(boolean isEnterActive) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Blocked for the same reason as setIsEnterActive.
     */
    @Override
    public void setIsLeaveActive(boolean isLeaveActive) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public STATE getSynStatus() {
        return syncStatus;
    }

    /**
     * Choosing PENDING_INVITATION also sets the pending-invitation flag. Other states leave the
     * flag as it is, so only setIsInvitationForTagPending(false) clears it.
     */
    public void setSyncStatus(STATE status) {
        this.syncStatus = status;
        if (this.syncStatus == STATE.PENDING_INVITATION) {
            this.setIsInvitationForTagPending(true);
        }
    }

    public boolean isInvitationForTagPending() {
        return isInvitationForTagPending;
    }

    public void setIsInvitationForTagPending(boolean isInvitationForTagPending) {
        this.isInvitationForTagPending = isInvitationForTagPending;
    }

    public boolean isSectionHeader() {
        return isSectionHeader;
    }

    public void setIsSectionHeader(boolean isSectionHeader) {
        this.isSectionHeader = isSectionHeader;
    }

    /**
     * Any GTag with the same Bluetooth address counts as equal, whatever its other state, and
     * hashCode uses the same address so hashed collections stay consistent. Both methods call into
     * the address, so it must be set first.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GTag && getgTagDefinition().getBdAddr().equals(((GTag) obj).getgTagDefinition().getBdAddr());
    }

    @Override
    public int hashCode() {
        return getgTagDefinition().getBdAddr().hashCode();
    }

    /**
     * The cluster position is the last connection-lost location, read through the lazy getter so a
     * missing location yields a fresh TriggerLocation rather than null.
     */
    @Override
    public LatLng getPosition() {
        LatLng latLng = new LatLng(getMostRecentConnectionLostAt().getLatitude(),
                getMostRecentConnectionLostAt().getLongitude());
        return latLng;
    }

    /**
     * Parcels carry the constant's name, and a name that is not in this enum is read back as
     * ADD_UNSYNCED.
     */
    public enum STATE {
        SYNCED,
        ADD_UNSYNCED,
        EDIT_UNSYNCED,
        UNREGISRETED,
        PENDING_INVITATION;
    }
}
