/*
 * Keeps a live broadcast receive session running while the app is in the background. onCreate
 * posts an ongoing low-importance notification with open and stop actions, enters the foreground
 * and takes a partial wake lock. Each start command records a lease number. The service keeps
 * running only while AppState.audioController is active under that same lease; otherwise it stops
 * itself, and a matching controller is stopped first. On destroy it stops the matching session,
 * tells the Flutter side "interrupted" and releases the wake lock and notification.
 */
package com.mirenix.mirenix_receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import unnamed.AppState;
import unnamed.AudioController;
import unnamed.NotificationHelper;
import unnamed.StringUtils;

public final class ReceiverService extends Service {
    /**
     * A lease of -1 means none received yet; it is compared with AudioController.lease to confirm
     * the session belongs to this service.
     */
    public PowerManager.WakeLock wakeLock; public int lease = -1;
    @Override public final IBinder onBind(final Intent intent) { return null; }
    @Override public final void onCreate() {
        super.onCreate();
        final NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("mirenix_receiver", "방송 수신", NotificationManager.IMPORTANCE_LOW));
        final PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The stop action sends a STOP intent back into onStartCommand rather than stopping the
        // service directly.
        final PendingIntent stop = PendingIntent.getService(this, 1, new Intent(this, ReceiverService.class).setAction("com.mirenix.receiver.STOP"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        final Notification notification = new Notification.Builder(this, "mirenix_receiver")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(label + " 방송 수신 중")
                .setContentText("다른 앱 사용 중에도 접속을 유지합니다.")
                .setContentIntent(open)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .addAction(new Notification.Action.Builder(null, "수신 중지", stop).build())
                .build();
        // On Android Q and later, foreground start goes through NotificationHelper; older versions
        // call startForeground directly with id 41.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) NotificationHelper.startForeground(this, notification);
        else startForeground(41, notification);
        final PowerManager.WakeLock wakeLock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MireNix:receiver");
        // Without reference counting, the single release in onDestroy frees the lock however it
        // was acquired. It is taken with no timeout and held until destroy.
        wakeLock.setReferenceCounted(false); wakeLock.acquire();
        this.wakeLock = wakeLock;
    }
    @Override public final void onDestroy() {
        final AudioController ac = AppState.audioController;
        // Audio is torn down only when the active session carries this service's lease, so a
        // session under a different lease is left running.
        if (ac != null && ac.active && ac.lease == this.lease) { ac.stop(); ac.channel.invokeMethod("interrupted", null, null); }
        final PowerManager.WakeLock wl = this.wakeLock;
        if (wl != null && wl.isHeld()) wl.release();
        this.wakeLock = null;
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
    @Override public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A STOP intent keeps the stored lease so it can still match the running session. Any
        // other intent replaces it, and a null intent or a missing extra gives -1.
        if (!StringUtils.areEqual(intent != null ? intent.getAction() : null, "com.mirenix.receiver.STOP")) this.lease = intent != null ? intent.getIntExtra("lease", -1) : -1;
        final AudioController ac = AppState.audioController;
        // Normal start: an active session under the same lease means the service stays up.
        if (!StringUtils.areEqual(intent != null ? intent.getAction() : null, "com.mirenix.receiver.STOP") && ac != null && ac.active && ac.lease == this.lease) return START_NOT_STICKY;
        final AudioController ac2 = AppState.audioController;
        if (ac2 != null) {
            final boolean stop = StringUtils.areEqual(intent != null ? intent.getAction() : null, "com.mirenix.receiver.STOP");
            if (ac2.active && ac2.lease == this.lease) {
                ac2.stop();
                // For example, STOP while the session is active with the same lease stops it and
                // reports "stopped"; a non-STOP start that reaches here reports "interrupted".
                ac2.channel.invokeMethod(stop ? "stopped" : "interrupted", null, null);
            }
        }
        // Every path past the early return ends the service. START_NOT_STICKY stops the system
        // from recreating it after it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }
}
