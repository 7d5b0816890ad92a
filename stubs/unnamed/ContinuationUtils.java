// Stand-in for the coroutine channel internals (continuation interception); not lock-free, not the real library.
package unnamed;

public final class ContinuationUtils {
  public static Object intercepted(j7 cont) {
    return cont;
  }
}
