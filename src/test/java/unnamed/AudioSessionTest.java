/*
 * Drives the audio channel end to end under Robolectric: each test starts a session through
 * DartSide, then checks the AudioController held in AppState, the player it made, the activity
 * window and what was sent to Dart. Player counts come from the real pcm-writer thread, so they
 * are polled, while work posted to the main handler runs only when a test idles the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.WindowManager.LayoutParams;

import com.mirenix.mirenix_receiver.MainActivity;
import com.mirenix.mirenix_receiver.ReceiverService;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public final class AudioSessionTest {
    /**
     * Field initializers run in order, so setup has created the activity and its controller before
     * AppState.audioController is read below.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final DartSide dart = new DartSide(activity);
    private final AudioController audio = AppState.audioController;
    private final Application app = RuntimeEnvironment.getApplication();

    private Object audioCall(String method, Object arguments) {
        return dart.call("mirenix/audio", method, arguments);
    }

    private static void waitFor(PcmPlayer player, String count, long value) throws InterruptedException {
        // Polls for up to 200 rounds of 10 ms, about two seconds. The counts are boxed Longs, so
        // callers pass 1L, because an Integer 1 would never equal them.
        for (int i = 0; i < 200 && !player.diagnostics().get(count).equals(value); i++) Thread.sleep(10);
        assertEquals(value, player.diagnostics().get(count));
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void sessionPlaysMutesAndStops() throws Exception {
        // A success envelope decodes to a one-element list, so start's true arrives as [true].
        assertEquals(List.of(true), audioCall("start", Map.of("allowMobile", true)));
        assertTrue(audio.active);
        assertTrue(screenKeptOn());
        // Starting a session starts ReceiverService with the new lease as its extra.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), service.getComponent().getClassName());
        assertEquals(audio.lease, service.getIntExtra("lease", -1));
        // start publishes the network state, so it is the first message on the channel.
        assertEquals("networkState", ((List) dart.sentOn("mirenix/audio").get(0)).get(0));
        PcmPlayer player = audio.player;
        assertTrue(player.focused.get());
        // DartSide.OK is the reply to a success with no value.
        assertEquals(DartSide.OK, audioCall("pcm", new byte[960]));
        waitFor(player, "framesWritten", 1L);
        assertEquals(DartSide.OK, audioCall("mute", true));
        audioCall("pcm", new byte[960]);
        // A muted frame is still taken from the queue but counted as dropped rather than written.
        waitFor(player, "framesDropped", 1L);
        assertEquals(Map.of("framesWritten", 1L, "framesDropped", 1L), ((List) audioCall("diagnostics", null)).get(0));
        assertEquals(DartSide.OK, audioCall("stop", null));
        assertFalse(audio.active);
        assertNull(audio.player);
        assertFalse(screenKeptOn());
        // With no player, diagnostics answers an empty map.
        assertEquals(List.of(Map.of()), audioCall("diagnostics", null));
    }

    @Test
    public void badArgumentsGiveTheirErrorCodes() {
        // Bad arguments come back as error envelopes whose first element is the error code.
        assertEquals("invalid_mute", ((List) audioCall("mute", "yes")).get(0));
        assertEquals("invalid_network_policy", ((List) audioCall("allowMobile", 1)).get(0));
        // A start that fails is rolled back: the half-started session is stopped.
        audioCall("start", null);
        int lease = audio.lease;
        // The failed start still takes one new lease, as the lease + 1 check shows.
        assertEquals("device_unavailable", ((List) audioCall("start", "allowMobile")).get(0));
        assertFalse(audio.active);
        assertEquals(lease + 1, audio.lease);
        // A watch link is refused with the same code as a failed start.
        assertEquals("device_unavailable", ((List) audioCall("openYouTubeChannel", "https://www.youtube.com/watch?v=1")).get(0));
        // An unknown method gets the empty reply, which DartSide returns as null.
        assertNull(audioCall("unknown", null));
    }

    @Test
    public void linksAndSettingsOpenOtherActivities() {
        // A live-channel link opens an activity whose data is the link itself.
        assertEquals(DartSide.OK, audioCall("openYouTubeChannel", "https://www.youtube.com/@mirenix/live"));
        assertEquals("https://www.youtube.com/@mirenix/live", shadowOf(app).getNextStartedActivity().getDataString());
        audioCall("networkSettings", null);
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void failedPlayerIsReportedOnceAndRecreatedAfterTheDelay() {
        audioCall("start", null);
        PcmPlayer failed = audio.player;
        // The writer-side listener only posts, so the report takes effect once the main looper is
        // idled.
        failed.onWriterFailure.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(audio.player);
        // A second report for the same lease and attempt is ignored, so Dart hears
        // audioOutputUnavailable only once.
        new PlayerEventListener(audio, audio.lease, audio.attempt, 0).run();
        assertEquals(1, dart.sentOn("mirenix/audio").stream().filter(m -> ((List) m).get(0).equals("audioOutputUnavailable")).count());
        // Before the retry delay has passed, a frame does not recreate the player.
        audioCall("pcm", new byte[2]);
        assertNull(audio.player);
        // Advancing the looper clock by 2 s lets the delayed retry run, and the next frame then
        // creates a new player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        audioCall("pcm", new byte[2]);
        assertNotNull(audio.player);
        assertNotSame(failed, audio.player);
        // A report from the replaced player is stale.
        PcmPlayer current = audio.player;
        // This listener still holds the earlier attempt number, which no longer matches
        // audio.attempt.
        failed.onFailure.run();
        assertSame(current, audio.player);
    }

    @Test
    public void focusIsFollowedAndAskedAgainOnResume() {
        audioCall("start", null);
        // Keeps the listener registered with the last focus request, so focus changes can be
        // simulated by hand.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio.audioManager).getLastAudioFocusRequest().listener;
        // Losing focus clears both the controller's flag and the player's focused flag, so later
        // frames are dropped.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(audio.hasAudioFocus);
        assertFalse(audio.player.focused.get());
        // Resuming the activity requests focus again.
        controller.pause().resume();
        assertTrue(audio.hasAudioFocus);
        assertTrue(audio.player.focused.get());
        // A listener of an earlier session no longer counts.
        audioCall("start", null);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(audio.hasAudioFocus);
    }

    @Test
    public void networkChangesFollowTheMobilePolicy() {
        audioCall("start", Map.of("allowMobile", false));
        ConnectivityManager cm = audio.connectivityManager;
        // Capabilities with cellular transport and internet make the state both connected and
        // mobile.
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // This is the one network callback the session registered.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onCapabilitiesChanged(cm.getActiveNetwork(), cellular);
        List<Object> sent = dart.sentOn("mirenix/audio");
        assertEquals(List.of("networkState", Map.of("connected", true, "mobile", true, "allowed", false)), sent.get(sent.size() - 1));
        // Changing the policy returns the new state at once, now allowed.
        assertEquals(List.of(Map.of("connected", true, "mobile", true, "allowed", true)), audioCall("allowMobile", true));
        // onLost leaves no capabilities, so even mobile reads false.
        callback.onLost(cm.getActiveNetwork());
        sent = dart.sentOn("mirenix/audio");
        assertEquals(List.of("networkState", Map.of("connected", false, "mobile", false, "allowed", false)), sent.get(sent.size() - 1));
    }
}
