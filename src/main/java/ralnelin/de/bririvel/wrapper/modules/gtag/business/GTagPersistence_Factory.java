/*
 * Supplies GTagPersistence instances for Dagger: get() builds one with the empty constructor, then
 * the members injector sets its database helper.
 */
package ralnelin.de.bririvel.wrapper.modules.gtag.business;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class GTagPersistence_Factory implements Factory<GTagPersistence> {
  private final MembersInjector<GTagPersistence> membersInjector;

  public GTagPersistence_Factory(MembersInjector<GTagPersistence> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public GTagPersistence get() {  
    GTagPersistence instance = new GTagPersistence();
    // Injection must happen before the instance is returned, since every persistence method uses
    // mHelper.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<GTagPersistence> create(MembersInjector<GTagPersistence> membersInjector) {  
    return new GTagPersistence_Factory(membersInjector);
  }
}
