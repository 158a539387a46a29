package ralnelin.de.bririvel.wrapper;

/**
 * This interface allows to access the {@link ralnelin.de.bririvel.wrapper.GAWrapper}
 * from Application class.
 */
public interface HasGAWrapper {
    /**
     * Callers such as ConnectivityReceiver treat a null result as no wrapper being available.
     */
    GAWrapper getGAWrapper();
}
