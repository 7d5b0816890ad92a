/*
 * Exercises the program's channels under Robolectric: settings and restoration calls, intent
 * routing, the static activity reference, single engine replies, and the WebView plug-in's
 * instance removal and result callbacks. Replies are read either through DartSide or through the
 * local kind 1 Pair, whose BinaryReply decodes each answer into the replies list.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mirenix.mirenix_receiver.MainActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public final class ChannelsTest {
    /**
     * Dart uses this messenger channel to ask for an instance's strong reference to be removed.
     */
    private static final String REMOVE = "dev.flutter.pigeon.webview_flutter_android.PigeonInstanceManager.removeStrongReference";
    /**
     * Launching with a VIEW intent gives the routing test a link to expect.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mirenix://live/1"))).setup();
    private final MainActivity activity = controller.get();
    private final DartSide dart = new DartSide(activity);
    private final List<Object> replies = new ArrayList<>();
    /**
     * The encoded buffer arrives positioned after its bytes, so it is flipped before decoding.
     */
    private final Pair reply = new Pair(1, (BinaryReply) bytes -> replies.add(MessageCodec.INSTANCE.decodeMessage(bytes.flip())), MessageCodec.INSTANCE);

    private Object settings(String method, Object arguments) {
        return dart.call("mirenix/settings", method, arguments);
    }

    @Test
    public void settingsKeepTheSiteAddressAndChatPreference() {
        assertEquals(DartSide.OK, settings("save", "https://mirenix.example/live"));
        assertEquals(List.of("https://mirenix.example/live"), settings("load", null));
        assertEquals("invalid_site", ((List) settings("save", "ftp://mirenix.example")).get(0));
        assertEquals("invalid_site", ((List) settings("save", "https://")).get(0));
        // Saving null is accepted, and a later load answers null.
        assertEquals(DartSide.OK, settings("save", null));
        assertEquals(DartSide.OK, settings("load", null));
        // An address without a scheme, written straight to the preferences, also loads as null.
        activity.getSharedPreferences("mirenix", 0).edit().putString("address", "mirenix.example").commit();
        assertEquals(DartSide.OK, settings("load", null));
        // Chat auto-open reads true until false is saved, and a non-boolean value is refused.
        assertEquals(List.of(true), settings("loadChatAutoOpen", null));
        assertEquals("invalid_preference", ((List) settings("saveChatAutoOpen", "no")).get(0));
        assertEquals(DartSide.OK, settings("saveChatAutoOpen", false));
        assertEquals(List.of(false), settings("loadChatAutoOpen", null));
        // An unknown settings method gets the empty reply.
        assertNull(settings("clear", null));
    }

    @Test
    public void restorationDataSurvivesRecreation() {
        Map state = (Map) ((List) dart.call("flutter/restoration", "get", null)).get(0);
        // The first get reports enabled true with no data yet, and marks the activity's channel
        // enabled.
        assertEquals(Boolean.TRUE, state.get("enabled"));
        assertNull(state.get("data"));
        assertTrue(activity.restorationChannel.enabled);
        assertEquals(DartSide.OK, dart.call("flutter/restoration", "put", new byte[]{1, 2, 3}));
        // The recreated activity's restoration get returns the bytes put before recreation.
        MainActivity recreated = controller.recreate().get();
        state = (Map) ((List) new DartSide(recreated).call("flutter/restoration", "get", null)).get(0);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) state.get("data"));
        // Only put and get are handled, so clear gets the empty reply.
        assertNull(dart.call("flutter/restoration", "clear", null));
    }

    @Test
    public void intentsAreRoutedOnFreshLaunchAndNewIntentsOnly() {
        // The launch intent's link is sent once as a route message.
        assertEquals(List.of(List.of("route", "mirenix://live/1")), dart.sentOn("mirenix/intent"));
        MainActivity recreated = controller.recreate().get();
        // Recreation does not route the launch link again.
        assertTrue(new DartSide(recreated).sentOn("mirenix/intent").isEmpty());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mirenix://vod/2")));
        // A MAIN intent carries no link and routes nothing, so only the VIEW link is sent.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of(List.of("route", "mirenix://vod/2")), new DartSide(recreated).sentOn("mirenix/intent"));
    }

    @Test
    public void activityReferenceIsClearedOnlyByItsOwnActivity() {
        ActivityController<MainActivity> newer = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        // Destroying the older activity leaves the reference on the newer one; only the newer
        // one's destroy clears it to null.
        assertSame(newer.get(), AppState.activity.get());
        newer.pause().stop().destroy();
        assertNull(AppState.activity);
    }

    @Test
    public void repliesReachTheEngineOnceAndUnknownChannelsGetTheEmptyReply() {
        // A channel with no handler gets the empty reply.
        assertNull(dart.call("mirenix/unknown", "start", null));
        PlatformMessageReply once = new PlatformMessageReply(activity.flutterJNI, 7);
        once.reply(MessageCodec.INSTANCE.encodeMessage("first"));
        // A second reply through the same PlatformMessageReply does not reach the engine, so
        // response id 7 is answered once.
        once.reply(null);
        assertEquals(1, activity.flutterJNI.replies.stream().filter(r -> (int) r[0] == 7).count());
    }

    @Test
    public void removingAnInstanceDestroysItsWebView() {
        WebView webView = new WebView(activity);
        WebViewHost host = new WebViewHost(activity, activity.messenger);
        // Stores a WebView under instance id 5 so the removal below has something to drop.
        host.registrar.instanceManager.strongReferences.put(5L, webView);
        // ChannelHandler kind 0 over a host handles the removal message, whose argument list holds
        // the id.
        new ChannelHandler(0, host).onMessage(List.of(5L), reply);
        assertEquals(List.of(DartSide.OK), replies);
        assertTrue(host.registrar.instanceManager.strongReferences.isEmpty());
        // The WebView is destroyed by a task on the main executor, so the destroy shows only after
        // the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // Removing id 6, which was never stored, still succeeds.
        assertEquals(DartSide.OK, dart.message(REMOVE, List.of(6L)));
    }

    @Test
    public void failedRemovalRepliesWithTheErrorList() {
        WebView webView = new WebView(activity);
        for (RuntimeException failure : List.of(new ErrorWithDetails("gone", "no host", "d"), new IllegalStateException("closed"))) {
            Context context = new ContextWrapper(activity) {
                // An executor that throws makes each removal fail with the chosen exception.
                @Override public Executor getMainExecutor() { return task -> { throw failure; }; }
            };
            WebViewHost host = new WebViewHost(context, activity.messenger);
            host.registrar.instanceManager.strongReferences.put(5L, webView);
            new ChannelHandler(0, host).onMessage(List.of(5L), reply);
        }
        // An ErrorWithDetails is replied as its code, message and details.
        assertEquals(List.of("gone", "no host", "d"), replies.get(0));
        List error = (List) replies.get(1);
        // Any other exception becomes its simple class name, its toString text, and a string with
        // its cause and stack trace.
        assertEquals(List.of("IllegalStateException", "java.lang.IllegalStateException: closed"), error.subList(0, 2));
        assertTrue(((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: closed"));
    }

    @Test
    public void dartRepliesToNewInstanceSendsReachTheResultCallback() {
        List<Object> results = new ArrayList<>();
        MessageChannelBase channel = new MessageChannelBase(activity.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance");
        for (int i = 0; i < 3; i++) {
            // Makes three sends, each with a ResultCallback of kind 2 that records its Result.
            channel.send(List.of((long) i), new ChannelHandler(0, new ResultCallback(2, (Function1) results::add)));
        }
        List<Object[]> sent = activity.flutterJNI.messages;
        // Each sent entry keeps its response id at index 2, and the three sends take consecutive
        // ids.
        int first = (int) sent.get(sent.size() - 3)[2];
        // An empty list reply means success, seen as Unit.
        activity.messenger.handlePlatformMessageResponse(first, MessageCodec.INSTANCE.encodeMessage(List.of()).flip());
        // A three-element reply becomes an ErrorWithDetails with those fields.
        activity.messenger.handlePlatformMessageResponse(first + 1, MessageCodec.INSTANCE.encodeMessage(List.of("code", "message", "details")).flip());
        // No reply at all becomes a channel-error whose message names the channel.
        activity.messenger.handlePlatformMessageResponse(first + 2, null);
        assertSame(Unit.INSTANCE, ((Result) results.get(0)).value);
        ErrorWithDetails error = (ErrorWithDetails) Result.exceptionOrNull(((Result) results.get(1)).value);
        assertEquals(List.of("code", "message", "details"), List.of(error.code, error.message, error.details));
        error = (ErrorWithDetails) Result.exceptionOrNull(((Result) results.get(2)).value);
        assertEquals("channel-error", error.code);
        assertTrue(error.message.contains("WebViewClient.pigeon_newInstance"));
    }

    @Test
    public void resultCallbackRepliesBooleansStringsAndErrors() {
        // Kinds 0 and 1 both wrap a value in a one-element list, while a Failure becomes an error
        // list instead.
        new ResultCallback(0, reply).invoke(new Result(true));
        new ResultCallback(1, reply).invoke(new Result("text"));
        new ResultCallback(1, reply).invoke(new Result(new Failure(new ErrorWithDetails("code", "message", null))));
        new ResultCallback(0, reply).invoke(new Result(new Failure(new IllegalArgumentException("bad"))));
        assertEquals(List.of(true), replies.get(0));
        assertEquals(List.of("text"), replies.get(1));
        // An ErrorWithDetails gives its three fields, null details included; any other throwable
        // starts with its simple class name.
        assertEquals(Arrays.asList("code", "message", null), replies.get(2));
        assertEquals("IllegalArgumentException", ((List) replies.get(3)).get(0));
    }

    @Test
    public void matchesListedViewClassesAndTheirSubclasses() {
        // Matching accepts instances of a listed class and its subclasses, since Button extends
        // TextView, but not its superclass View; an empty list matches nothing.
        assertTrue(new ChannelHandler(0, new Class[]{TextView.class}).matches(new Button(activity)));
        assertFalse(new ChannelHandler(0, new Class[]{TextView.class}).matches(new View(activity)));
        assertFalse(new ChannelHandler(0, new Class[0]).matches(new Button(activity)));
    }
}
