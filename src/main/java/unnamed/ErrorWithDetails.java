/*
 * A runtime exception carrying the code, message and details of a Dart error reply. Passing the
 * message to super also makes getMessage return it.
 */
package unnamed;

/** An error that goes back to Dart as [code, message, details]. */
public final class ErrorWithDetails extends RuntimeException {
    public final String code;
    public final String message;
    public final Object details;

    public ErrorWithDetails(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
