/*
 * Stores Profile rows in SQLite through Cupboard and matches them by oid. A save first looks for a
 * row with the same oid and reuses its database id, so put updates that row instead of adding
 * another. Saving a list replaces the whole table inside one transaction. Reads return null unless
 * exactly one row matches the oid.
 */
package ralnelin.de.bririvel.wrapper.modules.profile.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.Profile;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

@ApplicationScope
public class ProfilePersistence {
    @Inject
    CupboardSQLiteHelper mHelper;

    @Inject
    public ProfilePersistence() {
    }

    public void save(Profile profile) {
        saveItem(profile, cupboard().withDatabase(mHelper.getWritableDatabase()));
    }

    /**
     * An empty list leaves the table empty, because every row is deleted before the loop.
     */
    public void save(List<Profile> Profiles) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        //start transaction
        db.beginTransaction();

        DatabaseCompartment dbCmp = cupboard().withDatabase(db);

        //delete all entries from table
        dbCmp.delete(Profile.class,null,new String[0]);

        try {
            //save all Profiles
            for (Profile profile : Profiles) {
                saveItem(profile, dbCmp);
            }

            //transaction successful
            db.setTransactionSuccessful();
        } finally {
            //end transaction
            db.endTransaction();
        }
    }

    /**
     * Returns null when the oid does not match exactly one row; the cache branch in
     * ProfileManagerImpl then emits nothing.
     */
    public Profile get(String oid) {
        DatabaseCompartment dbCmp = cupboard().withDatabase(mHelper.getReadableDatabase());
        return getItem(dbCmp, oid);
    }

    public List<Profile> getAll() {
        DatabaseCompartment dbCmp = cupboard().withDatabase(mHelper.getReadableDatabase());
        return dbCmp.query(Profile.class).list();
    }

    private void saveItem(Profile profile, DatabaseCompartment dbCmp) {
        Profile oldProfile = getItem(dbCmp, profile.getOid());

        //!!! set database id to update existing rows instead of creating new
        if (oldProfile != null) {
            // Copying the id makes put overwrite the existing row. Without it a second row with
            // the same oid would be added, and getItem would then return null for that oid.
            profile.setDbId(oldProfile.getDbId());
        }

        //save profile
        dbCmp.put(profile);
    }

    private Profile getItem(DatabaseCompartment dbCmp, String oid) {
        List<Profile> list = dbCmp.query(Profile.class).withSelection("oid = ?", oid).list();
        // Both zero matches and two or more give null, so duplicate oid rows read as missing.
        return (list.size() == 1) ? list.get(0) : null;
    }
}
