// Stand-in for the coroutine channel internals (a segment of cells); not lock-free, not the real library.
package unnamed;

public final class ChannelSegment {
  public final long id;
  final Object[] cells = new Object[ChannelSentinels.segmentSize];
  /**
   * next is only ever set, so every segment stays reachable from the channel's head, unlike the
   * library, which lets passed segments go.
   */
  ChannelSegment next;

  public ChannelSegment(long id) {
    this.id = id;
  }

  // The real one unlinks the previous segment; nothing to clean here.
  public void cleanPrev() {}
}
