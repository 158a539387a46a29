/*
 * Builds an EventQuery for filtered event lookups. Chained setters write type, paging, sort,
 * location, gtag and oid values into the inherited query. QueryBuilder.build() adds size, page and
 * sort, then calls create() here to add the filter parameters.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import ralnelin.de.bririvel.wrapper.entities.events.Event;

public class ParameterQueryBuilder extends QueryBuilder {

    /**
     * The type set is created here because create() reads its size even when addType was never
     * called.
     */
    public ParameterQueryBuilder() {
        query = new EventQuery();
        query.typeSet = new HashSet<>();
    }

    /**
     * Types are kept in a HashSet, so adding the same type twice sends it only once.
     */
    public ParameterQueryBuilder addType(Event.EventType type) {
        query.typeSet.add(type);
        return this;
    }

    public ParameterQueryBuilder setSize(int size) {
        query.size = size;
        return this;
    }

    public ParameterQueryBuilder setPage(int page) {
        query.page = page;
        return this;
    }

    public ParameterQueryBuilder setSortType(SortType sort) {
        query.sort = sort;
        return this;
    }

    public ParameterQueryBuilder setLocationId(long locId) {
        query.locId = locId;
        return this;
    }

    public ParameterQueryBuilder setGtagId(long gtagId) {
        query.gtagId = gtagId;
        return this;
    }

    public ParameterQueryBuilder setOid(String oid) {
        query.oid = oid;
        return this;
    }

    @Override
    protected Map<String, String> create(Map<String, String> params) {

        // Joins each type's getText() value with commas, so two types give two texts with one
        // comma between them; HashSet order is not fixed, so their order in the string can vary.
        if (query.typeSet.size() > 0) {
            StringBuilder typeBuilder = new StringBuilder();
            Iterator<Event.EventType> iterator = query.typeSet.iterator();
            typeBuilder.append(iterator.next().getText());
            while (iterator.hasNext()) {
                typeBuilder.append(",");
                typeBuilder.append(iterator.next().getText());
            }
            params.put(TYPE, typeBuilder.toString());
        }

        // Only ids of zero or more are sent; -1 or any other negative id leaves the filter out.
        if (query.locId > -1) {
            params.put(LOCID, String.valueOf(query.locId));
        }
        if (query.gtagId > -1) {
            params.put(GTAGID, String.valueOf(query.gtagId));
        }
        if (query.oid != null) {
            params.put(OID, String.valueOf(query.oid));
        }

        return params;
    }
}
