// Stand-in for the coroutine channel internals (marker symbols); not lock-free, not the real library.
package unnamed;

public final class ChannelSentinels {
  public static final Object NONE = s("NONE");
  public static final Object CLOSED = s("CLOSED");
  public static final Object WAITING = s("WAITING");
  public static final Object RETRY = s("RETRY");
  public static final Object SUSPENDED = s("SUSPENDED");
  public static final int segmentSize = 32;

  private static Object s(String name) {
    return new Object() {
      @Override
      public String toString() {
        return name;
      }
    };
  }
}
