/*
 * Serves the replay channel's start and stop calls. start bumps the lease, marks the replay active
 * and starts the replay service with that lease as an extra. release and isCurrent then compare a
 * given lease against the active one, and Dart is told "paused" when the active replay is
 * released.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.mirenix.mirenix_receiver.VodPlaybackService;

/** Channel "mirenix/vod": the replay's lease and its foreground service. */
public final class VodController implements MethodCallHandler, VodStatusChecker {
    public final Context context;
    public final MessageChannelBase channel;
    public int lease;
    public boolean active;

    public VodController(Context context, BinaryMessenger messenger) {
        this.context = context;
        this.channel = new MessageChannelBase(messenger, "mirenix/vod");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public final void onMethodCall(Pair call, MethodResult result) {
        switch ((String) call.first) {
            case "start":
                // Each start takes a new lease, so after two starts a release or check with lease
                // 1 no longer matches lease 2.
                lease++;
                active = true;
                context.startForegroundService(new Intent(context, VodPlaybackService.class).putExtra("lease", lease));
                result.success(lease);
                return;
            case "stop":
                // stop leaves the lease unchanged but clears active, so isCurrent is false for
                // every lease until the next start.
                active = false;
                context.stopService(new Intent(context, VodPlaybackService.class));
                result.success(null);
                return;
            default:
                result.notImplemented();
        }
    }

    /** Ends the replay if the lease is the active one, and tells Dart it paused. */
    public final void release(int lease) {
        if (active && lease == this.lease) {
            active = false;
            // Because active was cleared first, a second release for the same lease does nothing,
            // so Dart hears "paused" once.
            channel.invokeMethod("paused", lease, null);
        }
    }

    @Override
    public final Object isCurrent(int lease) {
        return active && lease == this.lease;
    }
}
