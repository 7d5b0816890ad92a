/*
 * Sits between the engine's JNI layer and the channels. Outgoing sends store their reply in
 * pendingReplies under an id from nextReplyId, and handlePlatformMessageResponse later removes
 * that entry and calls it. Incoming messages are looked up in handlers by channel name and
 * answered through a PlatformMessageReply bound to the engine's reply id. Both maps are plain
 * HashMaps with no locking of their own.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * The program's binary messenger over the engine: Dart's messages go to the channel registered
 * under their name, and messages to Dart keep their reply under a fresh id until Dart answers.
 */
public final class EngineMessenger implements BinaryMessenger {
    public final FlutterJNI flutterJNI;
    public final HashMap<String, MessageChannelBase> handlers = new HashMap<>();
    public final HashMap<Integer, BinaryReply> pendingReplies = new HashMap<>();
    /**
     * Starts at 1 because 0 is the no-reply id. The first send that awaits a reply gets 1, the
     * next gets 2.
     */
    public int nextReplyId = 1;

    public EngineMessenger(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    @Override
    public void setMessageHandler(String channel, MessageChannelBase handler) {
        // A later registration under the same name replaces the earlier one.
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        int id = 0;
        // Id 0 tells the engine that no answer is awaited.
        if (reply != null) {
            id = nextReplyId++;
            pendingReplies.put(id, reply);
        }
        // The byte count passed is the buffer's position, which matches MessageCodec leaving the
        // position at the end of the written bytes. A null message sends 0 bytes.
        flutterJNI.dispatchPlatformMessage(channel, message, message == null ? 0 : message.position(), id);
    }

    public void handleMessageFromDart(String channel, ByteBuffer message, int replyId) {
        PlatformMessageReply reply = new PlatformMessageReply(flutterJNI, replyId);
        MessageChannelBase handler = handlers.get(channel);
        if (handler == null) {
            // Messages for an unregistered channel still get an answer, the empty reply.
            reply.reply(null);
            return;
        }
        handler.handle(message, reply);
    }

    /** Dart's answer to a message sent with a reply. */
    public void handlePlatformMessageResponse(int id, ByteBuffer reply) {
        // Removing the entry lets each reply fire at most once, and an unknown or repeated id is
        // ignored.
        BinaryReply pending = pendingReplies.remove(id);
        if (pending != null) {
            pending.reply(reply);
        }
    }
}
