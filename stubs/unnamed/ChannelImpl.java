// Stand-in for the coroutine channel internals (buffered channel); not lock-free, not the real library.
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result.Failure;

public final class ChannelImpl {
  public static final AtomicReferenceFieldUpdater<ChannelImpl, ?> receiveSegmentUpdater =
      AtomicReferenceFieldUpdater.newUpdater(ChannelImpl.class, ChannelSegment.class, "receiveSegment");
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
  private volatile ChannelSegment receiveSegment;
  private final ChannelSegment head = new ChannelSegment(0);
  private ChannelSegment sendSegment = head;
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

  public synchronized ChannelSegment findSegment(long id, ChannelSegment start) {
    ChannelSegment s = segment(id, start);
    if (receiveSegment.id < s.id) receiveSegment = s;
    return s;
  }

  private static ChannelSegment segment(long id, ChannelSegment s) {
    while (s.id < id) {
      if (s.next == null) s.next = new ChannelSegment(s.id + 1);
      s = s.next;
    }
    return s;
  }

  public synchronized Object updateCellReceive(ChannelSegment segment, int index, long r, Object waiter) {
    Object c = segment.cells[index];
    if (c == null) {
      if (closed) {
        segment.cells[index] = BROKEN;
        return ChannelSentinels.RETRY;
      }
      if (waiter == null) return ChannelSentinels.SUSPENDED;
      segment.cells[index] = waiter;
      return ChannelSentinels.WAITING;
    }
    if (c == DONE || c == BROKEN || c instanceof ChannelReceiveLoop) return ChannelSentinels.RETRY;
    segment.cells[index] = DONE;
    return c;
  }

  /**
   * send never suspends. With no waiting receiver the element just stays in its cell, as in an
   * unlimited buffer, whatever capacity the library's channel would have. A closed channel throws
   * a plain IllegalStateException rather than the library's ClosedSendChannelException.
   */
  public synchronized void send(Object element) {
    if (closed) throw new IllegalStateException("Channel was closed");
    long s = senders;
    sendSegment = segment(s / ChannelSentinels.segmentSize, sendSegment);
    int i = (int) (s % ChannelSentinels.segmentSize);
    senders = s + 1;
    Object c = sendSegment.cells[i];
    if (c instanceof ChannelReceiveLoop) {
      sendSegment.cells[i] = DONE;
      var w = (ChannelReceiveLoop) c;
      w.state = element;
      resume(w, Boolean.TRUE);
    } else {
      sendSegment.cells[i] = element;
    }
  }

  public synchronized void close(Throwable cause) {
    if (closed) return;
    this.cause = cause;
    closed = true;
    for (ChannelSegment s = head; s != null; s = s.next) {
      for (int i = 0; i < s.cells.length; i++) {
        if (s.cells[i] instanceof ChannelReceiveLoop) {
          var w = (ChannelReceiveLoop) s.cells[i];
          s.cells[i] = BROKEN;
          w.state = ChannelSentinels.CLOSED;
          resume(w, cause == null ? Boolean.FALSE : new Failure(cause));
        }
      }
    }
  }

  private static void resume(ChannelReceiveLoop w, Object value) {
    CancellableContinuation k = w.continuation;
    w.continuation = null;
    k.resumeWith(value);
  }
}
