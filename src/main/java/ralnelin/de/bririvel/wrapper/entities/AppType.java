/*
 * Lists the app kinds. Each @SerializedName equals the constant's text, so Gson reads and writes
 * the same strings that getText returns.
 */
package ralnelin.de.bririvel.wrapper.entities;

import com.google.gson.annotations.SerializedName;

public enum AppType {
    @SerializedName("gme")
    GME("gme"),
    @SerializedName("gtag")
    GTAG("gtag"),
    @SerializedName("")
    NONE("");

    private final String text;

    AppType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

}
