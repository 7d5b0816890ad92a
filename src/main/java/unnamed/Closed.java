package unnamed;

/** A failed result. */
public final class Closed {
    public final Throwable exception;

    public Closed(Throwable exception) {
        this.exception = exception;
    }
}
