/*
 * Turns values into direct ByteBuffers and back with Java serialization, so every value sent must
 * be Serializable. Method calls, success envelopes and error envelopes are all plain lists built
 * on encodeMessage. That is why ChannelHandler.respond can tell success from error by list size
 * alone.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * The message codec, in plain java.io object streams. A method call is [method, arguments], a
 * success envelope [result], an error envelope [code, message, details]. Encoded buffers leave
 * their position at the end of the bytes; buffers to decode start at 0.
 */
public final class MessageCodec {
    public static final MessageCodec INSTANCE = new MessageCodec();

    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            // A null value becomes a null buffer, the empty reply, and decodes back to null.
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(message);
            out.close();
            // The direct buffer is sized exactly to the bytes, and put leaves its position at that
            // size, which EngineMessenger reads as the length.
            return ByteBuffer.allocateDirect(bytes.size()).put(bytes.toByteArray());
        } catch (IOException e) {
            // Write failures, such as a value that is not Serializable, surface as
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unsupported value: " + message, e);
        }
    }

    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Reads from the current position to the limit and advances the position, so a buffer can
        // be decoded only once.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }

    public ByteBuffer encodeMethodCall(String method, Object arguments) {
        return encodeMessage(Arrays.asList(method, arguments));
    }

    public Pair decodeMethodCall(ByteBuffer message) {
        List call = (List) decodeMessage(message);
        // The decoded list must hold at least two elements, the method and then the arguments, or
        // get throws.
        return new Pair(0, call.get(0), call.get(1));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encodeMessage(AppState.wrap(result));
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encodeMessage(Arrays.asList(code, message, details));
    }
}
