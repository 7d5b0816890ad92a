// Stand-in for the coroutine channel internals (stack-trace recovery mode); not lock-free, not the real library.
package unnamed;

public final class StackTraceRecovery {
  public static int mode;
}
