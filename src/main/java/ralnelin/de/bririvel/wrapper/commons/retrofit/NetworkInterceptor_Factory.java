/*
 * Builds NetworkInterceptor instances for the dependency graph. Each get call constructs a fresh
 * interceptor and fills its injected fields through the members injector before returning it.
 */
package ralnelin.de.bririvel.wrapper.commons.retrofit;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class NetworkInterceptor_Factory implements Factory<NetworkInterceptor> {
  private final MembersInjector<NetworkInterceptor> membersInjector;

  public NetworkInterceptor_Factory(MembersInjector<NetworkInterceptor> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public NetworkInterceptor get() {  
    NetworkInterceptor instance = new NetworkInterceptor();
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static shortcut for the constructor; the factory caches nothing, so every get yields a new
   * instance.
   */
  public static Factory<NetworkInterceptor> create(MembersInjector<NetworkInterceptor> membersInjector) {  
    return new NetworkInterceptor_Factory(membersInjector);
  }
}
