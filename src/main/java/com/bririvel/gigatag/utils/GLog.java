/*
 * Routes a message to a sink chosen by the type: logcat at info level, ACRA as a silently reported
 * Throwable, or nothing for SQLITE.
 */
package com.bririvel.gigatag.utils;

import android.util.Log;

import org.acra.ACRA;

public class GLog {

    public static enum GlogType {
        ACRA, LOGCAT, SQLITE
    }

    private static final String TAG = GLog.class.getSimpleName();

    public static void log(String msg, GlogType type) {
        switch (type) {
            case LOGCAT:
                Log.i(TAG, msg);
                break;
            case SQLITE:
                break;
            case ACRA:
                // Wrapping the text in a Throwable lets ACRA file a report without the app
                // crashing.
                Throwable tr = new Throwable(msg);
                ACRA.getErrorReporter().handleSilentException(tr);
                break;


        }
    }


}
