package unnamed;

import java.nio.ByteBuffer;

/** A binary reply; null is the empty reply. */
public interface v1 {
    void a(ByteBuffer reply);
}
