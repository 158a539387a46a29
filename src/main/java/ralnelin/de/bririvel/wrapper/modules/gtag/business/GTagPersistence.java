/*
 * Stores GTags and pending location registrations in SQLite through Cupboard, opening a database
 * from the injected CupboardSQLiteHelper on each call. GTags are matched by their gtagid column,
 * so saving a GTag replaces any existing row for it. The registration table is a queue that
 * GTagManagerImpl fills, reads whole, and clears once the contents are sent.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistration;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

@ApplicationScope
public class GTagPersistence {

    @Inject
    CupboardSQLiteHelper mHelper;

    @Inject
    public GTagPersistence() {

    }

    public void save(GTag appInstance) {
        Cupboard cupboard = CupboardFactory.cupboard();
        SQLiteDatabase database = mHelper.getWritableDatabase();
        DatabaseCompartment dbCompartment = cupboard.withDatabase(database);
        saveItem(appInstance, dbCompartment);
    }

    /**
     * Replaces the whole GTag table with the given list in one transaction. All rows are deleted
     * first, so an empty list empties the table. A failure while saving also rolls back the
     * delete, because the transaction ends without being marked successful.
     */
    public void save(List<GTag> gtags) {
        Cupboard cupboard = CupboardFactory.cupboard();
        SQLiteDatabase database = mHelper.getWritableDatabase();
        database.beginTransaction();
        DatabaseCompartment dbCompartment = cupboard.withDatabase(database);
        dbCompartment.delete(GTag.class, null, new String[0]);
        try {
            for (GTag gtag : gtags) {
                saveItem(gtag, dbCompartment);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public GTag get(long id) {
        Cupboard cupboard = CupboardFactory.cupboard();
        // get and getAll only read, so they use the readable database.
        SQLiteDatabase database = mHelper.getReadableDatabase();
        DatabaseCompartment dbCompartment = cupboard.withDatabase(database);
        return getItem(dbCompartment, id);
    }

    public List<GTag> getAll() {
        Cupboard cupboard = CupboardFactory.cupboard();
        SQLiteDatabase database = mHelper.getReadableDatabase();
        DatabaseCompartment dbCompartment = cupboard.withDatabase(database);
        return dbCompartment.query(GTag.class).list();
    }

    /**
     * Copying the stored row's dbId onto the incoming GTag makes put() overwrite that row instead
     * of adding a second row with the same gtagid. The object passed in is changed.
     */
    private void saveItem(GTag gtag, DatabaseCompartment dbCompartment) {
        GTag oldGTag= getItem(dbCompartment, gtag.getGTagId());
        if (oldGTag != null) {
            gtag.setDbId(oldGTag.getDbId());
        }
        dbCompartment.put(gtag);
    }

    private GTag getItem(DatabaseCompartment dbCompartment, long id) {
        List<GTag> list = dbCompartment.query(GTag.class)
                .withSelection("gtagid = ?", Long.toString(id)).list();
        // Zero matches and two or more matches both give null.
        return list.size() == 1 ? list.get(0) : null;
    }

    /**
     * Inserts the given registrations and then, in the same transaction, reads back every stored
     * registration. The result therefore also holds registrations left from earlier calls.
     */
    public List<LocationRegistration> addLocationRegistrations(
            List< LocationRegistration > list) {
        Cupboard cupboard = CupboardFactory.cupboard();
        SQLiteDatabase database = mHelper.getWritableDatabase();
        database.beginTransaction();
        DatabaseCompartment dbCompartment = cupboard.withDatabase(database);
        try {
            dbCompartment.put(list);


            List<LocationRegistration> continiousItems =
                    dbCompartment.query(LocationRegistration.class)
                            .list();

            database.setTransactionSuccessful();

            // Returning inside try still runs finally, which commits because the transaction was
            // marked successful.
            return continiousItems;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each registration is deleted as an entity inside one transaction, so a failure partway
     * removes none of them.
     */
    public void deleteAll(List<LocationRegistration> locationRegistrations) {
        Cupboard cupboard = CupboardFactory.cupboard();
        SQLiteDatabase database = mHelper.getWritableDatabase();
        database.beginTransaction();
        DatabaseCompartment dbCompartment = cupboard.withDatabase(database);
        try {
            for (LocationRegistration locReg : locationRegistrations) {
                dbCompartment.delete(locReg);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
