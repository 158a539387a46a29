/*
 * Lifecycle contract for push synchronization: init starts it and onDestroy stops it.
 */
package ralnelin.de.bririvel.wrapper.modules.sync;

public interface PushSyncManager {

	void init();

	void onDestroy();
}
