// Stand-in for the coroutine channel internals (Unsafe access); not lock-free, not the real library.
package unnamed;

public final class UnsafeAccess {
  public static final sun.misc.Unsafe unsafe;

  static {
    try {
      var f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
      f.setAccessible(true);
      unsafe = (sun.misc.Unsafe) f.get(null);
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
