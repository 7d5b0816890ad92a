/*
 * Answers restoration put and get calls against the RestorationChannel held in target, and offers
 * a static check of http and https addresses.
 */
package unnamed;

import android.net.Uri;

/**
 * kind 23 serves "flutter/restoration" for the RestorationChannel it holds; any other kind only
 * holds its target (the settings channel's SharedPreferences).
 */
public final class RestorationHandler implements MethodCallHandler {
    public final int kind;
    public final Object target;

    public RestorationHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(Pair call, MethodResult result) {
        RestorationChannel channel = (RestorationChannel) target;
        switch ((String) call.first) {
            case "put":
                // put replaces the stored bytes, and the reply carries no value.
                channel.data = (byte[]) call.second;
                result.success(null);
                return;
            case "get":
                // get marks restoration enabled before answering, so even before any put its map
                // reports enabled true, with data still null.
                channel.enabled = true;
                result.success(RestorationChannel.restorationMessage(channel.data));
                return;
            default:
                result.notImplemented();
        }
    }

    /** An http or https URL with a host. */
    public static boolean isValidAddress(String address) {
        Uri uri = Uri.parse(address);
        String host = uri.getHost();
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && host != null && !host.isEmpty();
    }
}
