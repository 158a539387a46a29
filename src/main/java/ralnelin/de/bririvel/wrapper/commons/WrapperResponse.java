/*
 * Pairs a value with a flag, set by its creator, saying whether the value came from cache; both
 * are fixed in the constructor.
 */
package ralnelin.de.bririvel.wrapper.commons;

public class WrapperResponse<T> {

    private T entitity;
    private boolean fromCache;

    public WrapperResponse(T entity, boolean fromCache) {
        this.entitity = entity;
        this.fromCache = fromCache;
    }


    public T getEntitity() {
        return entitity;
    }

    public boolean isFromCache() {
        return fromCache;
    }

}
