/*
 * Base for the event query builders. A subclass fills the shared EventQuery through its setters.
 * build() then turns the common size, page and sort fields into parameters and hands that map to
 * the subclass's create(), which adds its own parameters.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import java.util.HashMap;
import java.util.Map;

/**
 * QueryBuilder helps create specific QueryMap to be used by event.
 */
public abstract class QueryBuilder {

    /**
     * Types sorting
     */
    public enum SortType {
        /**
         * Each constant carries the text that toString() returns, and build() inserts that text
         * into SORT_VALUE.
         */
        ASCENDING(ASC), DESCENDING(DESC);

        private final String text;

        SortType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    static final String ASC = "asc";
    static final String DESC = "desc";

    static final String SORT = "sort";
    static final String SORT_VALUE = "registration,%s";

    static final String TYPE = "type";

    static final String SIZE = "size";
    static final String PAGE = "page";
    static final String PROJECTION = "projection";

    static final String LOCID = "locid";
    static final String GTAGID = "gtagid";
    static final String OID = "oid";

    protected EventQuery query;

    public static final String overviewGmeMap = "overviewgmemap";
    public static final String overviewGtagMap = "overviewgtagmap";

    public EventQuery build() {
        Map<String, String> params = new HashMap<>();

        // Size is sent for any value except -1, while page is sent only when it is zero or more.
        if (query.size != -1) {
            params.put(SIZE, String.valueOf(query.size));
        }

        if (query.page > -1) {
            params.put(PAGE, String.valueOf(query.page));
        }

        // We have always the same sort parameter
        if(query.sort != null) {
            // For example, DESCENDING gives sort=registration,desc.
            params.put(SORT, String.format(SORT_VALUE, query.sort.toString()));
        }

        // The map returned by create() becomes the query's map. build() returns the builder's own
        // EventQuery, so later setter calls also change the object already returned.
        query.setQueryParamsMap(create(params));

        return query;
    }

    protected abstract Map<String, String> create(Map<String, String> params);
}
