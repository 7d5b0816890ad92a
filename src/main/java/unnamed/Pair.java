/*
 * Carries two untyped values tagged with a kind, so one class serves as a decoded call, a reply
 * target or the motion-event tracker.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.PriorityQueue;

/**
 * A pair picked by kind: 0 a decoded method call (first the method, second the arguments), 1 a
 * message reply (first the BinaryReply, second the codec), 9 the motion-event tracker (first a
 * LongSparseArray of events by id, second a PriorityQueue of the ids).
 */
public final class Pair {
    public static Pair instance;

    public final int kind;
    public final Object first;
    public final Object second;

    public Pair(int kind) {
        // The one-argument form always builds the tracker's empty containers, whatever kind is
        // passed.
        this(kind, new LongSparseArray(), new PriorityQueue());
    }

    public Pair(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Only a kind 1 pair can reply: for other kinds the casts fail with ClassCastException.
     */
    public final void reply(Object message) {
        ((BinaryReply) first).reply(((MessageCodec) second).encodeMessage(message));
    }
}
