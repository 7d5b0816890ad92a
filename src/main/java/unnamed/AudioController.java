/*
 * Runs one audio-receiving session at a time for a method channel. start() first calls stop(),
 * then requests media audio focus, creates a PcmPlayer, and seeds and registers a NetworkMonitor
 * on the default network. It also starts the foreground ReceiverService and keeps the activity's
 * screen on. stop() undoes each of these steps. Every stop() bumps lease, and lease and attempt
 * are captured by each listener, so onPlayerFailure acts only on reports from the current
 * session's current player. An accepted failure releases the player, sets a two-second retry
 * deadline, and notifies the channel once per session.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.mirenix.mirenix_receiver.ReceiverService;

import java.lang.ref.Reference;

public final class AudioController {
    /**
     * Set true only at the end of start(), after every resource is in place; stop() clears it
     * first.
     */
    public boolean active;
    /**
     * Incremented by createPlayer and by each accepted failure, so listeners of any earlier player
     * hold an older value.
     */
    public int attempt;
    public final Context context;
    public AudioFocusRequest focusRequest;
    public boolean hasAudioFocus;
    public final Handler handler;
    /**
     * Incremented by every stop(), including the one inside start(), so each session gets its own
     * value.
     */
    public int lease;
    public NetworkMonitor networkMonitor;
    public boolean muted;
    public PcmPlayer player;
    /**
     * stop() never clears this, so the notification permission is requested at most once per
     * controller.
     */
    public boolean permissionRequested;
    /**
     * elapsedRealtime milliseconds; stop() resets it to 0.
     */
    public long retryDeadline;
    public boolean unavailableNotified;
    public final ConnectivityManager connectivityManager;
    public final AudioManager audioManager;
    public final MessageChannelBase channel;

    public AudioController(Context context, BinaryMessenger messenger) {
        this.context = context;
        // Focus-change and network callbacks are posted to this main-thread handler.
        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = context.getSystemService(AudioManager.class);
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.channel = new MessageChannelBase(messenger, "mirenix/audio");
        this.channel.setMethodCallHandler(new ChannelHandler(5, this));
    }

    /**
     * lease and attempt are those the failing player was created with.
     */
    public final void onPlayerFailure(int lease, int attempt) {
        // Ignore failures reported by an older lease or player attempt
        if (lease == this.lease && attempt == this.attempt) {
            // Trace: createPlayer sets attempt to 4; a failure reported with attempt 4 matches and
            // moves it to 5, so any later report from that same player is ignored.
            this.attempt++;
            PcmPlayer pcmPlayer = this.player;
            if (pcmPlayer != null) {
                pcmPlayer.release();
            }
            // The player stays null after a failure; nothing here recreates it.
            this.player = null;
            this.retryDeadline = SystemClock.elapsedRealtime() + 2000;
            if (!this.unavailableNotified) {
                this.unavailableNotified = true;
                // unavailableNotified keeps this to a single call until stop() clears the flag.
                this.channel.invokeMethod("audioOutputUnavailable", Boolean.TRUE, null);
            }
        }
    }

    public final void start(boolean allowMobile) {
        Window window = null;
        // Stopping first bumps the lease, so lease is a fresh value that every listener below is
        // tied to.
        stop();
        // Captured after stop(), so the focus listener, the player listeners and the network
        // listener all share this session's value.
        int lease = this.lease;
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setOnAudioFocusChangeListener(new AudioFocusListener(lease, this), this.handler).build();
        // A denied request still lets the session start.
        this.hasAudioFocus = this.audioManager.requestAudioFocus(this.focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        // Runs after hasAudioFocus is set, because createPlayer copies that flag into the new
        // player.
        createPlayer(lease);
        NetworkListener networkListener = new NetworkListener(lease, this);
        NetworkMonitor monitor = new NetworkMonitor(connectivityManager, this.handler, networkListener);
        monitor.allowMobile = allowMobile;
        // The monitor is seeded with the current network and publishes it before the callback is
        // registered, so state is reported even if no callback ever fires.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        monitor.network = activeNetwork;
        monitor.capabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
        monitor.publishState();
        DefaultNetworkCallback networkCallback = new DefaultNetworkCallback(monitor);
        monitor.callback = networkCallback;
        connectivityManager.registerDefaultNetworkCallback(networkCallback, this.handler);
        this.networkMonitor = monitor;
        // Marked active only after focus, player and network setup have all been attempted.
        this.active = true;
        context.startForegroundService(new Intent(context, ReceiverService.class).putExtra("lease", this.lease));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !this.permissionRequested && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Set even when no live activity exists below, so a missed request is not retried.
            this.permissionRequested = true;
            Reference reference = AppState.activity;
            if (reference != null) {
                Activity activity = (Activity) reference.get();
                if (activity != null) {
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 41);
                }
            }
        }
        // AppState.activity is a Reference that may be null or cleared; either case simply skips
        // the screen flag.
        Reference reference2 = AppState.activity;
        if (reference2 != null) {
            Activity activity2 = (Activity) reference2.get();
            if (activity2 != null) {
                window = activity2.getWindow();
            }
        }
        // Keep the screen on while receiving
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void stop() {
        Window window;
        Activity activity;
        this.active = false;
        // Bumping lease first makes every listener from the previous session stale before any
        // teardown runs.
        this.lease++;
        this.hasAudioFocus = false;
        this.muted = false;
        this.unavailableNotified = false;
        this.retryDeadline = 0;
        Reference reference = AppState.activity;
        if (reference == null || (activity = (Activity) reference.get()) == null) {
            window = null;
        } else {
            window = activity.getWindow();
        }
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        PcmPlayer pcmPlayer = this.player;
        if (pcmPlayer != null) {
            pcmPlayer.release();
        }
        this.player = null;
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        if (audioFocusRequest != null) {
            // Runs only if start() created a request; otherwise focus was never requested.
            this.audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        this.focusRequest = null;
        NetworkMonitor monitor = this.networkMonitor;
        if (monitor != null) {
            DefaultNetworkCallback networkCallback = monitor.callback;
            if (networkCallback != null) {
                // Unregistering stops the monitor from receiving further network changes.
                monitor.connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            monitor.callback = null;
        }
        this.networkMonitor = null;
        // Sent even when no session was running, as with the other steps here.
        context.stopService(new Intent(context, ReceiverService.class));
    }

    public final void createPlayer(int lease) {
        // Each player gets a new attempt number, which both of its listeners carry.
        int currentAttempt = this.attempt + 1;
        this.attempt = currentAttempt;
        try {
            PcmPlayer pcmPlayer = new PcmPlayer(new PlayerEventListener(this, lease, currentAttempt, 0), new PlayerEventListener(this, lease, currentAttempt, 1), 1.0f);
            // The new player begins with the controller's current focus and mute state.
            pcmPlayer.focused.set(this.hasAudioFocus);
            pcmPlayer.muted.set(this.muted);
            this.player = pcmPlayer;
        } catch (Exception e) {
            // currentAttempt still matches this.attempt here, so the failure is accepted
            // immediately.
            onPlayerFailure(lease, currentAttempt);
        }
    }
}
