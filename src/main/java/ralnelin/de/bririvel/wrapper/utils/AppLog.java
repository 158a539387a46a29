/*
 * Wraps android.util.Log behind one process-wide threshold held in a volatile static. Every
 * logging method checks that threshold through on() and passes the message to Log only when the
 * level is high enough.
 */
package ralnelin.de.bririvel.wrapper.utils;

import android.util.Log;

/**
 * The wrapper's logger. Messages below the set level are dropped; NONE drops all.
 */
public final class AppLog {

    /**
     * Declaration order is the ranking that on() compares, so reordering the constants changes
     * which messages pass.
     */
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR, NONE
    }

    private static final String TAG = "GAWrapper";

    /**
     * DEBUG by default, so all messages are logged until setLogLevel is called. volatile makes a
     * change on one thread visible to logging on others.
     */
    private static volatile LogLevel sLogLevel = LogLevel.DEBUG;

    private AppLog() {
    }

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    private static boolean on(LogLevel level) {
        // Compares ordinals. With the level set to WARN (2), DEBUG (0) gives -2 and is dropped,
        // while ERROR (3) gives 1 and is logged. NONE is last, so every real level falls below it.
        return level.compareTo(sLogLevel) >= 0;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (on(LogLevel.DEBUG)) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (on(LogLevel.INFO)) Log.i(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (on(LogLevel.WARN)) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (on(LogLevel.ERROR)) Log.e(tag, msg);
    }

    public static void e(String msg, Throwable t) {
        e(TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (on(LogLevel.ERROR)) Log.e(tag, msg, t);
    }
}
