// Stand-in for the coroutine channel internals (a segment of cells); not lock-free, not the real library.
package unnamed;

public final class r2 {
  public final long d;
  final Object[] c = new Object[ChannelSentinels.segmentSize];
  r2 n;

  public r2(long d) {
    this.d = d;
  }

  // The real one unlinks the previous segment; nothing to clean here.
  public void a() {}
}
