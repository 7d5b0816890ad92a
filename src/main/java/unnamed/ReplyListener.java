/*
 * Has one method, called once a message sent to Dart gets its answer.
 */
package unnamed;

/** Takes Dart's decoded answer to a message sent to it. */
public interface ReplyListener {
    void respond(Object reply);
}
