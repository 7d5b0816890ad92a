// Stand-in for the coroutine channel internals (continuation); not lock-free, not the real library.
package unnamed;

public interface j7 {
  void resumeWith(Object result);
}
