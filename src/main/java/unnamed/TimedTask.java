/*
 * Base runnable holding a time value and a callback for subclasses.
 */
package unnamed;

public abstract class TimedTask implements Runnable {
    public TaskCallback callback;
    public long time;

    public TimedTask(long time, TaskCallback callback) {
        this.time = time;
        this.callback = callback;
    }
}
