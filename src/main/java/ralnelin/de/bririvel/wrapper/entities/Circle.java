/*
 * Holds one circle's record on top of the shared Entity fields: its id, a tag id, names, owner,
 * email and push flags, and four string lists for members and pending entries. The COL_ constants
 * repeat the list field names so other code can refer to those columns by constant. Equality and
 * hashing start from Entity and then cover every field declared here, reading the fields directly
 * rather than through getters.
 */
package ralnelin.de.bririvel.wrapper.entities;

import java.util.List;

public class Circle extends Entity {

    long circleid;
    /**
     * This is a boxed Long, unlike the primitive circleid, so it can hold null, and equals and
     * hashCode handle null as a distinct value.
     */
    Long gtagid;
    String friendlyName;
    String circleowner;
    String circleownerFriendlyName;
    boolean emailActive;
    boolean pushActive;
    /**
     * The lists are stored and returned by reference, without copying. A caller that mutates one
     * after setting it changes this object's equality and hash code.
     */
    List<String> members;
    List<String> membersFriendlyName;
    List<String> pending;
    List<String> pendingMail;

    public long getCircleId() {
        return circleid;
    }

    public void setCircleId(long circleId) {
        this.circleid = circleId;
    }

    public Long getgTagId() {
        return gtagid;
    }

    public void setgTagId(Long gTagId) {
        this.gtagid = gTagId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getCircleOwner() {
        return circleowner;
    }

    public void setCricleOwner(String cricleOwner) {
        this.circleowner = cricleOwner;
    }

    public String getCircleOwnerFriendlyName() {
        return circleownerFriendlyName;
    }

    public void setCircleOwnerFriendlyName(String circleOwnerFriendlyName) {
        this.circleownerFriendlyName = circleOwnerFriendlyName;
    }

    public boolean isEmailActive() {
        return emailActive;
    }

    public void setIsEmailActive(boolean isEmailActive) {
        this.emailActive = isEmailActive;
    }

    public boolean isPushActive() {
        return pushActive;
    }

    public void setIsPushActive(boolean isPushActive) {
        this.pushActive = isPushActive;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public List<String> getMembersFriendlyName() {
        return membersFriendlyName;
    }

    public void setMembersFriendlyName(List<String> membersFriendlyName) {
        this.membersFriendlyName = membersFriendlyName;
    }

    public List<String> getPending() {
        return pending;
    }

    public void setPending(List<String> pending) {
        this.pending = pending;
    }

    public List<String> getPendingMail() {
        return pendingMail;
    }

    public void setPendingMail(List<String> pendingMail) {
        this.pendingMail = pendingMail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Entity.equals has already compared the database id and the common dates, so only the
        // circle-specific fields remain.
        if (!super.equals(o))
            return false;

        Circle circle = (Circle) o;

        if (circleid != circle.circleid)
            return false;
        if (emailActive != circle.emailActive)
            return false;
        if (pushActive != circle.pushActive)
            return false;
        if (gtagid != null ? !gtagid.equals(circle.gtagid) : circle.gtagid != null)
            return false;
        if (friendlyName != null ? !friendlyName.equals(circle.friendlyName)
                : circle.friendlyName != null)
            return false;
        if (circleowner != null ? !circleowner.equals(circle.circleowner)
                : circle.circleowner != null)
            return false;
        if (circleownerFriendlyName != null
                ? !circleownerFriendlyName.equals(circle.circleownerFriendlyName)
                : circle.circleownerFriendlyName != null)
            return false;
        // List.equals is order-sensitive, so the same members in a different order make two
        // circles unequal.
        if (members != null ? !members.equals(circle.members) : circle.members != null)
            return false;
        if (membersFriendlyName != null ? !membersFriendlyName.equals(circle.membersFriendlyName)
                : circle.membersFriendlyName != null)
            return false;
        if (pending != null ? !pending.equals(circle.pending) : circle.pending != null)
            return false;
        return !(pendingMail != null ? !pendingMail.equals(circle.pendingMail)
                : circle.pendingMail != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // XORing the high and low 32 bits folds the long id into the hash. A circleid of 7
        // contributes 7, because its high half is zero.
        result = 31 * result + (int) (circleid ^ (circleid >>> 32));
        // A null gtagid contributes 0, so the hash stays defined without calling hashCode on null.
        result = 31 * result + (gtagid != null ? gtagid.hashCode() : 0);
        result = 31 * result + (friendlyName != null ? friendlyName.hashCode() : 0);
        result = 31 * result + (circleowner != null ? circleowner.hashCode() : 0);
        result = 31 * result + (circleownerFriendlyName != null
                ? circleownerFriendlyName.hashCode() : 0);
        // Booleans contribute 1 or 0, so toggling emailActive alone changes the hash.
        result = 31 * result + (emailActive ? 1 : 0);
        result = 31 * result + (pushActive ? 1 : 0);
        result = 31 * result + (members != null ? members.hashCode() : 0);
        result = 31 * result + (membersFriendlyName != null ? membersFriendlyName.hashCode() : 0);
        result = 31 * result + (pending != null ? pending.hashCode() : 0);
        result = 31 * result + (pendingMail != null ? pendingMail.hashCode() : 0);
        return result;
    }

    /**
     * These match the field names of the four lists, for use wherever those columns are named by
     * string.
     */
    public static final String COL_PENDING = "pending";
    public static final String COL_PENDING_MAIL = "pendingMail";
    public static final String COL_MEMBERS = "members";
    public static final String COL_MEMBERS_FRIENDLY_NAME = "membersFriendlyName";

}
