package ralnelin.de.bririvel.wrapper.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a location definition. Cupboard stores the constant name; JSON carries the text.
 */
public enum LocDefType {
    @SerializedName("gtag")
    GTAG("gtag");

    private final String text;

    LocDefType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

}
