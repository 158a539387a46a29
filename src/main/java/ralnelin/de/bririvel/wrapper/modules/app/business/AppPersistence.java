/*
 * Caches App entities in SQLite through Cupboard, keyed by the server-side appid column rather
 * than the local row id. A single save inserts or updates one row. A list save replaces the whole
 * table inside one transaction.
 */
package ralnelin.de.bririvel.wrapper.modules.app.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.App;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

@ApplicationScope
public class AppPersistence {
    @Inject CupboardSQLiteHelper mHelper;

    @Inject
    public AppPersistence() {
    }

    public void save(App app) {
        saveItem(app, CupboardFactory.cupboard().withDatabase(mHelper.getWritableDatabase()));
    }

    public void save(List<App> apps) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();

        DatabaseCompartment dbCmp = CupboardFactory.cupboard().withDatabase(db);
        // Clears every stored App before inserting the new list. This runs inside the transaction,
        // so a failure in the loop rolls the deletion back too.
        dbCmp.delete(App.class, null);

        try {
            for (App app : apps) {
                saveItem(app, dbCmp);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public App get(long id) {
        return getItem(CupboardFactory.cupboard().withDatabase(mHelper.getReadableDatabase()), id);
    }

    public List<App> getAll() {
        return CupboardFactory.cupboard().withDatabase(mHelper.getReadableDatabase()).query(App.class).list();
    }

    /**
     * Copying the existing row's dbId onto the incoming App makes put overwrite that row instead
     * of adding a second row with the same appid.
     */
    private void saveItem(App app, DatabaseCompartment dbCmp) {
        App oldApp = getItem(dbCmp, app.getAppId());
        if (null != oldApp) {
            app.setDbId(oldApp.getDbId());
        }
        dbCmp.put(app);
    }

    private App getItem(DatabaseCompartment dbCmp, long id) {
        List<App> list = dbCmp.query(App.class).withSelection("appid = ?", Long.toString(id)).list();

        // Returns null both when no row matches and when more than one does; for example, two rows
        // with appid 7 make get(7) return null.
        return list.size() == 1 ? list.get(0) : null;
    }
}
