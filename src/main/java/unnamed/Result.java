/*
 * Wraps one value that is either a plain result or a kotlin Result.Failure, which exceptionOrNull
 * unpacks.
 */
package unnamed;

import kotlin.Result.Failure;

/** A result box: the value, or a Failure. */
public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    /** The failure's throwable, or null for a value. */
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
