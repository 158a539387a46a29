/*
 * Signals refused access as an IOException, so it can travel through I/O call paths. It carries a
 * flag telling whether the credentials were forcibly expired, and the setter lets that flag change
 * after construction.
 */
package ralnelin.de.bririvel.wrapper.commons.retrofit;

import java.io.IOException;

public class UnauthorisedException extends IOException{
    private boolean mForciblyExpired;

    public UnauthorisedException(boolean forciblyExpired) {
        super("Unauthorised access to resource.");
        this.mForciblyExpired = forciblyExpired;
    }

    public boolean isForciblyExpired() {
        return mForciblyExpired;
    }

    public void setForciblyExpired(boolean forciblyExpired) {
        this.mForciblyExpired = forciblyExpired;
    }

}
