// Stand-in for the coroutine channel internals (waiter cancellation handler); not lock-free, not the real library.
package unnamed;

public interface Waiter {
  void onCancellation(ChannelSegment segment, int index);
}
