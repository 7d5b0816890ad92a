/*
 * Hosts the app's Flutter screen and links it to shared app state. Launch intents go to
 * IntentRouter only on a fresh creation, and each new intent is routed as it arrives. While
 * resumed, the activity publishes itself in AppState.activity and regains audio focus for an
 * active AudioController that has lost it. During active audio the screen is kept on until the
 * activity stops.
 */
package com.mirenix.mirenix_receiver;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Objects;

import unnamed.AppState;
import unnamed.AudioController;
import unnamed.FlutterBaseActivity;
import unnamed.IntentRouter;

public final class MainActivity extends FlutterBaseActivity {
    /**
     * A null bundle means a fresh launch rather than a recreation, so after a rotation the same
     * launch intent is not routed a second time.
     */
    @Override public final void onCreate(final Bundle savedInstanceState) { super.onCreate(savedInstanceState); if (savedInstanceState == null) IntentRouter.route(getIntent()); }
    /**
     * The field is cleared only while it still points at this instance, so a newer instance that
     * resumed earlier keeps its registration.
     */
    @Override public final void onDestroy() { final Reference ref = AppState.activity; if ((ref != null ? (Activity) ref.get() : null) == this) AppState.activity = null; super.onDestroy(); }
    @Override public final void onNewIntent(final Intent intent) { Objects.requireNonNull(intent); super.onNewIntent(intent); IntentRouter.route(intent); }
    @Override public final void onResume() {
        super.onResume();
        // A weak reference lets AppState point at the activity without keeping a destroyed one
        // alive.
        AppState.activity = new WeakReference<Activity>(this);
        final AudioController ac = AppState.audioController;
        // Focus is requested only when a request exists, audio is active and focus is not held;
        // the grant result is stored and copied into the player's focused flag.
        if (ac != null && ac.focusRequest != null && ac.active && !ac.hasAudioFocus) {
            ac.hasAudioFocus = ac.audioManager.requestAudioFocus(ac.focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            if (ac.player != null && ac.player.focused != null) ac.player.focused.set(ac.hasAudioFocus);
        }
        final AudioController ac2 = AppState.audioController;
        // The keep-screen-on flag set here is cleared again in onStop.
        if (ac2 != null && ac2.active) getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override public final void onStop() {
        getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
