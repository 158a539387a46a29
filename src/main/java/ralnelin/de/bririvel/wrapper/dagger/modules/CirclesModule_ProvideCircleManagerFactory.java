/*
 * Provides the CircleManager binding. On each get it takes a CircleManagerImpl from its provider
 * and passes it through CirclesModule.provideCircleManager, which returns that same object as the
 * interface type. The constructor and create only store the module and the provider.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import javax.inject.Provider;

import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManager;
import ralnelin.de.bririvel.wrapper.modules.circle.business.CircleManagerImpl;

public final class CirclesModule_ProvideCircleManagerFactory
    implements Factory<CircleManager> {
  private final CirclesModule module;
  private final Provider<CircleManagerImpl> circleManagerProvider;

  public CirclesModule_ProvideCircleManagerFactory(
      CirclesModule module, 
      Provider<CircleManagerImpl> circleManagerProvider) {  
    assert module != null;
    this.module = module;
    assert circleManagerProvider != null;
    this.circleManagerProvider = circleManagerProvider;
  }

  @Override
  public CircleManager get() {  
    // The provider is consulted on every call, so whether the manager is shared is decided by that
    // provider, not by this factory.
    CircleManager provided = module.provideCircleManager(circleManagerProvider.get());
    // This rejects a null from the module so that CircleManager consumers cannot be injected with
    // null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CircleManager> create(
      CirclesModule module, 
      Provider<CircleManagerImpl> circleManagerProvider) {  
    return new CirclesModule_ProvideCircleManagerFactory(module, circleManagerProvider);
  }
}
