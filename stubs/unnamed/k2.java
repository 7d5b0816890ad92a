// Stand-in for the coroutine channel internals (cancellable continuation); not lock-free, not the real library.
package unnamed;

import kotlin.Result.Failure;
import kotlin.coroutines.Continuation;

public final class k2 {
  public int e = 1;
  public final Continuation delegate;
  private Object result = ChannelSentinels.NONE;
  private boolean suspended;
  r2 segment;
  int index;

  public k2(Continuation delegate) {
    this.delegate = delegate;
  }

  public void e(Object value) {
    v(value, e, null);
  }

  public void v(Object value, int mode, Object onCancellation) {
    synchronized (this) {
      if (result != ChannelSentinels.NONE) throw new IllegalStateException("Already resumed");
      result = value;
      if (!suspended) return;
    }
    delegate.resumeWith(value);
  }

  public void a(r2 segment, int index) {
    this.segment = segment;
    this.index = index;
  }

  public void u() {
    segment = null;
  }

  public Object p() {
    Object r;
    synchronized (this) {
      if (result == ChannelSentinels.NONE) {
        suspended = true;
        return ChannelSentinels.SUSPENDED;
      }
      r = result;
    }
    if (r instanceof Failure) throw k2.<RuntimeException>sneaky(((Failure) r).exception);
    return r;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T sneaky(Throwable t) throws T {
    throw (T) t;
  }
}
