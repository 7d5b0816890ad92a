/*
 * Runs the receiver once from the Dart side and prints what comes back, walking through the audio,
 * settings and replay channels. Replies are printed as they return, and afterwards the messages
 * queued for Dart are decoded and printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.mirenix.mirenix_receiver.MainActivity;

import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DartSide;
import unnamed.MessageCodec;

/**
 * The start, run under Robolectric: launches MainActivity and plays the Dart side through the
 * program's messenger, printing each reply and each message the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public final class ReceiverExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity);
        print("audio start", dart.call("mirenix/audio", "start", Map.of("allowMobile", false)));
        for (int i = 0; i < 3; i++) {
            // Each 960-byte frame is 480 16-bit samples, or 10 ms at 48 kHz.
            print("audio pcm", dart.call("mirenix/audio", "pcm", new byte[960]));
        }
        // The pcm-writer thread drains the queue on its own, so the example sleeps before reading
        // the counts.
        Thread.sleep(200);
        print("audio mute", dart.call("mirenix/audio", "mute", true));
        print("audio pcm", dart.call("mirenix/audio", "pcm", new byte[960]));
        Thread.sleep(200);
        print("audio diagnostics", dart.call("mirenix/audio", "diagnostics", null));
        print("settings save", dart.call("mirenix/settings", "save", "https://mirenix.example"));
        print("settings load", dart.call("mirenix/settings", "load", null));
        print("vod start", dart.call("mirenix/vod", "start", null));
        // Runs the work posted to the main looper before the sent messages are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Object[] message : activity.flutterJNI.messages) {
            // Each entry holds the channel name at index 0 and the encoded message at index 1;
            // duplicate lets it be decoded without moving the stored buffer's position.
            print("to Dart on " + message[0], MessageCodec.INSTANCE.decodeMessage(((ByteBuffer) message[1]).duplicate()));
        }
        print("audio stop", dart.call("mirenix/audio", "stop", null));
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
