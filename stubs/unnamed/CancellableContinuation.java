// Stand-in for the coroutine channel internals (cancellable continuation); not lock-free, not the real library.
package unnamed;

import kotlin.Result.Failure;
import kotlin.coroutines.Continuation;

public final class CancellableContinuation {
  public int resumeMode = 1;
  public final Continuation delegate;
  private Object result = ChannelSentinels.NONE;
  private boolean suspended;
  ChannelSegment segment;
  int index;

  public CancellableContinuation(Continuation delegate) {
    this.delegate = delegate;
  }

  public void resumeWith(Object value) {
    resumeImpl(value, resumeMode, null);
  }

  public void resumeImpl(Object value, int mode, Object onCancellation) {
    synchronized (this) {
      if (result != ChannelSentinels.NONE) throw new IllegalStateException("Already resumed");
      result = value;
      if (!suspended) return;
    }
    delegate.resumeWith(value);
  }

  /**
   * This stub only records the segment and index; unlike kotlinx.coroutines, a cancellation never
   * reaches the segment.
   */
  public void invokeOnCancellation(ChannelSegment segment, int index) {
    this.segment = segment;
    this.index = index;
  }

  public void releaseClaimedReusableContinuation() {
    segment = null;
  }

  public Object getResult() {
    Object r;
    synchronized (this) {
      if (result == ChannelSentinels.NONE) {
        suspended = true;
        return ChannelSentinels.SUSPENDED;
      }
      r = result;
    }
    if (r instanceof Failure) throw CancellableContinuation.<RuntimeException>sneaky(((Failure) r).exception);
    return r;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T sneaky(Throwable t) throws T {
    throw (T) t;
  }
}
