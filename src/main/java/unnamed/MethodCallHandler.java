/*
 * Takes a decoded call, with the method in first and the arguments in second, and answers through
 * the MethodResult.
 */
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(Pair call, MethodResult result);
}
