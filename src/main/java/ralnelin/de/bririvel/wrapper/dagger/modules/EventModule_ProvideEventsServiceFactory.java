/*
 * Each get() obtains a RestAdapter from restAdapterProvider and passes it to the module method
 * provideEventsService. A null result throws a NullPointerException with Dagger's message. No
 * service is cached here, so repeated calls run the module method again. create is a static
 * constructor shortcut.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.event.endpoints.EventService;

import retrofit.RestAdapter;

/**
 * Creates the EventService from this feature's rest adapter.
 */
public final class EventModule_ProvideEventsServiceFactory
    implements Factory<EventService> {
  private final EventModule module;
  private final Provider<RestAdapter> restAdapterProvider;

  public EventModule_ProvideEventsServiceFactory(
      EventModule module,
      Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public EventService get() {
    EventService provided = module.provideEventsService(restAdapterProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EventService> create(
      EventModule module,
      Provider<RestAdapter> restAdapterProvider) {
    return new EventModule_ProvideEventsServiceFactory(module, restAdapterProvider);
  }
}
