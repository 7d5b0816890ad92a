package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Dart side for the tests and the example: hands messages to the program's messenger
 * and reads back, decoded, what the engine stand-in received.
 */
public final class DartSide {
    /** The success reply of a call that answers null. */
    public static final List<Object> OK = java.util.Collections.singletonList(null);
    public final EngineMessenger messenger;
    /**
     * Ids start at 1000 and rise by one per send, so each lookup finds only its own reply and
     * skips replies recorded for earlier sends.
     */
    public int nextReplyId = 1000;

    public DartSide(FlutterBaseActivity activity) {
        this.messenger = activity.messenger;
    }

    /** The reply: [result], [code, message, details], or null for the empty reply. */
    public Object call(String channel, String method, Object arguments) {
        return send(channel, MessageCodec.INSTANCE.encodeMethodCall(method, arguments));
    }

    public Object message(String channel, Object message) {
        return send(channel, MessageCodec.INSTANCE.encodeMessage(message));
    }

    public Object send(String channel, ByteBuffer message) {
        int id = nextReplyId++;
        // flip makes the written bytes readable from 0, so the buffer must arrive still positioned
        // just after its last written byte.
        messenger.handleMessageFromDart(channel, message == null ? null : message.flip(), id);
        for (Object[] reply : messenger.flutterJNI.replies) {
            if ((int) reply[0] == id) {
                return reply[1] == null ? null : MessageCodec.INSTANCE.decodeMessage(((ByteBuffer) reply[1]).duplicate());
            }
        }
        // A handler that did not reply before handleMessageFromDart returned fails the test here,
        // since the search runs only once.
        throw new AssertionError("no reply on " + channel);
    }

    /** What the program sent to Dart on the channel, decoded: method calls as [method, arguments]. */
    public List<Object> sentOn(String channel) {
        List<Object> sent = new ArrayList<>();
        for (Object[] message : messenger.flutterJNI.messages) {
            if (channel.equals(message[0])) {
                sent.add(MessageCodec.INSTANCE.decodeMessage(((ByteBuffer) message[1]).duplicate()));
            }
        }
        return sent;
    }
}
