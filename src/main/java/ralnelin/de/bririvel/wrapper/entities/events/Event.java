package ralnelin.de.bririvel.wrapper.entities.events;

import com.google.gson.annotations.SerializedName;

import ralnelin.de.bririvel.wrapper.entities.Entity;

/**
 * An event of a user at a location or tag. eventid stays null until the server has the event.
 * EventEntityConverter stores location in location$... columns.
 */
public class Event extends Entity {

    /**
     * The database keeps the constant name (toString); JSON and query parameters carry the text.
     */
    public enum EventType {
        @SerializedName("enter")
        ENTER("enter"),
        @SerializedName("leave")
        LEAVE("leave"),
        @SerializedName("push_loc")
        PUSH_LOC("push_loc"),
        @SerializedName("seen")
        SEEN("seen"),
        @SerializedName("discover")
        DISCOVER("discover"),
        @SerializedName("conx_lost")
        CONX_LOST("conx_lost"),
        @SerializedName("conx_est")
        CONX_EST("conx_est");

        private final String text;

        EventType(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
    }

    Long eventid;
    EventType type;
    LocationGtagVal location;
    long origDevice;
    String nickname;

    public Long getEventId() {
        return eventid;
    }

    public void setEventId(Long eventId) {
        this.eventid = eventId;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public LocationGtagVal getLocation() {
        return location;
    }

    public void setLocation(LocationGtagVal location) {
        this.location = location;
    }

    public long getOriginDevice() {
        return origDevice;
    }

    public void setOriginDevice(long originDevice) {
        this.origDevice = originDevice;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }
}
