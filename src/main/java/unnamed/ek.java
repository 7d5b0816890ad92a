package unnamed;

/** The unit value. */
public final class ek {
    public static final ek a = new ek();
}
