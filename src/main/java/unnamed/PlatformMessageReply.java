/*
 * Sends a single reply to a Flutter platform message identified by replyId. The AtomicBoolean lets
 * only the first reply call reach the engine, even across threads, and later calls only log. A
 * null buffer sends an empty response.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlatformMessageReply implements BinaryReply {
  public final FlutterJNI flutterJNI;
  public final int replyId;
  public final AtomicBoolean replied = new AtomicBoolean(false);
  public PlatformMessageReply(FlutterJNI flutterJNI, int replyId) {
    this.flutterJNI = flutterJNI;
    this.replyId = replyId;
  }

  @Override
  public final void reply(ByteBuffer reply) {
    if (!this.replied.getAndSet(true)) {
      if (reply == null) {
        this.flutterJNI.invokePlatformMessageEmptyResponseCallback(this.replyId);
      } else {
        // The buffer's position is passed as the length, so after writing 12 bytes the position
        // must be 12.
        this.flutterJNI.invokePlatformMessageResponseCallback(this.replyId, reply, reply.position());
      }
    } else {
      Logger.warn("Reply already submitted");
    }
  }
}
