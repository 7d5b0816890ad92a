package unnamed;

/** A function of one value. */
public interface t9 {
    Object g(Object value);
}
