/*
 * Maps Dart identifiers to the objects they keep alive. Removal hands the dropped object, or null
 * for an unknown id, to a converter.
 */
package unnamed;

import java.util.HashMap;

/** The strong references Dart holds, by identifier. */
public final class InstanceManager {
    public final HashMap<Long, Object> strongReferences = new HashMap<>();

    public final void remove(InstanceRemoval onRemoved, long id) {
        onRemoved.transform(strongReferences.remove(id));
    }
}
