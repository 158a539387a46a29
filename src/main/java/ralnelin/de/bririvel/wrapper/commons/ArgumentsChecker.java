package ralnelin.de.bririvel.wrapper.commons;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Use this class to perform argument checks in a chain like manner.
 */
public class ArgumentsChecker {
    /**
     * One line per failed check. An empty builder means every check so far has passed.
     */
    private final StringBuilder mBuilder;

    /**
     * Private; instances come from start().
     */
    private ArgumentsChecker() {
        mBuilder = new StringBuilder();
    }

    /**
     * Creates new instance of ArgumentsChecker
     *
     * @return new instance of ArgumentsChecker
     */
    public static ArgumentsChecker start() {
        return new ArgumentsChecker();
    }

    /**
     * Checks if object is not null. If it is null, an error is recorded and reported by {@link #check()}.
     *
     * @param mame   name of the variable for which we are checking object, e.g. "userId"
     * @param object check if this object is not null
     * @return this instance, so you can chain checks
     */
    public ArgumentsChecker checkNonNull(@NonNull String mame, @Nullable Object object) {
        // Failures are recorded, not thrown, so every check in the chain runs and check() reports
        // all of them together.
        if (object == null) {
            mBuilder.append("\n");
            mBuilder.append(mame);
            mBuilder.append(" should not be null");
        }
        return this;
    }

    /**
     * Checks if object is one of allowed values.<br/>
     * If object is null or not in allowed values, an error is recorded and reported by {@link #check()}.<br/>
     * If you just want to check if object is not null, then please use {@link #checkNonNull(String, Object)}
     *
     * @param name          name of the variable for which we are checking object, e.g. "userId"
     * @param object        check if this object is one of allowed values
     * @param allowedValues list (var args) of allowed values
     * @return this instance, so you can chain checks
     */
    public ArgumentsChecker checkValue(@NonNull String name, @Nullable Object object, @NonNull Object... allowedValues) {
        // Matching uses equals(), so an allowed value of another type (Integer vs Long) never
        // matches. With no allowed values, any non-null object fails. Null goes to checkNonNull
        // and is reported as "should not be null".
        if (object != null) {
            for (int n = 0; n < allowedValues.length; ++n) {
                if (object.equals(allowedValues[n])) {
                    return this;
                }
            }
            mBuilder.append("\n");
            mBuilder.append(name);
            mBuilder.append(" should have one of expected values.");
            return this;
        } else {
            return checkNonNull(name, object);
        }
    }

    /**
     * Checks for all conditions specified in chain. Must be called at the end.
     * If there was error, throws IllegalArgumentException.
     */
    public void check() {
        // Nothing is thrown before this call, so a chain that never calls check() never fails.
        // Sample message: "Following arguments failed precondition.\nuserId should not be null".
        if (mBuilder.length() > 0) {
            mBuilder.insert(0, "Following arguments failed precondition.");
            throw new IllegalArgumentException(mBuilder.toString());
        }
    }
}
