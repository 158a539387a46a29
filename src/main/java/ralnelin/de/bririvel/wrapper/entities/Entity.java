/*
 * Base record for the persisted types, holding the registration, creation and retirement dates, a
 * retired flag, the oid and a database id. Three fields carry Cupboard @Column annotations that
 * name their columns through the COL_ constants, which other code can reuse. AppInstance, Circle,
 * Device and GTag call super.equals and super.hashCode first, so these fields, database id
 * included, take part in their equality.
 */
package ralnelin.de.bririvel.wrapper.entities;

import java.util.Date;

import nl.qbusict.cupboard.annotation.Column;

/**
 * Abstract class for all entities. In this class all common fields and their getters and setters
 * are stored.
 */
public abstract class Entity {

    @Column(COL_REG_DATE)
    Date registration;
    Date creation;
    Date retirement;
    boolean retired;

    @Column(COL_OID)
    String oid;

    /**
     * volatile makes a write to the id from one thread visible to reads in other threads. The
     * boxed type allows null, which equals and hashCode handle explicitly.
     */
    @Column(COL_ID)
    volatile Long _id;

    public Date getRegistrationDate() {
        return registration;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registration = registrationDate;
    }

    public Date getCreationDate() {
        return creation;
    }

    public void setCreationDate(Date creationDate) {
        this.creation = creationDate;
    }

    public Date getRetirementDate() {
        return retirement;
    }

    public void setRetirementDate(Date retirementDate) {
        this.retirement = retirementDate;
    }

    public boolean isRetired() {
        return retired;
    }

    public void setIsRetired(boolean isRetired) {
        this.retired = isRetired;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public Long getDbId() {
        return _id;
    }

    public void setDbId(Long id) {
        this._id = id;
    }

    @Override
    public String toString() {
        // @formatter:off
        return "Entity{"
                + "registration=" + registration
                + ", creation=" + creation
                + ", retirement=" + retirement
                + ", retired=" + retired
                + ", oid='" + oid + '\''
                + '}';
        // @formatter:on
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Using getClass rather than instanceof means an Entity only equals an instance of exactly
        // the same class. A Device never equals an AppInstance, even with identical common fields.
        if (o == null || getClass() != o.getClass())
            return false;

        Entity entity = (Entity) o;

        if (isRetired() != entity.isRetired())
            return false;
        // Records with identical data but different database ids are unequal, and a null id
        // matches only another null id.
        if (_id != null ? !_id.equals(entity._id) : entity._id != null)
            return false;
        if (registration != null ? !registration.equals(entity.registration)
                : entity.registration != null)
            return false;
        // Date.equals compares millisecond values, so separate Date objects for the same instant
        // match.
        if (creation != null ? !creation.equals(entity.creation) : entity.creation != null)
            return false;
        if (retirement != null ? !retirement.equals(entity.retirement)
                : entity.retirement != null)
            return false;
        return !(getOid() != null ? !getOid().equals(entity.getOid())
                : entity.getOid() != null);
    }

    @Override
    public int hashCode() {
        // The hash starts from the database id, so calling setDbId changes an object's hash code.
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (registration != null ? registration.hashCode() : 0);
        result = 31 * result + (creation != null ? creation.hashCode() : 0);
        result = 31 * result + (retirement != null ? retirement.hashCode() : 0);
        result = 31 * result + (isRetired() ? 1 : 0);
        result = 31 * result + (getOid() != null ? getOid().hashCode() : 0);
        return result;
    }

    public static final String COL_ID = "_id";
    public static final String COL_REG_DATE = "registration";
    public static final String COL_OID = "oid";
}
