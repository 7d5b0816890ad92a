/*
 * Single-method interface transforming one object into another value.
 */
package unnamed;

public interface Converter {
    Object transform(Object value);
}
