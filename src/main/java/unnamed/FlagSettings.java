/*
 * A process-wide set of enabled flag keys, held in a plain HashSet with no synchronization.
 */
package unnamed;

import java.util.HashSet;

public final class FlagSettings {
    /** The keys of the enabled flags. */
    public static final HashSet<String> enabledKeys = new HashSet<>();
}
