/*
 * Forwards a published network state to Dart on the controller's channel, but only while this
 * listener's lease is still the controller's current one, so a monitor left from an ended session
 * stays silent.
 */
package unnamed;

import java.util.Map;

/** Sends the network state of the session with this lease to Dart. */
public final class NetworkListener {
    public final int lease;
    public final AudioController controller;

    public NetworkListener(int lease, AudioController controller) {
        this.lease = lease;
        this.controller = controller;
    }

    public final void onState(Map state) {
        if (lease == controller.lease) {
            controller.channel.invokeMethod("networkState", state, null);
        }
    }
}
