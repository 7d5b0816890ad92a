/*
 * A callback that receives a raw answer, or passes a raw answer back.
 */
package unnamed;

import java.nio.ByteBuffer;

/** A binary reply; null is the empty reply. */
public interface BinaryReply {
    void reply(ByteBuffer reply);
}
