/*
 * Encodes a handler's answer with the codec and sends the bytes through the wrapped reply. The
 * answer is a success envelope, an error envelope, or null for a method the handler does not know,
 * which the tests read back as null.
 */
package unnamed;

/** The result of one incoming method call, answered once through the reply it wraps. */
public final class MethodResult {
    public final BinaryReply reply;
    public final MessageCodec codec;

    public MethodResult(BinaryReply reply, MessageCodec codec) {
        this.reply = reply;
        this.codec = codec;
    }

    public final void success(Object result) {
        reply.reply(codec.encodeSuccessEnvelope(result));
    }

    public final void error(String code, String message, Object details) {
        reply.reply(codec.encodeErrorEnvelope(code, message, details));
    }

    public final void notImplemented() {
        reply.reply(null);
    }
}
