/*
 * Provides the push sync manager and a shared stream of authentication-error events, both
 * application-scoped.
 */
package ralnelin.de.bririvel.wrapper.dagger.modules;

import dagger.Module;
import dagger.Provides;

import ralnelin.de.bririvel.wrapper.dagger.ApplicationScope;
import ralnelin.de.bririvel.wrapper.modules.sync.AuthErrorEvent;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManager;
import ralnelin.de.bririvel.wrapper.modules.sync.PushSyncManagerImpl;

import rx.subjects.PublishSubject;

@Module
public class SyncModule {

  @Provides @ApplicationScope
  PushSyncManager provideUserManager(PushSyncManagerImpl syncManager) {
    // init runs here, before the manager is returned, so anyone using this binding gets an
    // initialised instance.
    syncManager.init();
    return syncManager;
  }

  @Provides @ApplicationScope
  PublishSubject<AuthErrorEvent> provideAuthErrorSubject() {
    // The profile and user endpoint providers both receive this subject.
    return PublishSubject.create();
  }
}
