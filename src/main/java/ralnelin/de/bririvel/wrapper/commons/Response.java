/*
 * Base for server response objects. It carries the rel-to-href links map, bases equality on that
 * map alone, and collects the string constants that name each resource endpoint.
 */
package ralnelin.de.bririvel.wrapper.commons;

import java.util.Map;

/**
 * Common implementation for all response objects returned from Server.
 * Comprises only Link information
 */
public abstract class Response {

    public static final String APPS_ENDPOINT = "apps";
    public static final String APPINSTANCES_ENDPOINT = "appinstances";
    public static final String DEVICES_ENDPOINT = "devices";
    /**
     * The user endpoint is named self rather than after the resource.
     */
    public static final String USER_ENDPOINT = "self";
    public static final String PROFILE_ENDPOINT = "profile";
    public static final String CIRCLES_ENDPOINT = "circles";
    public static final String EVENTS_ENDPOINT = "events";
    public static final String LOCATIONS_ENDPOINT = "locations";
    public static final String GTAGS_ENDPOINT = "gtags";
    public static final String DISCOVERY_ENDPOINT = "discoveries";


    Map<String, String> links;

    public Map<String, String> getLinks() {
        return links;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Response response = (Response) o;

        // Subclasses that add fields inherit an equals that ignores those fields unless they
        // override it. The getClass check keeps different subclasses unequal even when their links
        // match.
        return !(getLinks() != null ? !getLinks().equals(response.getLinks()) : response.getLinks() != null);

    }

    @Override
    public int hashCode() {
        return getLinks() != null ? getLinks().hashCode() : 0;
    }
}
