package ralnelin.de.bririvel.wrapper.entities;

/**
 * A plain value object, not an Entity. Stored as JSON text in the Location table and sent as
 * locDefinition.
 */
public class LocationDefinition {

    LocDefType type;

    public LocDefType getType() {
        return type;
    }

    public void setType(LocDefType type) {
        this.type = type;
    }
}
