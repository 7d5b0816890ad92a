/*
 * A process-wide atomic counter for motion event ids, starting at 0.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class EventIds {
    /** The last id given to a tracked motion event. */
    public static final AtomicLong counter = new AtomicLong();
}
