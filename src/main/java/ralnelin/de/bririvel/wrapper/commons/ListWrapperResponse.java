/*
 * Extends WrapperResponse for lists with paging data, and the constructor used decides whether the
 * response counts as paged.
 */
package ralnelin.de.bririvel.wrapper.commons;

import java.util.List;

/**
 * This class adds information about pagination to the WrapperResponse
 */
public class ListWrapperResponse<T> extends WrapperResponse<List<T>> {
    private boolean paged;
    private int pageNr;
    private int pageCount;

    public ListWrapperResponse(List<T> entitity, boolean fromCache) {
        super(entitity, fromCache);
        // Without paging, pageNr and pageCount stay at their default of 0, so check isPaged before
        // reading them.
        paged = false;
    }

    public ListWrapperResponse(List<T> entitity, boolean fromCache, int pageNr, int pageCount) {
        super(entitity, fromCache);
        paged = true;
        this.pageNr = pageNr;
        this.pageCount = pageCount;
    }

    public boolean isPaged() {
        return paged;
    }

    public int getPageNr() {
        return pageNr;
    }

    public int getPageCount() {
        return pageCount;
    }
}
