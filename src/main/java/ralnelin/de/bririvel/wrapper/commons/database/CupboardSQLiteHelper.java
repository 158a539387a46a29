/*
 * Owns the on-device SQLite cache database and sets up the process-wide Cupboard instance that
 * maps entity classes to its tables. A static block runs once when the class loads. It builds a
 * Cupboard that hands five entity types to custom converters, installs it as the global instance,
 * then registers ten entity classes. The create, upgrade and reset methods all work through that
 * global instance, so the table layout follows what was registered there.
 */
package ralnelin.de.bririvel.wrapper.commons.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;

import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.dagger.ForApplication;
import ralnelin.de.bririvel.wrapper.entities.App;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.entities.Device;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.entities.Location;
import ralnelin.de.bririvel.wrapper.entities.Profile;
import ralnelin.de.bririvel.wrapper.entities.User;
import ralnelin.de.bririvel.wrapper.entities.events.Event;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventEntityConverter;
import ralnelin.de.bririvel.wrapper.modules.gtag.domain.LocationRegistration;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.EntityConverterFactory;

@ApplicationScope
public class CupboardSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Changing the name opens a different file; raising the version makes SQLiteOpenHelper call
     * onUpgrade the next time an existing database is opened.
     */
    public static final String DATABASE_NAME = "cache.db";
    public static final int DATABASE_VERSION = 5;

    static {
        Cupboard cupboard = new CupboardBuilder()
                .registerEntityConverterFactory(new EntityConverterFactory() {
                    @Override
                    public <T> EntityConverter<T> create(Cupboard cupboard, Class<T> type) {
                        // Types are compared by exact class, so a subclass of any of these types
                        // gets no custom converter; returning null leaves the type to Cupboard's
                        // other converter factories.
                        if (type == Circle.class) {
                            return (EntityConverter<T>) new CircleConverter(CupboardFactory.cupboard());
                        } else if (type == Event.class) {
                            return (EntityConverter<T>) new EventEntityConverter(CupboardFactory.cupboard());
                        } else if (type == GTag.class) {
                            return (EntityConverter<T>) new GTagConverter(CupboardFactory.cupboard());
                        } else if (type == Location.class) {
                            return (EntityConverter<T>) new LocationConverter(CupboardFactory.cupboard());
                        } else if (type == LocationRegistration.class) {
                            return (EntityConverter<T>) new LocationRegistrationConverter(CupboardFactory.cupboard());
                        }
                        return null;
                    }
                })
                .build();
        // The custom instance must be installed before the register calls below, because each
        // registration goes to whatever CupboardFactory.cupboard() returns at that moment.
        CupboardFactory.setCupboard(cupboard);


        // register your entity types as you would normally
        CupboardFactory.cupboard().register(App.class);
        CupboardFactory.cupboard().register(AppInstance.class);
        CupboardFactory.cupboard().register(Circle.class);
        CupboardFactory.cupboard().register(Device.class);
        CupboardFactory.cupboard().register(Event.class);
        CupboardFactory.cupboard().register(GTag.class);
        CupboardFactory.cupboard().register(Location.class);
        CupboardFactory.cupboard().register(Profile.class);
        CupboardFactory.cupboard().register(User.class);
        CupboardFactory.cupboard().register(LocationRegistration.class);
    }

    @Inject
    public CupboardSQLiteHelper(final @ForApplication Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose the file name and version, for example to open a database file other
     * than cache.db.
     */
    public CupboardSQLiteHelper(Context context, String fileName, int dbVersion) {
        super(context, fileName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and makes a table for each registered
        // entity.
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading is left entirely to Cupboard's upgradeTables; oldVersion and newVersion are
        // not used.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }

    public void resetDb() {
        // Opening a writable database may run onCreate or onUpgrade first. The tables are then
        // dropped and recreated in that order, so all cached rows are lost but the schema exists
        // again on return.
        SQLiteDatabase db = this.getWritableDatabase();
        CupboardFactory.cupboard().withDatabase(db).dropAllTables();
        CupboardFactory.cupboard().withDatabase(db).createTables();
    }
}
