/*
 * Caches AppInstance rows in SQLite through Cupboard, looking them up by the appinstanceid column.
 * Single saves upsert: saveItem finds an existing row with the same app-instance id and copies its
 * database id onto the object, so put overwrites that row. The list save instead replaces the
 * whole table inside one transaction.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

@ApplicationScope
public class AppInstancePersistence {

    @Inject
    CupboardSQLiteHelper mHelper;

    @Inject
    public AppInstancePersistence() {
    }

    public void save(AppInstance appInstance) {
        saveItem(appInstance, cupboard().withDatabase(mHelper.getWritableDatabase()));
    }

    public void save(List<AppInstance> appInstances) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        DatabaseCompartment dbCmp = cupboard().withDatabase(db);
        // Clearing the table inside the transaction means a failure part-way rolls back the delete
        // too, leaving the old rows in place.
        dbCmp.delete(AppInstance.class, null);
        try {
            for (AppInstance appInstance : appInstances) {
                saveItem(appInstance, dbCmp);
            }
            // Marked only once every item is written; endTransaction then commits, or rolls back
            // if this line was never reached.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public AppInstance get(long id) {
        return getItem(cupboard().withDatabase(mHelper.getReadableDatabase()), id);
    }

    public List<AppInstance> getAll() {
        return cupboard().withDatabase(mHelper.getReadableDatabase()).query(AppInstance.class).list();
    }

    public List<AppInstance> getAllForDevice(long deviceId) {
        return cupboard().withDatabase(mHelper.getReadableDatabase()).query(AppInstance.class).withSelection("devid = ?", Long.toString(deviceId)).list();
    }

    private void saveItem(AppInstance appInstance, DatabaseCompartment dbCmp) {
        AppInstance oldAppInstance = getItem(dbCmp, appInstance.getAppInstanceId());
        if (oldAppInstance != null) {
            appInstance.setDbId(oldAppInstance.getDbId());
        }
        dbCmp.put(appInstance);
    }

    private AppInstance getItem(DatabaseCompartment dbCmp, long id) {
        List<AppInstance> list = dbCmp.query(AppInstance.class).withSelection("appinstanceid = ?", Long.toString(id)).list();
        // No match, or more than one, yields null, and saveItem then inserts a new row.
        return list.size() == 1 ? list.get(0) : null;
    }


}
