/*
 * Stand-in for the Flutter engine's native bridge (the engine itself is not available here). It
 * draws nothing and runs no Dart: it records, in order, what the engine would receive, so the
 * example and the tests can read it back.
 */
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class FlutterJNI {
    /** Replies to Dart's messages: {Integer replyId, ByteBuffer bytes, or null for the empty reply}. */
    public final ArrayList<Object[]> replies = new ArrayList<>();
    /** Messages to Dart: {String channel, ByteBuffer bytes, Integer replyId}. */
    public final ArrayList<Object[]> messages = new ArrayList<>();
    public final ArrayList<ByteBuffer> pointerPackets = new ArrayList<>();

    public void invokePlatformMessageResponseCallback(int replyId, ByteBuffer reply, int size) {
        replies.add(new Object[]{replyId, copy(reply, size)});
    }

    public void invokePlatformMessageEmptyResponseCallback(int replyId) {
        replies.add(new Object[]{replyId, null});
    }

    public void dispatchPlatformMessage(String channel, ByteBuffer message, int size, int replyId) {
        messages.add(new Object[]{channel, message == null ? null : copy(message, size), replyId});
    }

    /**
     * Unlike the real FlutterJNI, which passes the packet to the native engine, this stub only
     * keeps a copy of the first size bytes.
     */
    public void dispatchPointerDataPacket(ByteBuffer buffer, int size) {
        pointerPackets.add(copy(buffer, size));
    }

    /** The first size bytes, as a buffer positioned at 0 in the sender's byte order. */
    private static ByteBuffer copy(ByteBuffer buffer, int size) {
        ByteBuffer copy = ByteBuffer.allocate(size).order(buffer.order());
        for (int i = 0; i < size; i++) copy.put(buffer.get(i));
        copy.flip();
        return copy;
    }
}
