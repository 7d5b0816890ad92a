// Stand-in for the coroutine channel internals (marker symbols); not lock-free, not the real library.
package unnamed;

public final class ChannelSentinels {
  public static final Object NONE = symbol("NONE");
  public static final Object CLOSED = symbol("CLOSED");
  public static final Object WAITING = symbol("WAITING");
  public static final Object RETRY = symbol("RETRY");
  public static final Object SUSPENDED = symbol("SUSPENDED");
  /**
   * Fixed at 32 here, whereas the library reads its segment size from a system property that
   * defaults to 32.
   */
  public static final int segmentSize = 32;

  private static Object symbol(String name) {
    return new Object() {
      @Override
      public String toString() {
        return name;
      }
    };
  }
}
