package unnamed;

/** The callback a TimedTask carries. */
public interface TaskCallback {
}
