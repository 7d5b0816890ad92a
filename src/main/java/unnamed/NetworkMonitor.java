/*
 * Holds the latest default network and its capabilities. publishState turns them into connected,
 * mobile and allowed flags, hands that map to the listener and also returns it.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/** The default network and whether the session may use it: mobile data only when allowed. */
public final class NetworkMonitor {
    public final ConnectivityManager connectivityManager;
    public final Handler handler;
    public final NetworkListener listener;
    public boolean allowMobile;
    public Network network;
    public NetworkCapabilities capabilities;
    public DefaultNetworkCallback callback;

    public NetworkMonitor(ConnectivityManager connectivityManager, Handler handler, NetworkListener listener) {
        this.connectivityManager = connectivityManager;
        this.handler = handler;
        this.listener = listener;
    }

    public final Map publishState() {
        // Connected needs both a network and capabilities with internet; while either is null, for
        // example after a loss, it is false.
        boolean connected = network != null && capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean mobile = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        HashMap<String, Object> state = new HashMap<>();
        state.put("connected", connected);
        state.put("mobile", mobile);
        // Cellular blocks only when mobile is disallowed: connected and mobile with allowMobile
        // false gives allowed false, and publishing again after allowMobile is set true gives
        // true.
        state.put("allowed", connected && (!mobile || allowMobile));
        listener.onState(state);
        return state;
    }
}
