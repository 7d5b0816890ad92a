/*
 * Keeps recorded-video playback audible while the app is in the background. onCreate posts an
 * ongoing low-importance notification with open and pause actions, enters the foreground and takes
 * a partial wake lock. Each start command records a lease. If IntentRouter.vodStatusChecker is
 * missing or does not report that lease as current, the service stops. A PAUSE intent releases
 * IntentRouter.vodController for the lease and stops the service. onDestroy releases the
 * controller for the lease again and frees the wake lock.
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

import unnamed.IntentRouter;
import unnamed.NotificationHelper;
import unnamed.StringUtils;
import unnamed.VodController;
import unnamed.VodStatusChecker;

public final class VodPlaybackService extends Service {
    /**
     * A lease of -1 means no start command has supplied one yet.
     */
    public PowerManager.WakeLock wakeLock; public int lease = -1;
    @Override public final IBinder onBind(final Intent intent) { return null; }
    @Override public final void onCreate() {
        super.onCreate();
        final NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("mirenix-vod", "녹화 다시보기", NotificationManager.IMPORTANCE_LOW));
        final PendingIntent open = PendingIntent.getActivity(this, 2, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The pause action comes back into onStartCommand as a PAUSE intent.
        final PendingIntent pause = PendingIntent.getService(this, 2, new Intent(this, VodPlaybackService.class).setAction("com.mirenix.vod.PAUSE"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification notification = new Notification.Builder(this, "mirenix-vod")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()) + " 녹화 재생 중")
                .setContentText("다른 앱 사용 중에도 소리를 재생합니다.")
                .setContentIntent(open)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .addAction(new Notification.Action.Builder(null, "일시정지", pause).build())
                .build();
        // On Q and later, foreground start goes through NotificationHelper.startVodForeground.
        // Older versions use id 42, distinct from the receive service's 41.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) NotificationHelper.startVodForeground(this, notification);
        else startForeground(42, notification);
        final PowerManager.WakeLock wakeLock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MireNix:vod");
        // Without reference counting, the single release in onDestroy is enough; the lock has no
        // timeout.
        wakeLock.setReferenceCounted(false); wakeLock.acquire();
        this.wakeLock = wakeLock;
    }
    @Override public final void onDestroy() {
        final VodController vc = IntentRouter.vodController;
        // Hands release the lease recorded from the most recent non-PAUSE start command.
        if (vc != null) { vc.release(lease); }
        final PowerManager.WakeLock wl = this.wakeLock;
        if (wl != null && wl.isHeld()) wl.release();
        this.wakeLock = null;
        super.onDestroy();
    }
    @Override public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // After a PAUSE, release runs here and again in onDestroy with the same lease.
        if (StringUtils.areEqual(intent != null ? intent.getAction() : null, "com.mirenix.vod.PAUSE")) {
            final VodController vc = IntentRouter.vodController;
            if (vc != null) { vc.release(lease); }
            stopSelf();
        } else {
            // Non-PAUSE intents replace the lease; a null intent or a missing extra gives -1.
            lease = intent != null ? intent.getIntExtra("lease", -1) : -1;
            final VodStatusChecker vc = IntentRouter.vodStatusChecker;
            // isCurrent returns an Object that is cast to Boolean. For example, a start with lease
            // 3 while 3 is not current makes the service stop at once.
            if (vc == null || !(Boolean) vc.isCurrent(lease)) stopSelf();
        }
        return START_NOT_STICKY;
    }
}
