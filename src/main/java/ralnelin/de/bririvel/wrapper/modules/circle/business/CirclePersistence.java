/*
 * Stores circles in SQLite through Cupboard and reads them back. Both save overloads go through
 * saveItem, which looks up an existing row by circle id and copies its database id onto the
 * circle, so put updates that row instead of adding a second one. The list save replaces the whole
 * table within one transaction, while the single save deletes nothing.
 */
package ralnelin.de.bririvel.wrapper.modules.circle.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.Circle;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

@ApplicationScope public class CirclePersistence {

  @Inject CupboardSQLiteHelper mHelper;

  @Inject public CirclePersistence() {
  }

  public void save(final Circle circle) {
    final SQLiteDatabase db = mHelper.getWritableDatabase();
    final DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);

    saveItem(circle, dbCmp);
  }

  public void save(final List<Circle> circles) {
    final SQLiteDatabase db = mHelper.getWritableDatabase();
    db.beginTransaction();
    final DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);

    // Every stored circle is removed before the new list is written, so a successful call leaves
    // only the given circles in the table.
    dbCmp.delete(Circle.class, null, new String[0]);

    try {
      for(Circle circle : circles) {
        saveItem(circle, dbCmp);
      }
      // Without this call, endTransaction rolls back, undoing the delete as well as every item
      // written.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private void saveItem(final Circle circle, final DatabaseCompartment dbCmp)
  {
    Circle oldCircle = getItem(dbCmp, circle.getCircleId());
    if(oldCircle != null) {
      circle.setDbId(oldCircle.getDbId());
    }

    dbCmp.put(circle);
  }

  public Circle get(final long circleId) {
    final SQLiteDatabase db = mHelper.getReadableDatabase();
    final DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);

    return getItem(dbCmp,circleId);
  }

  public List<Circle> getAll() {
    final SQLiteDatabase db = mHelper.getReadableDatabase();
    final DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
    return dbCmp.query(Circle.class).list();
  }

  public List<Circle> getAll(AppType appType) {
    final SQLiteDatabase db = mHelper.getReadableDatabase();
    final DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
    DatabaseCompartment.QueryBuilder<Circle> tmp = dbCmp.query(Circle.class);
    switch(appType)
    {

      case GME:
        // GME circles are those without a gtagid and GTAG circles those with one; any other type
        // returns every circle unfiltered.
        tmp = tmp.withSelection("gtagid IS NULL");
        break;
      case GTAG:
        tmp = tmp.withSelection("gtagid IS NOT NULL");
        break;
      default:
        break;
    }

    return tmp.list();
  }

  private Circle getItem(final DatabaseCompartment dbCmp, final long circleId)
  {
    List<Circle> list = dbCmp.query(Circle.class).withSelection("circleid = ?", Long.toString(circleId)).list();
    // Returns null both when no row matches and when more than one does.
    return list.size() == 1 ? list.get(0) : null;
  }

}
