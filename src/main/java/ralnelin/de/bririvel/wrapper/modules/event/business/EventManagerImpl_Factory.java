/*
 * Builds an EventManagerImpl on each get call by running its no-argument constructor and then
 * filling its injected fields through the members injector given at construction.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class EventManagerImpl_Factory implements Factory<EventManagerImpl> {
  private final MembersInjector<EventManagerImpl> membersInjector;

  public EventManagerImpl_Factory(MembersInjector<EventManagerImpl> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public EventManagerImpl get() {  
    EventManagerImpl instance = new EventManagerImpl();
    // Fields are injected after construction, so the constructor itself must not use any of the
    // injected services.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<EventManagerImpl> create(MembersInjector<EventManagerImpl> membersInjector) {    
    return new EventManagerImpl_Factory(membersInjector);
  }
}
