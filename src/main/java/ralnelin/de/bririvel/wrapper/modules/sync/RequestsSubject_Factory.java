/*
 * Enum singleton factory: create always returns the single INSTANCE, while each get constructs a
 * new RequestsSubject.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

import dagger.internal.Factory;

/**
 * A {@link Factory} implementation for {@link RequestsSubject}.
 *
 */
@SuppressWarnings("all")
public enum RequestsSubject_Factory implements Factory<RequestsSubject> {
  INSTANCE;

  @Override
  public RequestsSubject get() {  
    return new RequestsSubject();
  }

  public static Factory<RequestsSubject> create() {
    return INSTANCE;
  }
}
