package unnamed;

/** A result box: the value, or a Closed for a failure. */
public final class ch {
    public final Object c;

    public ch(Object c) {
        this.c = c;
    }

    /** The failure's throwable, or null for a value. */
    public static Throwable a(Object value) {
        return value instanceof Closed ? ((Closed) value).exception : null;
    }
}
