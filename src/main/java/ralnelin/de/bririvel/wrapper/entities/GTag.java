/*
 * Holds one tag's record on top of the shared Entity fields: its id, name, a nested
 * GTagDefinition, a loss date and lost flag, enter and leave flags, a circles list of Long ids,
 * and the most recent connection and state details. Equality chains to Entity, compares the
 * primitives before the objects, and delegates the nested definition and location to their own
 * equals. The COL_ constants repeat three field names for column references.
 */
package ralnelin.de.bririvel.wrapper.entities;

import java.util.Date;
import java.util.List;

public class GTag extends Entity {

    /**
     * This is primitive, so an unset tag id reads as 0, unlike Circle's boxed gtagid, which can be
     * null.
     */
    long gtagid;
    String friendlyName;
    /**
     * Compared and hashed through GTagDefinition's own equals and hashCode, which look only at
     * type, bdAddr and variant.
     */
    GTagDefinition gtagDefinition;
    /**
     * No code ties loss to lost, so setting one leaves the other unchanged.
     */
    Date loss;
    boolean lost;
    boolean enterActive;
    boolean leaveActive;
    /**
     * Stored by reference as passed to setCircles. Equality uses List.equals, so the order of the
     * ids matters.
     */
    List<Long> circles;
    String mostRecentConnectionWithFriendlyName;
    /**
     * Compared with TriggerLocation.equals and hashed with its hashCode, so those two must agree
     * for GTag hashing to stay consistent.
     */
    TriggerLocation mostRecentConnectionLostAt;
    String mostRecentState;
    Date mostRecentStateChange;

    public long getGTagId() {
        return gtagid;
    }

    public void setgTagId(long gTagId) {
        this.gtagid = gTagId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public GTagDefinition getgTagDefinition() {
        return gtagDefinition;
    }

    public void setgTagDefinition(GTagDefinition gTagDefinition) {
        this.gtagDefinition = gTagDefinition;
    }

    public Date getLossDate() {
        return loss;
    }

    public void setLossDate(Date lossDate) {
        this.loss = lossDate;
    }

    public boolean isLost() {
        return lost;
    }

    public void setIsLost(boolean isLost) {
        this.lost = isLost;
    }

    public boolean isEnterActive() {
        return enterActive;
    }

    public void setIsEnterActive(boolean isEnterActive) {
        this.enterActive = isEnterActive;
    }

    public boolean isLeaveActive() {
        return leaveActive;
    }

    public void setIsLeaveActive(boolean isLeaveActive) {
        this.leaveActive = isLeaveActive;
    }

    public List<Long> getCircles() {
        return circles;
    }

    public void setCircles(List<Long> circles) {
        this.circles = circles;
    }

    public String getMostRecentConnectionWithFriendlyName() {
        return mostRecentConnectionWithFriendlyName;
    }

    public void setMostRecentConnectionWithFriendlyName(String mostRecentConnectionWithFriendlyName) {
        this.mostRecentConnectionWithFriendlyName = mostRecentConnectionWithFriendlyName;
    }

    public TriggerLocation getMostRecentConnectionLostAt() {
        return mostRecentConnectionLostAt;
    }

    public void setMostRecentConnectionLostAt(TriggerLocation mostRecentConnectionLostAt) {
        this.mostRecentConnectionLostAt = mostRecentConnectionLostAt;
    }

    public String getMostRecentState() {
        return mostRecentState;
    }

    public void setMostRecentState(String mostRecentState) {
        this.mostRecentState = mostRecentState;
    }

    public Date getMostRecentStateChange() {
        return mostRecentStateChange;
    }

    public void setMostRecentStateChange(Date mostRecentStateChange) {
        this.mostRecentStateChange = mostRecentStateChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        GTag gTag = (GTag) o;

        // The four primitive fields are checked before any object comparison, so a primitive
        // mismatch exits before any object equals is called.
        if (gtagid != gTag.gtagid)
            return false;
        if (isLost() != gTag.isLost())
            return false;
        if (isEnterActive() != gTag.isEnterActive())
            return false;
        if (isLeaveActive() != gTag.isLeaveActive())
            return false;
        if (getFriendlyName() != null ? !getFriendlyName().equals(gTag.getFriendlyName())
                : gTag.getFriendlyName() != null)
            return false;
        if (gtagDefinition != null ? !gtagDefinition.equals(gTag.gtagDefinition)
                : gTag.gtagDefinition != null)
            return false;
        // Date.equals compares millisecond values, so two loss dates at the same instant match
        // even as separate objects.
        if (loss != null ? !loss.equals(gTag.loss) : gTag.loss != null)
            return false;
        if (getCircles() != null ? !getCircles().equals(gTag.getCircles())
                : gTag.getCircles() != null)
            return false;
        if (getMostRecentConnectionWithFriendlyName() != null
                ? !getMostRecentConnectionWithFriendlyName()
                .equals(gTag.getMostRecentConnectionWithFriendlyName())
                : gTag.getMostRecentConnectionWithFriendlyName() != null)
            return false;
        if (getMostRecentConnectionLostAt() != null
                ? !getMostRecentConnectionLostAt()
                .equals(gTag.getMostRecentConnectionLostAt())
                : gTag.getMostRecentConnectionLostAt() != null)
            return false;
        if (getMostRecentState() != null ? !getMostRecentState().equals(gTag.getMostRecentState())
                : gTag.getMostRecentState() != null)
            return false;
        return !(getMostRecentStateChange() != null
                ? !getMostRecentStateChange().equals(gTag.getMostRecentStateChange())
                : gTag.getMostRecentStateChange() != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the long id as Long.hashCode does. A gtagid of 0x200000003 gives 2 ^ 3 = 1.
        result = 31 * result + (int) (gtagid ^ (gtagid >>> 32));
        result = 31 * result + (getFriendlyName() != null ? getFriendlyName().hashCode() : 0);
        result = 31 * result + (gtagDefinition != null ? gtagDefinition.hashCode() : 0);
        result = 31 * result + (loss != null ? loss.hashCode() : 0);
        // Each of the three flags adds 1 or 0 after a multiply by 31. The positions therefore keep
        // lost=true with enterActive=false distinct from the reverse: 31 versus 1 at that step.
        result = 31 * result + (isLost() ? 1 : 0);
        result = 31 * result + (isEnterActive() ? 1 : 0);
        result = 31 * result + (isLeaveActive() ? 1 : 0);
        result = 31 * result + (getCircles() != null ? getCircles().hashCode() : 0);
        result = 31 * result + (getMostRecentConnectionWithFriendlyName() != null
                ? getMostRecentConnectionWithFriendlyName().hashCode() : 0);
        result = 31 * result + (getMostRecentConnectionLostAt() != null
                ? getMostRecentConnectionLostAt().hashCode() : 0);
        result = 31 * result + (getMostRecentState() != null ? getMostRecentState().hashCode() : 0);
        result = 31 * result + (getMostRecentStateChange() != null
                ? getMostRecentStateChange().hashCode() : 0);
        return result;
    }

    /**
     * These match the field names circles, gtagDefinition and mostRecentConnectionLostAt, for use
     * as column names.
     */
    public static final String COL_CIRCLES = "circles";
    public static final String COL_GTAG_DEFINITION = "gtagDefinition";
    public static final String COL_MOST_RECENT_CONNTECTION_LOST = "mostRecentConnectionLostAt";
}
