/*
 * Supplies the auth-error PublishSubject by calling the module's no-argument
 * provideAuthErrorSubject. It throws on null.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.internal.Factory;

import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;

import rx.subjects.PublishSubject;

public final class SyncModule_ProvideAuthErrorSubjectFactory
    implements Factory<PublishSubject<AuthErrorEvent>> {
  private final SyncModule module;

  public SyncModule_ProvideAuthErrorSubjectFactory(SyncModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PublishSubject<AuthErrorEvent> get() {
    // Without scoping around this factory, every get would return a brand-new subject, and events
    // sent on one would not reach listeners of another.
    PublishSubject<AuthErrorEvent> provided = module.provideAuthErrorSubject();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PublishSubject<AuthErrorEvent>> create(SyncModule module) {
    return new SyncModule_ProvideAuthErrorSubjectFactory(module);
  }
}
