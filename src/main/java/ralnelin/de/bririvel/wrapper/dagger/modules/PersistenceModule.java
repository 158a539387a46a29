/*
 * Provides one application-scoped Gson for the app's JSON. It skips static, transient and volatile
 * fields and registers custom adapters for Date values, String-to-String maps and LocationGtagVal
 * objects.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dagger.Module;
import dagger.Provides;

import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;

import ralnelin.de.bririvel.wrapper.commons.DateTypeAdapterISO8601;
import ralnelin.de.bririvel.wrapper.commons.LinkDeserializer;
import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.entities.events.LocationGtagVal;
import ralnelin.de.bririvel.wrapper.modules.event.domain.LocationGtagValSerializer;

/**
 * Handle Json transformation.
 */
@Module
public class PersistenceModule {

  @Provides @ApplicationScope
  public Gson provideGson() {
    // The flags are OR-ed into one mask, so a field carrying any one of them is left out of both
    // serialization and deserialization.
    final int ignoreFields = Modifier.STATIC|Modifier.TRANSIENT|Modifier.VOLATILE;
    return new GsonBuilder()
        .excludeFieldsWithModifiers(ignoreFields)
        .registerTypeAdapter(Date.class, new DateTypeAdapterISO8601())
        .registerTypeAdapter(new TypeToken<Map<String,String>>() {}.getType(),
            new LinkDeserializer())
        .registerTypeAdapter(LocationGtagVal.class, new LocationGtagValSerializer())
        .create();
  }
}
