// Stand-in for the coroutine channel internals (buffered channel); not lock-free, not the real library.
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result.Failure;

public final class ChannelImpl {
  public static final AtomicReferenceFieldUpdater<ChannelImpl, ?> receiveSegmentUpdater =
      AtomicReferenceFieldUpdater.newUpdater(ChannelImpl.class, r2.class, "receiveSegment");
  public static final AtomicLongFieldUpdater<ChannelImpl> receiversCounterUpdater =
      AtomicLongFieldUpdater.newUpdater(ChannelImpl.class, "receivers");
  public static final long sendersCounterOffset;

  static {
    try {
      sendersCounterOffset = UnsafeAccess.unsafe.objectFieldOffset(ChannelImpl.class.getDeclaredField("senders"));
    } catch (NoSuchFieldException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static final Object DONE = new Object();
  private static final Object BROKEN = new Object();

  private volatile long senders;
  private volatile long receivers;
  private volatile r2 receiveSegment;
  private final r2 head = new r2(0);
  private r2 sendSegment = head;
  private volatile boolean closed;
  private Throwable cause;

  public ChannelImpl() {
    receiveSegment = head;
  }

  public boolean isClosed(long sendersCounter, boolean forReceive) {
    return closed && (!forReceive || receivers >= sendersCounter);
  }

  public Throwable closeCause() {
    return cause;
  }

  public long sendersCounter() {
    return senders;
  }

  public synchronized r2 findSegment(long id, r2 start) {
    r2 s = segment(id, start);
    if (receiveSegment.d < s.d) receiveSegment = s;
    return s;
  }

  private static r2 segment(long id, r2 s) {
    while (s.d < id) {
      if (s.n == null) s.n = new r2(s.d + 1);
      s = s.n;
    }
    return s;
  }

  public synchronized Object updateCellReceive(r2 segment, int index, long r, Object waiter) {
    Object c = segment.c[index];
    if (c == null) {
      if (closed) {
        segment.c[index] = BROKEN;
        return ChannelSentinels.RETRY;
      }
      if (waiter == null) return ChannelSentinels.SUSPENDED;
      segment.c[index] = waiter;
      return ChannelSentinels.WAITING;
    }
    if (c == DONE || c == BROKEN || c instanceof ChannelReceiveLoop) return ChannelSentinels.RETRY;
    segment.c[index] = DONE;
    return c;
  }

  public synchronized void send(Object element) {
    if (closed) throw new IllegalStateException("Channel was closed");
    long s = senders;
    sendSegment = segment(s / ChannelSentinels.segmentSize, sendSegment);
    int i = (int) (s % ChannelSentinels.segmentSize);
    senders = s + 1;
    Object c = sendSegment.c[i];
    if (c instanceof ChannelReceiveLoop) {
      sendSegment.c[i] = DONE;
      var w = (ChannelReceiveLoop) c;
      w.state = element;
      resume(w, Boolean.TRUE);
    } else {
      sendSegment.c[i] = element;
    }
  }

  public synchronized void close(Throwable cause) {
    if (closed) return;
    this.cause = cause;
    closed = true;
    for (r2 s = head; s != null; s = s.n) {
      for (int i = 0; i < s.c.length; i++) {
        if (s.c[i] instanceof ChannelReceiveLoop) {
          var w = (ChannelReceiveLoop) s.c[i];
          s.c[i] = BROKEN;
          w.state = ChannelSentinels.CLOSED;
          resume(w, cause == null ? Boolean.FALSE : new Failure(cause));
        }
      }
    }
  }

  private static void resume(ChannelReceiveLoop w, Object value) {
    k2 k = w.continuation;
    w.continuation = null;
    k.e(value);
  }
}
