/*
 * Reacts to audio focus changes and writes the focus state to the controller and its current
 * player. Callbacks from a listener built for an earlier lease change nothing.
 */
package unnamed;

import android.media.AudioManager;

/** Follows focus changes for one lease; a gain gives focus, any loss takes it. */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final int lease;
    public final AudioController controller;

    public AudioFocusListener(int lease, AudioController controller) {
        this.lease = lease;
        this.controller = controller;
    }

    @Override
    public final void onAudioFocusChange(int change) {
        if (lease != controller.lease) {
            return;
        }
        // Android focus gains are positive constants and losses are negative, so transient and
        // ducking losses also clear focus.
        controller.hasAudioFocus = change > 0;
        PcmPlayer player = controller.player;
        if (player != null) {
            player.focused.set(controller.hasAudioFocus);
        }
    }
}
