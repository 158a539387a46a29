/*
 * Holds the filters for an event list request. Package-private fields give the local SQLite query
 * its types, gtag, location, paging, sort and projection. The parameter map is what is sent to the
 * server. Numeric filters use -1 to mean unset, which the persistence queries check before adding
 * each clause.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import ralnelin.de.bririvel.wrapper.entities.events.Event;

public class EventQuery {

  private Map<String, String> queryParamsMap;
  /**
   * Every numeric filter starts at -1, the same value as UNSET, so a freshly built query filters
   * on nothing and is not paged.
   */
  long gtagId = -1;
  Set<Event.EventType> typeSet;
  int size = -1;
  int page = -1;
  long locId = -1;
  String oid;
  public static final int UNSET = -1;

  QueryBuilder.SortType sort;

  String projection;

  /**
   * The stored map is a read-only view, so callers cannot change it through getQuery, but changes
   * to the original map still show through.
   */
  void setQueryParamsMap(Map<String, String> queryParamsMap) {
    // unmodifiable Map
    this.queryParamsMap = Collections.unmodifiableMap(queryParamsMap);
  }

  /**
   * Returns null until setQueryParamsMap has been called.
   */
  public Map<String, String> getQuery() {
    return queryParamsMap;
  }

  public String getProjection() {
    return projection;
  }
}
