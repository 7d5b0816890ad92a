/*
 * Takes a decoded message and answers it through the reply pair's reply method.
 */
package unnamed;

public interface MessageHandler {
    void onMessage(Object message, Pair reply);
}
