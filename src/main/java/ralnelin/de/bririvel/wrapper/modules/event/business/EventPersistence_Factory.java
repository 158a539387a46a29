/*
 * Builds an EventPersistence on each get call by running its no-argument constructor and then
 * injecting its fields through the members injector given at construction.
 */
package ralnelin.de.bririvel.wrapper.modules.event.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class EventPersistence_Factory implements Factory<EventPersistence> {
  private final MembersInjector<EventPersistence> membersInjector;

  public EventPersistence_Factory(MembersInjector<EventPersistence> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public EventPersistence get() {  
    EventPersistence instance = new EventPersistence();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<EventPersistence> create(MembersInjector<EventPersistence> membersInjector) {    
    return new EventPersistence_Factory(membersInjector);
  }
}
