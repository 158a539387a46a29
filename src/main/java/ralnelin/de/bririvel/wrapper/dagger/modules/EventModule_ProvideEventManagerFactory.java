/*
 * Supplies EventManager by passing the EventManagerImpl from its provider through
 * EventModule.provideEventManager, which returns it unchanged.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.event.business.EventManager;
import ralnelin.de.bririvel.wrapper.modules.event.business.EventManagerImpl;

public final  class EventModule_ProvideEventManagerFactory implements Factory<EventManager> {
  private final EventModule module;
  private final Provider<EventManagerImpl> eventManagerProvider;

  public EventModule_ProvideEventManagerFactory(EventModule module, Provider<EventManagerImpl> eventManagerProvider) {  
    assert module != null;
    this.module = module;
    assert eventManagerProvider != null;
    this.eventManagerProvider = eventManagerProvider;
  }

  @Override 
  public EventManager get() {  
    // The impl is fetched anew on every call. Whether it is one shared instance depends on that
    // provider, not on this class.
    EventManager provided = module.provideEventManager(eventManagerProvider.get());  
    // Enforces the module method's non-null contract: a null return stops here with a
    // NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EventManager> create(EventModule module, Provider<EventManagerImpl> eventManagerProvider) {  
    return new EventModule_ProvideEventManagerFactory(module, eventManagerProvider);
  }
}
