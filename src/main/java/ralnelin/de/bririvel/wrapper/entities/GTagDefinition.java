/*
 * Holds three values, a LocDefType, a bdAddr string and a variant string, as a plain value object.
 * It does not extend Entity, so it has no ids or dates, and equality and hashing cover just these
 * three fields.
 */
package ralnelin.de.bririvel.wrapper.entities;

public class GTagDefinition {

    LocDefType type;
    String bdAddr;
    String variant;

    public LocDefType getType() {
        return type;
    }

    public void setType(LocDefType type) {
        this.type = type;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public void setBdAddr(String bdAddr) {
        this.bdAddr = bdAddr;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        GTagDefinition that = (GTagDefinition) o;

        // Compared by reference with !=, so two type values match only if they are the same object
        // or both null.
        if (getType() != that.getType())
            return false;
        if (getBdAddr() != null ? !getBdAddr().equals(that.getBdAddr())
                : that.getBdAddr() != null)
            return false;
        return !(getVariant() != null ? !getVariant().equals(that.getVariant())
                : that.getVariant() != null);
    }

    @Override
    public int hashCode() {
        // Starts from the type's hash, or 0 when it is null, then folds in bdAddr and variant with
        // the usual factor 31.
        int result = getType() != null ? getType().hashCode() : 0;
        result = 31 * result + (getBdAddr() != null ? getBdAddr().hashCode() : 0);
        result = 31 * result + (getVariant() != null ? getVariant().hashCode() : 0);
        return result;
    }
}
