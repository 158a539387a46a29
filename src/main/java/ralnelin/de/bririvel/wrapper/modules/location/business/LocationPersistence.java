/*
 * Stores locations in SQLite through Cupboard and finds each one by its server location id in a
 * locid column. A single save updates or adds one row. A list save clears the table and rewrites
 * it in one transaction, either with the whole list or with only one location type replaced.
 * saveItem and getItem map a server id to an existing row, so that put overwrites that row rather
 * than adding another.
 */
package ralnelin.de.bririvel.wrapper.modules.location.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.LocDefType;
import ralnelin.de.bririvel.wrapper.entities.Location;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

@ApplicationScope
public class LocationPersistence {

	@Inject
	CupboardSQLiteHelper mHelper;

	@Inject
	public LocationPersistence() {
	}

	public void save(Location location) {
		saveItem(location, CupboardFactory.cupboard().withDatabase(mHelper.getWritableDatabase()));
	}

	public void save(List<Location> locations) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
		// A null selection deletes every stored location, so after success the table holds only
		// the given locations.
		dbCmp.delete(Location.class, null);
		try {
			for (Location location : locations) {
				saveItem(location, dbCmp);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void saveAllWithType(LocDefType type, List<Location> locations) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Reads the whole table, drops the rows of the given type and adds the new list. For
		// example, stored A of type 1 and B of type 2, saved with new C of type 1, leaves B and C
		// written back.
		List<Location> dbList = CupboardFactory.cupboard().withDatabase(mHelper.getReadableDatabase()).query(Location.class).list();
		for (Iterator<Location> iterator = dbList.iterator(); iterator.hasNext(); ) {
			Location location = iterator.next();
			if (type == location.getLocationDefinition().getType())
				iterator.remove();
		}
		dbList.addAll(locations);
		db.beginTransaction();
		DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
		dbCmp.delete(Location.class, null);
		try {
			for (Location location : dbList) {
				saveItem(location, dbCmp);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Location get(long id) {
		return getItem(CupboardFactory.cupboard().withDatabase(mHelper.getReadableDatabase()), id);
	}

	public List<Location> getAll() {
		return CupboardFactory.cupboard().withDatabase(mHelper.getReadableDatabase()).query(Location.class).list();
	}

	private void saveItem(Location location, DatabaseCompartment dbCmp) {
		// After the table has been cleared, this finds a row only if an earlier item in the same
		// batch had the same location id. In that case the later copy overwrites it, so duplicates
		// end up as one row.
		Location oldLocation = getItem(dbCmp, location.getLocationId());
		if (oldLocation != null)
			location.setDbId(oldLocation.getDbId());
		dbCmp.put(location);
	}

	private Location getItem(DatabaseCompartment dbCmp, long id) {
		List<Location> list = dbCmp.query(Location.class).withSelection("locid = ?", Long.toString(id)).list();
		// Both zero matches and several matches give null, and the location's row id is then left
		// as it was.
		return list.size() == 1 ? list.get(0) : null;
	}
}
