package unnamed;

/** The result of one incoming method call, answered once through the reply it wraps. */
public final class MethodCall {
    public final v1 reply;
    public final pi codec;

    public MethodCall(v1 reply, pi codec) {
        this.reply = reply;
        this.codec = codec;
    }

    public final void success(Object result) {
        reply.a(codec.encodeSuccessEnvelope(result));
    }

    public final void error(String code, String message, Object details) {
        reply.a(codec.encodeErrorEnvelope(code, message, details));
    }

    public final void notImplemented() {
        reply.a(null);
    }
}
