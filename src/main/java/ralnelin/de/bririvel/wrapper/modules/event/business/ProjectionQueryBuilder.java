/*
 * Builds an EventQuery for the projection form of the event lookup: paging and sort go through
 * QueryBuilder.build(), and create() chooses the projection from the gtag id.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import java.util.Map;

public class ProjectionQueryBuilder extends QueryBuilder{

    public ProjectionQueryBuilder(){
        query = new EventQuery();
    }

    public ProjectionQueryBuilder setSize(int size) {
        query.size = size;
        return this;
    }

    public ProjectionQueryBuilder setPage(int page) {
        query.page = page;
        return this;
    }

    public ProjectionQueryBuilder setSortType(SortType sort) {
        query.sort = sort;
        return this;
    }

    public ProjectionQueryBuilder setGtagId(long gtagId) {
        query.gtagId = gtagId;
        return this;
    }

    @Override
    protected Map<String, String> create(Map<String, String> params) {

        // A gtag id of -1 selects overviewGmeMap and sends no gtagid; any other id selects
        // overviewGtagMap and also sends the id.
        if (query.gtagId == -1) {
            query.projection = overviewGmeMap;
        } else {
            query.projection = overviewGtagMap;
            params.put(GTAGID, String.valueOf(query.gtagId));
        }

        return params;
    }
}
