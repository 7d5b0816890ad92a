/*
 * Binds a channel name to a codec and a messenger. Setting either handler installs this object
 * with the messenger, which later calls handle. handle decodes with the codec and passes a reply
 * wrapper built with the same codec. Outgoing calls and messages use that codec too, while holder
 * serves the separate map view.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A named channel on the binary messenger, for method calls or for plain messages. It is also
 * the map view MapIterator walks: holder is a MapHolder.
 */
public final class MessageChannelBase {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec codec;
    public final Object taskQueue;
    /** One of the two is set: this channel carries method calls or plain messages. */
    public MethodCallHandler methodCallHandler;
    public MessageHandler messageHandler;
    public Object holder;

    public MessageChannelBase(BinaryMessenger messenger, String name) {
        this(messenger, name, MessageCodec.INSTANCE, null);
    }

    public MessageChannelBase(BinaryMessenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public final void setMethodCallHandler(MethodCallHandler handler) {
        this.methodCallHandler = handler;
        // Clearing the other handler means handle always has a single path to take.
        this.messageHandler = null;
        // Registers under name, replacing any channel the messenger held for it.
        messenger.setMessageHandler(name, this);
    }

    public final void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
        this.methodCallHandler = null;
        messenger.setMessageHandler(name, this);
    }

    /** A message from Dart on this channel. */
    public final void handle(ByteBuffer message, BinaryReply reply) {
        if (methodCallHandler != null) {
            methodCallHandler.onMethodCall(codec.decodeMethodCall(message), new MethodResult(reply, codec));
        } else {
            // The reply Pair is built with the raw reply and this channel's codec, so the answer
            // goes back in the same encoding.
            messageHandler.onMessage(codec.decodeMessage(message), new Pair(1, reply, codec));
        }
    }

    public final void invokeMethod(String method, Object arguments, BinaryReply reply) {
        // A null reply makes this a send with no answer awaited, using reply id 0.
        messenger.send(name, codec.encodeMethodCall(method, arguments), reply);
    }

    /** Sends a plain message; Dart's answer, decoded, goes to the listener. */
    public final void send(Object message, ReplyListener listener) {
        // The lambda decodes Dart's raw answer before respond sees it. A null buffer decodes to
        // null, which ChannelHandler.respond treats as a channel error.
        messenger.send(name, codec.encodeMessage(message), listener == null ? null : reply -> listener.respond(codec.decodeMessage(reply)));
    }

    /** mode 0 gives the key at index, mode 1 the value. */
    public final Object elementAt(int index, int mode) {
        // Example: index 2 with mode 1 reads array[5]. This is valid only when holder is a
        // MapHolder and index is below its size.
        return ((MapHolder) holder).array[index * 2 + mode];
    }

    public final void removeAt(int index) {
        ((MapHolder) holder).removeAt(index);
    }
}
