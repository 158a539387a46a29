/*
 * Supplies AppInstanceManagerImpl objects: get constructs a fresh instance with the no-argument
 * constructor, then has the stored members injector fill its fields before returning it.
 */
package ralnelin.de.bririvel.wrapper.modules.appinstance.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class AppInstanceManagerImpl_Factory implements Factory<AppInstanceManagerImpl> {
  private final MembersInjector<AppInstanceManagerImpl> membersInjector;

  public AppInstanceManagerImpl_Factory(MembersInjector<AppInstanceManagerImpl> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public AppInstanceManagerImpl get() {  
    AppInstanceManagerImpl instance = new AppInstanceManagerImpl();
    // Without this step, every injected field of the returned object would still be null.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AppInstanceManagerImpl> create(MembersInjector<AppInstanceManagerImpl> membersInjector) {  
    return new AppInstanceManagerImpl_Factory(membersInjector);
  }
}
