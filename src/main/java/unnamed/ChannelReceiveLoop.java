/*
 * Performs the suspending "has next" step of reading a segmented channel. Each attempt claims a
 * cell by incrementing the channel's shared receivers counter, then splits the count into a
 * segment id and a cell index. If the cell yields an element, it is stored in state and TRUE is
 * returned. If the channel is closed, state becomes CLOSED and the result is FALSE or the close
 * cause. When the cell is empty, the object registers itself as the cell's Waiter and suspends on
 * a cancellable continuation. onCancellation forwards cell cancellation to that continuation.
 */
package unnamed;

import kotlin.Result.Failure;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class ChannelReceiveLoop implements Waiter {
  /**
   * Set only around the suspending path and cleared once a result is stored or the channel closes.
   */
  public CancellableContinuation continuation;
  /**
   * Holds the last received element, CLOSED after closure, or NONE before any receive.
   */
  public Object state;

  public final ChannelImpl channel;

  public ChannelReceiveLoop(ChannelImpl channel) {
    this.channel = channel;
    this.state = ChannelSentinels.NONE;
  }

  @Override
  public final void onCancellation(ChannelSegment segment, int index) {
    var cont = continuation;
    if (cont != null) cont.invokeOnCancellation(segment, index);
  }

  public final Object receive(Continuation cont) {
    var curSegm = (ChannelSegment) ChannelImpl.receiveSegmentUpdater.get(channel);
    while (true) {
      if (channel.isClosed(UnsafeAccess.unsafe.getLongVolatile(channel, ChannelImpl.sendersCounterOffset), true)) {
        state = ChannelSentinels.CLOSED;
        var cause = channel.closeCause();
        if (cause != null) {
          // sneakyThrow never returns normally; the throw keyword only lets the compiler see this
          // branch end.
          throw sneakyThrow(cause);
        }
        return Boolean.FALSE;
      }
      // The increment gives each receiver a unique cell. With a segment size of 32, r = 70 gives
      // segment 2 and cell 6.
      long r = ChannelImpl.receiversCounterUpdater.getAndIncrement(channel);
      long s = ChannelSentinels.segmentSize;
      long id = r / s;
      int i = (int) (r % s);
      ChannelSegment segm;
      if (curSegm.id != id) {
        segm = channel.findSegment(id, curSegm);
        // If no segment is found, the loop claims a fresh counter value.
        if (segm == null) continue;
      } else {
        segm = curSegm;
      }
      // The first attempt passes no waiter, so it cannot park this receiver in the cell.
      var result = channel.updateCellReceive(segm, i, r, null);
      if (result == ChannelSentinels.WAITING) {
        Logger.warn("unreachable");
        return null;
      }
      if (result == ChannelSentinels.RETRY) {
        // On RETRY, cleanPrev runs when senders have already passed this index; the loop then
        // claims the next index starting from this segment.
        if (r < channel.sendersCounter()) segm.cleanPrev();
        curSegm = segm;
        continue;
      }
      if (result == ChannelSentinels.SUSPENDED) {
        var cancellable = IntentRouter.getCancellable(IntrinsicsKt.intercepted(cont));
        resumed: {
          try {
            // The continuation is stored before the waiter is handed to the cell, so whoever
            // reaches the parked waiter can find it.
            this.continuation = cancellable;
            var result2 = channel.updateCellReceive(segm, i, r, this);
            if (result2 == ChannelSentinels.WAITING) {
              // WAITING means this receiver is parked in the cell; onCancellation attaches
              // cancellation for exactly that cell.
              onCancellation(segm, i);
            } else {
              if (result2 == ChannelSentinels.RETRY) {
                if (r < channel.sendersCounter()) segm.cleanPrev();
                // Retrying restarts from the channel's current receive segment, now passing this
                // as waiter so any later empty cell can park it.
                var retrySegm = (ChannelSegment) ChannelImpl.receiveSegmentUpdater.get(channel);
                while (true) {
                  if (channel.isClosed(UnsafeAccess.unsafe.getLongVolatile(channel, ChannelImpl.sendersCounterOffset), true)) {
                    var cont2 = this.continuation;
                    this.continuation = null;
                    state = ChannelSentinels.CLOSED;
                    var cause = channel.closeCause();
                    if (cause == null) {
                      // When the channel closes during the retry, the continuation is resumed
                      // directly with FALSE or the cause, skipping the resumeImpl below.
                      cont2.resumeWith(Boolean.FALSE);
                      break resumed;
                    }
                    cont2.resumeWith(new Failure(cause));
                    break resumed;
                  }
                  long r2 = ChannelImpl.receiversCounterUpdater.getAndIncrement(channel);
                  long s2 = ChannelSentinels.segmentSize;
                  long id2 = r2 / s2;
                  int i2 = (int) (r2 % s2);
                  ChannelSegment segm2;
                  if (retrySegm.id != id2) {
                    segm2 = channel.findSegment(id2, retrySegm);
                    if (segm2 == null) continue;
                  } else {
                    segm2 = retrySegm;
                  }
                  var result3 = channel.updateCellReceive(segm2, i2, r2, this);
                  if (result3 == ChannelSentinels.WAITING) {
                    onCancellation(segm2, i2);
                    break resumed;
                  }
                  if (result3 == ChannelSentinels.RETRY) {
                    if (r2 < channel.sendersCounter()) segm2.cleanPrev();
                    retrySegm = segm2;
                    continue;
                  }
                  // A waiter is already being passed at this point, so SUSPENDED is treated as a
                  // state error.
                  if (result3 == ChannelSentinels.SUSPENDED) throw new IllegalStateException("unexpected");
                  segm2.cleanPrev();
                  this.state = result3;
                  this.continuation = null;
                  break;
                }
              } else {
                segm.cleanPrev();
                this.state = result2;
                this.continuation = null;
              }
              // An element was found without parking, so the continuation resumes at once with
              // TRUE.
              cancellable.resumeImpl(Boolean.TRUE, cancellable.resumeMode, null);
            }
          } catch (Throwable e) {
            // On any failure, the claimed reusable continuation is released before the throwable
            // is passed on.
            cancellable.releaseClaimedReusableContinuation();
            throw e;
          }
        }
        // Returns either the resumed value or the coroutine suspension marker.
        return cancellable.getResult();
      }
      // Fast path: the element is taken without suspending.
      segm.cleanPrev();
      state = result;
      return Boolean.TRUE;
    }
  }

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
