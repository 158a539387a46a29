/*
 * Stores events in SQLite through Cupboard and runs the filtered queries behind event lists. Every
 * public method opens its own transaction, marks it successful only when the body finishes, and
 * always ends it in finally, so a thrown exception rolls back. Saves match incoming events to
 * stored rows by their server eventid, so a refreshed event overwrites its old row instead of
 * adding a duplicate. getAll dispatches on the query's projection to a raw SQL grouping query, a
 * filtered post-processing pass, or a general parameter query. All methods are marked for worker
 * threads because they block on disk I/O.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.WorkerThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.utils.AppLog;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

@ApplicationScope
public class EventPersistence {

  @Inject
  CupboardSQLiteHelper mHelper;

  @Inject
  public EventPersistence() {
  }

  @WorkerThread
  public void save(Event event) {
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
    try {
      saveItem(event, dbCmp);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Saves the whole list in one transaction, so a failure on any item rolls back the items already
   * written in this call.
   */
  @WorkerThread
  public void save(List<Event> events) {
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
    try {
      for (Event event : events) {
        saveItem(event, dbCmp);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @WorkerThread
  public Event get(long id) {
    Event event = null;
    // Opens the writable database and wraps a single lookup in a transaction, in the same pattern
    // the save methods use.
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
    try {
      event = getItem(dbCmp, id);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return event;
  }

  /**
   * Returns null when the projection is neither known value, or when a reflection step fails, so
   * callers must handle null as well as an empty list.
   */
  @WorkerThread
  public List<Event> getAll(EventQuery query) {
    List<Event> list = null;
    SQLiteDatabase db = mHelper.getReadableDatabase();
    db.beginTransaction();
    DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);

    try {
      DatabaseCompartment.QueryBuilder<Event> dbQuery = dbCmp.query(Event.class);

      String projection = query.getProjection();
      if (projection != null) {
        if ("overviewgtagmap".equals(projection)) {
          list = executeSpecialQuery2(query, dbQuery);
        } else if ("overviewgmemap".equals(projection)) {
          list = executeSpecialQuery1RawSql(query, db);
        }
      } else {
        list = executeParameterQuery(query, dbQuery);
      }

      db.setTransactionSuccessful();
    } catch (NoSuchFieldException ex) {
      AppLog.e("Failed to find limit field by reflection.", ex);
    } catch (IllegalAccessException ex) {
      AppLog.e("Failed to set limit string by reflection.", ex);
    } finally {
      db.endTransaction();
    }
    return list;
  }

  /**
   * Special case for overview map method.
   */
  private List<Event> executeSpecialQuery1RawSql(EventQuery query, SQLiteDatabase db)
    throws NoSuchFieldException, IllegalAccessException {

    // Keeps, for each oid, only the row whose registration equals the group maximum, and only when
    // that row's type passes the HAVING filter. The five placeholders are bound in order from the
    // args array below.
    String rawQuery = "SELECT *, MAX(registration) as maxreg FROM " + CupboardFactory.cupboard().getTable(Event.class) +
      " WHERE (type = ? OR type = ? OR type = ?) GROUP BY oid HAVING (type = ? OR type = ?) AND maxreg = registration";
    // Any sort other than ASCENDING, including null, gives newest first.
    if (query.sort != null && query.sort.equals(QueryBuilder.SortType.ASCENDING)) {
      rawQuery += " ORDER BY registration ASC";
    } else {
      rawQuery += " ORDER BY registration DESC";
    }

    // Same paging rule as the parameter query: page 2 with size 10 gives offset 20 and "LIMIT 20,
    // 10"; page 0 or an unset page gives "LIMIT 10".
    if (query.size != EventQuery.UNSET) {
      int offset = -1;
      if (query.page != -1) {
        offset = query.page * query.size;
      }
      if (offset > 0) {
        rawQuery += " LIMIT " + offset + ", " + query.size;
      } else {
        rawQuery += " LIMIT " + query.size;
      }
    }

    // The order must match the placeholders: three types for WHERE, then two for HAVING.
    String[] args = new String[5];
    args[0] = Event.EventType.ENTER.toString();
    args[1] = Event.EventType.LEAVE.toString();
    args[2] = Event.EventType.PUSH_LOC.toString();
    args[3] = Event.EventType.ENTER.toString();
    args[4] = Event.EventType.PUSH_LOC.toString();
    Cursor c = db.rawQuery(rawQuery, args);
    // The cursor is closed here after Cupboard reads it into the list; a failure inside list would
    // skip the close.
    List<Event> list = CupboardFactory.cupboard().withCursor(c).list(Event.class);
    c.close();
    return list;
  }

  /**
   * Special case for overview map method.
   */
  private List<Event> executeSpecialQuery2(EventQuery query, DatabaseCompartment.QueryBuilder<Event> dbQuery)
    throws NoSuchFieldException, IllegalAccessException {

    // Selects events of one gtag and four connection or sighting types, newest first. The loop
    // then keeps them in this order.
    StringBuilder selection = new StringBuilder();
    List<String> args = new ArrayList<>();

    selection.append("location").append("$").append("gtagid").append(" = ?");
    args.add(String.valueOf(query.gtagId));

    selection.append(" AND ");

    selection.append("(");
    selection.append("type").append(" = ?");
    selection.append(" OR ");
    selection.append("type").append(" = ?");
    selection.append(" OR ");
    selection.append("type").append(" = ?");
    selection.append(" OR ");
    selection.append("type").append(" = ?");
    selection.append(")");
    args.add(Event.EventType.SEEN.toString());
    args.add(Event.EventType.DISCOVER.toString());
    args.add(Event.EventType.CONX_LOST.toString());
    args.add(Event.EventType.CONX_EST.toString());

    dbQuery.withSelection(selection.toString(), args.toArray(new String[args.size()]));
    dbQuery.orderBy("registration DESC");

    List<Event> list = dbQuery.list();

    List<Event> resultList = new ArrayList<>();

    // Example, newest first: SEEN u1, SEEN u1, DISCOVER u2, CONX_LOST, SEEN u3 gives SEEN u1,
    // DISCOVER u2, CONX_LOST. The repeated u1 is skipped by the set, and u3 is skipped because a
    // lost event was already reached.
    boolean conxLostEventFound = false;
    boolean conxEstEventFound = false;
    int seenDiscoveredCount = 0;
    Set<String> userOidSet = new HashSet<>(); // keeps only the latest seen event of every user
    for (Event event : list) {
      // At most five sighting events are kept, each from a different oid, and only those newer
      // than the first connection-lost event.
      if (event.getType() == Event.EventType.SEEN || event.getType() == Event.EventType.DISCOVER) {
        if (seenDiscoveredCount < 5 && !conxLostEventFound // there was no connection lost event before
          && !userOidSet.contains(event.getOid())) { // user not handled yet
          resultList.add(event);
          userOidSet.add(event.getOid());
          seenDiscoveredCount++;
        }
      } else if (event.getType() == Event.EventType.CONX_LOST) {
        // Only the first CONX_LOST is kept, and only when no CONX_EST came before it; otherwise
        // the whole result is discarded.
        if (!conxEstEventFound && !conxLostEventFound) { // no connection event found yet
          conxLostEventFound = true;
          resultList.add(event);
        } else { // we shouldn't have this event
          resultList.clear();
          break;
        }
      } else if (event.getType() == Event.EventType.CONX_EST) {
        // Every CONX_EST is kept, regardless of what came before it.
        conxEstEventFound = true;
        resultList.add(event);
      }
    }

    return resultList;
  }


  private List<Event> executeParameterQuery(EventQuery query, DatabaseCompartment.QueryBuilder<Event> dbQuery)
    throws NoSuchFieldException, IllegalAccessException {

    StringBuilder selection = new StringBuilder();
    List<String> args = new ArrayList<>();
    // Builds an OR group over the requested types, for example {ENTER, LEAVE} gives "(type = ? OR
    // type = ?)" with the two names as arguments in iterator order.
    if (query.typeSet != null && !query.typeSet.isEmpty()) {
      selection.append("(");
      Iterator<Event.EventType> iterator = query.typeSet.iterator();
      args.add(iterator.next().toString());
      selection.append("type = ?");
      while (iterator.hasNext()) {
        selection.append(" OR ");
        args.add(iterator.next().toString());
        selection.append("type = ?");
      }
      selection.append(")");
    }

    // The gtag and location filters are each added only when set, joined with AND to whatever came
    // before.
    if (query.gtagId != -1) {
      if (selection.length() > 0) {
        selection.append(" AND ");
      }
      selection.append("location").append("$").append("gtagid").append(" = ?");
      args.add(String.valueOf(query.gtagId));
    }

    if (query.locId != -1) {
      if (selection.length() > 0) {
        selection.append(" AND ");
      }
      selection.append("location").append("$").append("locid").append(" = ?");
      args.add(String.valueOf(query.locId));
    }

    // With no filter at all the selection is left unset, so every event row is returned.
    if (!args.isEmpty()) {
      dbQuery.withSelection(selection.toString(), args.toArray(new String[args.size()]));
    }
    // Descending is the default; only ASCENDING calls orderBy again, and any other value or null
    // leaves the default.
    dbQuery.orderBy("registration DESC");

    if (query.sort != null) {
      switch (query.sort) {
        case ASCENDING:
          dbQuery.orderBy("registration ASC");
          break;
        default:
          break;
      }
    }

    // Paging applies only when size is set. Page 3 with size 20 gives offset 60, written as "60,
    // 20" into the builder's private limit field. Page 0 or an unset page falls back to the plain
    // limit call.
    if (query.size != -1) {
      int offset = -1;
      if (query.page != -1) {
        offset = query.page * query.size;
      }
      if (offset > 0) {
        // the query builder has no offset setter, so the limit string is set directly
        Field field = dbQuery.getClass().getDeclaredField("mLimit");
        field.setAccessible(true);
        field.set(dbQuery, offset + ", " + query.size);
      } else {
        dbQuery.limit(query.size);
      }
    }
    return dbQuery.list();
  }

  @WorkerThread
  public List<Event> getAllNotSynced() {
    List<Event> list = null;
    SQLiteDatabase db = mHelper.getReadableDatabase();
    db.beginTransaction();
    DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);

    try {
      // Rows without a server eventid are the ones stored by create and not yet confirmed by the
      // server.
      list = dbCmp.query(Event.class).withSelection("eventid is NULL").list();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return list;
  }

  @WorkerThread
  public boolean delete(Event event) {
    boolean ret;
    SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    DatabaseCompartment compartment = CupboardFactory.cupboard().withDatabase(db);
    try {
      ret = compartment.delete(event);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return ret;
  }

  /**
   * Without this lookup, Cupboard's put would insert a second row for an event the server had
   * already returned before.
   */
  private void saveItem(Event event, DatabaseCompartment dbCmp) {
    // reuse the local row of an already stored event
    if (event.getEventId() != null) {
      Event oldEvent = getItem(dbCmp, event.getEventId());
      if (oldEvent != null) {
        event.setDbId(oldEvent.getDbId());
      }
    }
    dbCmp.put(event);
  }

  private Event getItem(DatabaseCompartment dbCmp, long id) {
    List<Event> list = dbCmp.query(Event.class).withSelection(
      "eventid = ?", Long.toString(id)).list();
    // Zero matches, or more than one, both yield null, so duplicate eventid rows make the event
    // look absent.
    return list.size() == 1 ? list.get(0) : null;
  }
}
