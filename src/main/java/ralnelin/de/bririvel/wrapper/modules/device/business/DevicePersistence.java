/*
 * Stores Device rows in SQLite through Cupboard, looking them up by the devid column rather than
 * the database id. Saving first looks for a row with the same devid and reuses its database id, so
 * a device is written over its old row instead of being stored twice.
 */
package ralnelin.de.bririvel.wrapper.modules.device.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.Device;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

@ApplicationScope
public class DevicePersistence {

    @Inject
    public DevicePersistence() {
    }

    @Inject
    CupboardSQLiteHelper mHelper;

    public void save(Device device) {

        SQLiteDatabase db = mHelper.getWritableDatabase();
        DatabaseCompartment dbCmp = cupboard().withDatabase(db);

        saveItem(device, dbCmp);
    }

    public void save(List<Device> devices) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The delete and all puts share one transaction. If any save throws, endTransaction runs
        // without success and the deleted rows come back. An empty list leaves the table empty.
        db.beginTransaction();

        DatabaseCompartment dbCmp = cupboard().withDatabase(db);

        // After this delete, the lookup in saveItem sees only rows put earlier in this loop. For
        // example, two devices with devid 5 end up as one row holding the second.
        dbCmp.delete(Device.class, null);

        try {
            for (Device device : devices) {
                saveItem(device, dbCmp);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    public Device get(long id) {

        SQLiteDatabase db = mHelper.getReadableDatabase();
        DatabaseCompartment dbCmp = cupboard().withDatabase(db);

        return getItem(dbCmp, id);
    }

    public List<Device> getAll() {

        SQLiteDatabase db = mHelper.getReadableDatabase();
        DatabaseCompartment dbCmp = cupboard().withDatabase(db);

        return dbCmp.query(Device.class).list();
    }

    private void saveItem(Device device, DatabaseCompartment dbCmp) {

        Device oldDevice = getItem(dbCmp, device.getDevId());

        if (oldDevice != null) {
            device.setDbId(oldDevice.getDbId());
        }

        dbCmp.put(device);
    }

    private Device getItem(DatabaseCompartment dbCmp, long id) {

        List<Device> list = dbCmp.query(Device.class)
                .withSelection("devid = ?", Long.toString(id))
                .list();

        // Zero matches, or more than one, yield null, and saveItem then inserts a new row.
        return list.size() == 1 ? list.get(0) : null;
    }
}
