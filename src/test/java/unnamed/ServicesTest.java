/*
 * Checks the two foreground services against the shared session state. A session is first started
 * from the Dart side, then a service is started with an Intent whose lease extra names a session.
 * A service whose lease matches keeps running with its notification, and stopping or destroying it
 * ends that session and reports to Dart. A service with a stale lease stops itself and leaves the
 * session and Dart untouched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import com.mirenix.mirenix_receiver.MainActivity;
import com.mirenix.mirenix_receiver.ReceiverService;
import com.mirenix.mirenix_receiver.VodPlaybackService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public final class ServicesTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final DartSide dart = new DartSide(activity);
    /**
     * Static controller read directly for the current lease and active flag of the audio session.
     */
    private final AudioController audio = AppState.audioController;

    /**
     * Builds the service, creates it and delivers one start command with flags 0 and start id 1.
     */
    private static <T extends android.app.Service> ServiceController<T> run(Class<T> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private List<Object> lastSentOn(String channel) {
        List<Object> sent = dart.sentOn(channel);
        // sentOn keeps recording order, so the last entry is the newest message on that channel.
        return (List<Object>) sent.get(sent.size() - 1);
    }

    @Test
    public void receiverServiceKeepsTheSessionAndItsStopActionEndsIt() {
        dart.call("mirenix/audio", "start", null);
        ReceiverService service = run(ReceiverService.class, new Intent().putExtra("lease", audio.lease)).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(41, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("수신 중지", notification.actions[0].title);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // STOP ends the session and sends ["stopped", null] to Dart, and the service stops itself;
        // the wake lock is checked as released only after onDestroy runs.
        service.onStartCommand(new Intent().setAction("com.mirenix.receiver.STOP"), 0, 2);
        assertFalse(audio.active);
        assertEquals(Arrays.asList("stopped", null), lastSentOn("mirenix/audio"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void receiverServiceEndsOnlyTheSessionOfItsLease() {
        dart.call("mirenix/audio", "start", null);
        int lease = audio.lease;
        // lease - 1 names no live session, so that service stops itself, and destroying it leaves
        // audio active. Destroying the service with the current lease ends the session and Dart
        // hears interrupted.
        ServiceController<ReceiverService> other = run(ReceiverService.class, new Intent().putExtra("lease", lease - 1));
        assertTrue(shadowOf(other.get()).isStoppedBySelf());
        other.destroy();
        assertTrue(audio.active);
        run(ReceiverService.class, new Intent().putExtra("lease", lease)).destroy();
        assertFalse(audio.active);
        assertEquals(Arrays.asList("interrupted", null), lastSentOn("mirenix/audio"));
    }

    @Test
    public void replayServiceStaysForItsLeaseAndPauseReleasesIt() {
        // start replies [1], the first replay lease, which makes lease 0 below stale.
        assertEquals(List.of(1), dart.call("mirenix/vod", "start", null));
        ServiceController<VodPlaybackService> stale = run(VodPlaybackService.class, new Intent().putExtra("lease", 0));
        assertTrue(shadowOf(stale.get()).isStoppedBySelf());
        stale.destroy();
        // The stale service sends nothing on mirenix/vod.
        assertTrue(dart.sentOn("mirenix/vod").isEmpty());
        VodPlaybackService service = run(VodPlaybackService.class, new Intent().putExtra("lease", 1)).get();
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
        service.onStartCommand(new Intent().setAction("com.mirenix.vod.PAUSE"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(List.of(List.of("paused", 1)), dart.sentOn("mirenix/vod"));
        // After the pause, lease 1 is no longer current, so isCurrent(1) answers FALSE.
        assertEquals(Boolean.FALSE, IntentRouter.vodStatusChecker.isCurrent(1));
    }

    @Test
    public void replayEndsWithItsServiceOrWithStop() {
        dart.call("mirenix/vod", "start", null);
        run(VodPlaybackService.class, new Intent().putExtra("lease", 1)).destroy();
        assertEquals(List.of(List.of("paused", 1)), dart.sentOn("mirenix/vod"));
        dart.call("mirenix/vod", "start", null);
        // stop replies with the null result and asks for VodPlaybackService to be stopped. The
        // later end of the lease-2 service adds no message, so only the first replay's paused
        // remains.
        assertEquals(DartSide.OK, dart.call("mirenix/vod", "stop", null));
        assertEquals(VodPlaybackService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        run(VodPlaybackService.class, new Intent().putExtra("lease", 2)).destroy();
        assertEquals(1, dart.sentOn("mirenix/vod").size());
    }
}
