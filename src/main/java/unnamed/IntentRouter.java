/*
 * A static bridge from incoming intents to Dart, whose fields FlutterBaseActivity fills in
 * onCreate. route forwards an intent's data URI as the argument of a route method call, with no
 * reply awaited.
 */
package unnamed;

import android.content.Intent;

import kotlin.coroutines.Continuation;

/** Hands intents that carry a URI to Dart, and holds the replay controller for its service. */
public final class IntentRouter {
    public static VodController vodController;
    public static VodStatusChecker vodStatusChecker;
    public static MessageChannelBase channel;

    public static void route(Intent intent) {
        // Intents without data, or arriving before the channel is set, are dropped without notice.
        if (intent != null && intent.getData() != null && channel != null) {
            channel.invokeMethod("route", intent.getDataString(), null);
        }
    }

    public static CancellableContinuation getCancellable(Object continuation) {
        return new CancellableContinuation((Continuation) continuation);
    }
}
