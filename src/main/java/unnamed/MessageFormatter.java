/*
 * Builds one string from four values: format("a", null, 3, "b") gives "anull3b".
 */
package unnamed;

public final class MessageFormatter {
    /** Joins the four parts as text; null reads "null". */
    public static String format(Object a, Object b, Object c, Object d) {
        return String.valueOf(a) + b + c + d;
    }
}
