/*
 * Carries the data for a new event (type, registration time, oid, originating device and location)
 * as the body that EventService.create posts.
 */
package ralnelin.de.bririvel.wrapper.modules.event.domain;

import android.support.annotation.NonNull;

import java.util.Date;

import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;

/**
 * Object of this class represents input data when user creates an event
 */
public class EventCreateRequest {

    Event.EventType type;

    Date registration;

    String oid;

    long origDevice;

    LocationGtagVal location;

    public EventCreateRequest(@NonNull String oid, @NonNull LocationGtagVal location,
            @NonNull Event.EventType type, long origDevice,  @NonNull Date registration) {
        this.type = type;
        this.oid = oid;
        this.origDevice = origDevice;
        this.location = location;
        this.registration = registration;
    }
}
