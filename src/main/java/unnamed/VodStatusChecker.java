/*
 * Lets a caller ask whether a replay lease is still current.
 */
package unnamed;

public interface VodStatusChecker {
    /** Boolean: whether the lease is the active replay's. */
    Object isCurrent(int lease);
}
