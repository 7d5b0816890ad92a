/*
 * Keeps the network monitor's record of the default network current and has it republish its state
 * after every change.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkMonitor monitor;

    public DefaultNetworkCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // Every capabilities update replaces both fields, so the monitor holds the latest network
        // together with its matching capabilities.
        monitor.network = network;
        monitor.capabilities = capabilities;
        monitor.publishState();
    }

    @Override
    public final void onLost(Network network) {
        // A loss of some other network, such as an older one after a switch, leaves the tracked
        // network in place.
        if (network.equals(monitor.network)) {
            monitor.network = null;
            monitor.capabilities = null;
            monitor.publishState();
        }
    }
}
