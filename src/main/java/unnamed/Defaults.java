/*
 * A shared immutable empty map, returned as diagnostics when no player exists.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class Defaults {
    public static final Map empty = Collections.emptyMap();
}
