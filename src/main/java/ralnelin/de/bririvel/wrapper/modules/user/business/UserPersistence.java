/*
 * Keeps User records in SQLite through Cupboard and finds them by hashOid rather than by database
 * id. Each save first looks up a row with the same hashOid and copies its database id onto the
 * item, so put targets that row. The list save does this for every item inside a single
 * transaction.
 */
package ralnelin.de.bririvel.wrapper.modules.user.business;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.commons.database.CupboardSQLiteHelper;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.User;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Stores {@link User} entities in the local database.
 * <p/>
 */
@ApplicationScope
public class UserPersistence {

    @Inject
    CupboardSQLiteHelper mHelper;

    @Inject
    public UserPersistence() {
    }

    public void save(User item) {
        saveItem(item, cupboard().withDatabase(mHelper.getWritableDatabase()));
    }

    public void save(List<User> items) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        DatabaseCompartment dbCmp = cupboard().withDatabase(db);
        try {
            for (User item : items) {
                saveItem(item, dbCmp);
            }
            // If any saveItem throws, this line is skipped and endTransaction in the finally block
            // rolls back the whole batch, including items that were already written.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public User get(String hashOid) {
        DatabaseCompartment dbCmp = cupboard().withDatabase(mHelper.getReadableDatabase());
        return getItem(dbCmp, hashOid);
    }

    public List<User> getAll() {
        return cupboard().withDatabase(mHelper.getReadableDatabase()).query(User.class).list();
    }

    private void saveItem(User item, DatabaseCompartment dbCmp) {
        User curItem = getItem(dbCmp, item.getHashOid());
        if (curItem != null) {
            item.setDbId(curItem.getDbId());
        }
        dbCmp.put(item);
    }

    /**
     * Returns a user only when exactly one row matches. Zero or several matches both give null,
     * and saveItem then leaves the item's database id unchanged.
     */
    private User getItem(DatabaseCompartment dbCmp, String hashOid) {
        List<User> items = dbCmp.query(User.class).withSelection("hashOid = ?", hashOid).list();
        return items.size() == 1 ? items.get(0) : null;
    }
}
