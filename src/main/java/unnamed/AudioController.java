package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.mirenix.mirenix_receiver.ReceiverService;

import java.lang.ref.Reference;

/**
 * Owns one receiving session: audio focus, PCM player, network monitor and foreground service. The
 * lease changes on every stop, so callbacks tagged with an older lease can be told apart.
 */
public final class AudioController {
    public boolean active;
    public int attempt;
    public final Context context;
    public AudioFocusRequest focusRequest;
    public boolean hasAudioFocus;
    public final Handler handler;
    public int lease;
    public NetworkMonitor networkMonitor;
    public boolean muted;
    public PcmPlayer player;
    public boolean permissionRequested;
    public long retryDeadline;
    public boolean unavailableNotified;
    public final ConnectivityManager connectivityManager;
    public final AudioManager audioManager;
    public final MessageChannelBase channel;

    public AudioController(Context context2, BinaryMessenger messenger) {
        this.context = context2;
        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) context2.getSystemService(AudioManager.class);
        this.connectivityManager = (ConnectivityManager) context2.getSystemService(ConnectivityManager.class);
        this.channel = new MessageChannelBase(messenger, "mirenix/audio");
        this.channel.setMethodCallHandler(new ChannelHandler(5, this));
    }

    /**
     * i is the lease and i2 the attempt the failing player was created with.
     */
    public final void onPlayerFailure(int i, int i2) {
        // Ignore failures reported by an older lease or player attempt
        if (i == this.lease && i2 == this.attempt) {
            // Bumping the attempt makes any later report from the same player stale.
            int i3 = this.attempt + 1;
            this.attempt = i3;
            PcmPlayer pcmPlayer = this.player;
            if (pcmPlayer != null) {
                pcmPlayer.release();
            }
            this.player = null;
            // The pcm handler recreates the player no earlier than 2000 ms from now.
            this.retryDeadline = SystemClock.elapsedRealtime() + 2000;
            // Reported once per session; stop resets the flag.
            if (!this.unavailableNotified) {
                this.unavailableNotified = true;
                this.channel.invokeMethod("audioOutputUnavailable", Boolean.TRUE, null);
            }
        }
    }

    public final void start(boolean allowMobile) {
        Window window = null;
        // Stopping first bumps the lease, so i is a fresh value that every listener below is tied
        // to.
        stop();
        int i = this.lease;
        AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(1);
        AudioFocusRequest.Builder onAudioFocusChangeListener = builder.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build()).setOnAudioFocusChangeListener(new AudioFocusListener(i, this), this.handler);
        this.focusRequest = onAudioFocusChangeListener.build();
        AudioManager audioManager2 = this.audioManager;
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        // 1 means AUDIOFOCUS_REQUEST_GRANTED. A denied request still lets the session start.
        this.hasAudioFocus = audioManager2.requestAudioFocus(audioFocusRequest) == 1;
        createPlayer(i);
        NetworkListener networkListener = new NetworkListener(i, this);
        ConnectivityManager connectivityManager2 = this.connectivityManager;
        NetworkMonitor networkMonitor2 = new NetworkMonitor(connectivityManager2, this.handler, networkListener);
        networkMonitor2.allowMobile = allowMobile;
        Network activeNetwork = connectivityManager2.getActiveNetwork();
        networkMonitor2.network = activeNetwork;
        networkMonitor2.capabilities = activeNetwork != null ? connectivityManager2.getNetworkCapabilities(activeNetwork) : null;
        networkMonitor2.publishState();
        DefaultNetworkCallback networkCallback = new DefaultNetworkCallback(networkMonitor2);
        networkMonitor2.callback = networkCallback;
        connectivityManager2.registerDefaultNetworkCallback(networkCallback, this.handler);
        this.networkMonitor = networkMonitor2;
        this.active = true;
        Context context2 = this.context;
        context2.startForegroundService(new Intent(context2, ReceiverService.class).putExtra("lease", this.lease));
        // Asked at most once per controller, since stop never resets permissionRequested.
        if (Build.VERSION.SDK_INT >= 33 && !this.permissionRequested && context2.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            this.permissionRequested = true;
            Reference reference = AppState.activity;
            if (reference != null) {
                Activity activity = (Activity) reference.get();
                if (activity != null) {
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 41);
                }
            }
        }
        Reference reference2 = AppState.activity;
        if (reference2 != null) {
            Activity activity2 = (Activity) reference2.get();
            if (activity2 != null) {
                window = activity2.getWindow();
            }
        }
        // Keep the screen on while receiving
        if (window != null) {
            window.addFlags(128);
        }
    }

    public final void stop() {
        Window window;
        Activity activity;
        // Also runs at the start of every start(), so it must cope with a controller that was
        // never started.
        this.active = false;
        // Invalidates listeners and players created under the previous lease.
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
            window.clearFlags(128);
        }
        PcmPlayer pcmPlayer = this.player;
        if (pcmPlayer != null) {
            pcmPlayer.release();
        }
        this.player = null;
        AudioFocusRequest audioFocusRequest = this.focusRequest;
        if (audioFocusRequest != null) {
            this.audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        this.focusRequest = null;
        NetworkMonitor networkMonitor2 = this.networkMonitor;
        if (networkMonitor2 != null) {
            DefaultNetworkCallback networkCallback = networkMonitor2.callback;
            if (networkCallback != null) {
                networkMonitor2.connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkMonitor2.callback = null;
        }
        this.networkMonitor = null;
        Context context2 = this.context;
        context2.stopService(new Intent(context2, ReceiverService.class));
    }

    public final void createPlayer(int i) {
        // Every player gets a new attempt number, so failure reports from a replaced player are
        // ignored.
        int currentAttempt = this.attempt + 1;
        this.attempt = currentAttempt;
        try {
            PcmPlayer pcmPlayer = new PcmPlayer(new PlayerEventListener(this, i, currentAttempt, 0), new PlayerEventListener(this, i, currentAttempt, 1), 1.0f);
            // The new player starts with the controller's current focus and mute state.
            pcmPlayer.focused.set(this.hasAudioFocus);
            pcmPlayer.muted.set(this.muted);
            this.player = pcmPlayer;
        } catch (Exception e) {
            // With a matching lease this drops the player and schedules a retry after 2000 ms.
            onPlayerFailure(i, currentAttempt);
        }
    }
}
