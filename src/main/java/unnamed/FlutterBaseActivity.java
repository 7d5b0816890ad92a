/*
 * Builds the engine bridge in onCreate. The messenger comes first because every controller and
 * channel takes it, then the audio controller and the settings, restoration, replay, intent and
 * WebView instance channels. Restoration bytes round-trip through the saved-instance Bundle under
 * the key restoration. Every touch event is encoded for the engine before normal dispatch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * The start: creates the engine and the program's messenger, and joins every channel the Dart
 * side talks to.
 */
public class FlutterBaseActivity extends Activity {
    public FlutterJNI flutterJNI;
    public EngineMessenger messenger;
    public RestorationChannel restorationChannel;
    public PointerPacketEncoder pointerEncoder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterJNI = new FlutterJNI();
        messenger = new EngineMessenger(flutterJNI);
        // Stored statically so code without the activity reaches the same controller. A second
        // onCreate replaces it.
        AppState.audioController = new AudioController(getApplicationContext(), messenger);
        // Kind 0 is not 5, so method calls on this channel take the preferences branch of
        // ChannelHandler. The preferences live in a private file.
        new MessageChannelBase(messenger, "mirenix/settings").setMethodCallHandler(new ChannelHandler(0, new RestorationHandler(0, getSharedPreferences("mirenix", Context.MODE_PRIVATE))));
        restorationChannel = new RestorationChannel(messenger);
        if (savedInstanceState != null) {
            // Only a recreated activity has saved bytes. On a first start, data stays as the
            // channel left it.
            restorationChannel.data = savedInstanceState.getByteArray("restoration");
        }
        VodController vodController = new VodController(getApplicationContext(), messenger);
        IntentRouter.vodController = vodController;
        // The same VodController fills both static slots.
        IntentRouter.vodStatusChecker = vodController;
        // Until this line runs, IntentRouter.route drops every intent.
        IntentRouter.channel = new MessageChannelBase(messenger, "mirenix/intent");
        new MessageChannelBase(messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInstanceManager.removeStrongReference")
                .setMessageHandler(new ChannelHandler(0, new WebViewHost(this, messenger)));
        pointerEncoder = new PointerPacketEncoder(new FlutterRenderer(flutterJNI), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putByteArray("restoration", restorationChannel.data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The encoder sees every event, including ones a child view later consumes.
        pointerEncoder.encode(event, PointerPacketEncoder.identity);
        return super.dispatchTouchEvent(event);
    }
}
