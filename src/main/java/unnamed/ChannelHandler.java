/*
 * Dispatches plain messages, method calls and replies for several channels through one class. The
 * interface method that is called picks the role, and for method calls and replies kind picks the
 * branch. Method calls arrive decoded as a (method, arguments) Pair and are answered through
 * MethodResult. Plain messages answer through a reply Pair. Replies to outgoing messages arrive in
 * respond, which turns them into a Result for the waiting callback. payload is fixed at
 * construction and cast on every call, so a mismatched kind and payload fails only when that
 * branch runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kotlin.Result.Failure;
import kotlin.Unit;

import org.json.JSONObject;

/**
 * One class serves several channels. kind picks the behaviour, and payload must hold the type that
 * branch casts to: Class[] for matches, WebViewHost for onMessage, AudioController for kind 5,
 * RestorationHandler for other method calls, and ResultCallback for respond.
 */
public final class ChannelHandler implements MessageHandler, ViewMatcher, ReplyListener, MethodCallHandler {
    /**
     * Kind 5 selects the audio branch of onMethodCall, and any other value selects the preferences
     * branch. respond handles 0 and 2 and treats every other kind as the X509Certificate channel.
     * matches and onMessage ignore kind.
     */
    public final int kind;
    public final Object payload;

    public ChannelHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public boolean matches(View view) {
        // Matches when the view is an instance of any listed class, subclasses included. An empty
        // array matches nothing.
        for (Class type : (Class[]) this.payload) {
            // The first class that matches ends the loop, so the order of the array affects only
            // how long the check takes.
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles Dart's request to drop a strong reference. The identified instance leaves the
     * instance manager and, if it is a WebView, its destroy is queued on the host's executor. The
     * reply goes out right after queuing, before destroy has run.
     */
    @Override
    public void onMessage(Object message, Pair reply) {
        WebViewHost webViewHost = (WebViewHost) this.payload;
        // The message must be a list whose first element is a Long instance identifier. Anything
        // else throws before the try block and gets no reply.
        long identifier = (Long) ((List) message).get(0);
        List list;
        try {
            // An unknown identifier is not an error: remove passes null on, InstanceRemoval
            // ignores it, and the call still succeeds.
            webViewHost.registrar.instanceManager.remove(new InstanceRemoval(webViewHost), identifier);
            // Replies always go back as a list. Success is one null element; failure is code,
            // message and details.
            list = AppState.wrap(null);
        } catch (Throwable e) {
            if (e instanceof ErrorWithDetails) {
                ErrorWithDetails error = (ErrorWithDetails) e;
                // details keeps its own type here, unlike the all-String list built for other
                // exceptions.
                list = ListUtils.listOf(new Object[]{error.code, error.message, error.details});
            } else {
                // Other exceptions use the simple class name as code, with the cause and stack
                // trace as details.
                list = ListUtils.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                        MessageFormatter.format("Cause: ", e.getCause(), ", Stacktrace: ", Log.getStackTraceString(e))});
            }
        }
        // Exactly one reply is sent per message, whichever path was taken.
        reply.reply(list);
    }

    /**
     * call.first is the method name and call.second its arguments, as built by
     * MessageCodec.decodeMethodCall. Each handled path ends in one success, error or
     * notImplemented on result.
     */
    @Override
    public void onMethodCall(Pair call, MethodResult result) {
        // Kind 5 is the audio channel. Every other kind is handled as the preferences channel.
        switch (this.kind) {
            case 5: {
                AudioController audioController = (AudioController) this.payload;
                // Taken from the controller so that networkSettings and openYouTubeChannel can
                // start activities without an activity reference.
                Context context = audioController.context;
                String method = (String) call.first;
                Object arguments = call.second;
                try {
                    switch (method) {
                        case "diagnostics": {
                            PcmPlayer player = audioController.player;
                            // Before start, or after a player failure, there is no player, so the
                            // shared default is returned.
                            result.success(player != null ? player.diagnostics() : Defaults.empty);
                            return;
                        }
                        case "pcm": {
                            // Frames that are not byte arrays, or that arrive while inactive, are
                            // dropped but still answered with success.
                            byte[] frame = arguments instanceof byte[] ? (byte[]) arguments : null;
                            if (frame != null && audioController.active) {
                                // Recreate the player once the retry delay after a failure has passed
                                if (audioController.player == null && SystemClock.elapsedRealtime() >= audioController.retryDeadline) {
                                    // Passes the current lease so that a failure of the new player
                                    // is accepted by onPlayerFailure.
                                    audioController.createPlayer(audioController.lease);
                                }
                                // Read again after createPlayer, which may or may not have left a
                                // player behind.
                                PcmPlayer player = audioController.player;
                                if (player != null) {
                                    player.write(frame);
                                }
                            }
                            result.success(null);
                            return;
                        }
                        case "mute": {
                            // Anything but a Boolean, null included, is rejected before any state
                            // changes.
                            Boolean mute = arguments instanceof Boolean ? (Boolean) arguments : null;
                            if (mute == null) {
                                result.error("invalid_mute", "음소거 설정을 확인해 주세요.", null);
                                return;
                            }
                            // Also stored on the controller, so a player created later starts with
                            // the same mute state.
                            audioController.muted = mute;
                            PcmPlayer player = audioController.player;
                            if (player != null) {
                                AtomicBoolean atomicBoolean = player.muted;
                                // A player whose muted flag is null keeps only the
                                // controller-level value.
                                if (atomicBoolean != null) {
                                    atomicBoolean.set(mute);
                                }
                            }
                            result.success(null);
                            return;
                        }
                        case "stop":
                            // Any exception thrown by stop is reported as device_unavailable by
                            // the catch below.
                            audioController.stop();
                            result.success(null);
                            return;
                        // The answer is Boolean.TRUE once start returns. If start throws, the
                        // catch stops the controller again.
                        case "start": {
                            Object allowMobile;
                            // A missing argument or a missing key leaves allowMobile null, which
                            // does not equal Boolean.TRUE.
                            if (arguments == null) {
                                allowMobile = null;
                            } else if (arguments instanceof Map) {
                                // Map and JSONObject arguments both supply allowMobile, and opt
                                // returns null for a missing key, like Map.get.
                                allowMobile = ((Map) arguments).get("allowMobile");
                            } else if (arguments instanceof JSONObject) {
                                allowMobile = ((JSONObject) arguments).opt("allowMobile");
                            } else {
                                // Lands in the catch below, which stops the half-started session
                                // and reports device_unavailable.
                                throw new ClassCastException();
                            }
                            audioController.start(StringUtils.areEqual(allowMobile, Boolean.TRUE));
                            result.success(Boolean.TRUE);
                            return;
                        }
                        case "networkSettings":
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // activity.
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            result.success(null);
                            return;
                        case "allowMobile": {
                            // Uses the same Boolean-only check as mute, with its own error code.
                            Boolean allowMobile = arguments instanceof Boolean ? (Boolean) arguments : null;
                            if (allowMobile == null) {
                                result.error("invalid_network_policy", "모바일 사용 설정을 확인해 주세요.", null);
                                return;
                            }
                            NetworkMonitor networkMonitor = audioController.networkMonitor;
                            Map state;
                            // Before start there is no monitor, so the new policy is not kept and
                            // null is returned.
                            if (networkMonitor != null) {
                                networkMonitor.allowMobile = allowMobile;
                                // publishState runs after the new policy is set, so its map
                                // answers Dart with state that already reflects the change.
                                state = networkMonitor.publishState();
                            } else {
                                state = null;
                            }
                            result.success(state);
                            return;
                        }
                        case "openYouTubeChannel": {
                            String url = arguments instanceof String ? (String) arguments : null;
                            Uri parse = Uri.parse(url == null ? "" : url);
                            // Only plain https links to a YouTube channel page are opened
                            if (StringUtils.areEqual(parse.getScheme(), "https") && StringUtils.areEqual(parse.getEncodedAuthority(), "www.youtube.com") && parse.getQuery() == null && parse.getFragment() == null) {
                                // Accepts paths like "/@name", "/channel/id", "/c/name" or
                                // "/user/name", each optionally followed by "/live". The exact
                                // authority match also rejects a port or user info.
                                Pattern compile = Pattern.compile("/(?:@[\\p{L}\\p{M}\\p{N}_.·-]+|(?:channel|c|user)/[\\p{L}\\p{M}\\p{N}_.-]+)(?:/live)?");
                                String path = parse.getPath();
                                if (path == null) {
                                    path = "";
                                }
                                // matches needs the whole path to fit, so /@name/videos or a
                                // trailing slash fails. getPath returns the decoded path, so
                                // percent-escapes are checked as the characters they encode.
                                if (compile.matcher(path).matches()) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, parse).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    result.success(null);
                                    return;
                                }
                            }
                            // Caught below and reported to the caller as device_unavailable.
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Unknown methods leave the switch and get notImplemented after it.
                        default:
                            break;
                    }
                    result.notImplemented();
                } catch (Exception e) {
                    // Only a failed start is rolled back; other methods leave the controller as it
                    // was.
                    if (method.equals("start")) {
                        audioController.stop();
                    }
                    // The caller sees only this fixed code and message, and the exception itself
                    // is dropped. Only Exception is caught, so an Error propagates without any
                    // answer.
                    result.error("device_unavailable", "기기 기능을 사용할 수 없습니다.", null);
                }
                return;
            }
            default: {
                // The settings handler keeps its SharedPreferences as the RestorationHandler's
                // target.
                SharedPreferences preferences = (SharedPreferences) ((RestorationHandler) this.payload).target;
                Object arguments = call.second;
                switch ((String) call.first) {
                    case "load": {
                        String string = preferences.getString("address", null);
                        // The stored address is checked again on load, so a value failing
                        // isValidAddress reads as null.
                        result.success(string != null && RestorationHandler.isValidAddress(string) ? string : null);
                        return;
                    }
                    case "save": {
                        // A non-String argument becomes null and so clears the saved address.
                        String address = arguments instanceof String ? (String) arguments : null;
                        // Validation applies only to a non-null address, so clearing always
                        // passes.
                        if (address != null && !RestorationHandler.isValidAddress(address)) {
                            result.error("invalid_site", "사이트 주소를 확인해 주세요.", null);
                            return;
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        if (address == null) {
                            editor.remove("address");
                        } else {
                            editor.putString("address", address);
                        }
                        // apply() writes asynchronously, so success is reported before the value
                        // reaches disk.
                        editor.apply();
                        result.success(null);
                        return;
                    }
                    case "saveChatAutoOpen": {
                        Boolean chatAutoOpen = arguments instanceof Boolean ? (Boolean) arguments : null;
                        if (chatAutoOpen == null) {
                            result.error("invalid_preference", "설정 값을 확인해 주세요.", null);
                            return;
                        }
                        // Stored under chat_auto_open, the same key loadChatAutoOpen reads.
                        preferences.edit().putBoolean("chat_auto_open", chatAutoOpen).apply();
                        result.success(null);
                        return;
                    }
                    case "loadChatAutoOpen":
                        // Defaults to true when the preference was never saved.
                        result.success(preferences.getBoolean("chat_auto_open", true));
                        return;
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
        }
    }

    @Override
    public void respond(Object reply) {
        // Kind selects only the channel named in the connection error. The reply rules are the
        // same in all three branches.
        switch (this.kind) {
            case 0: {
                ResultCallback callback = (ResultCallback) this.payload;
                // A list with more than one element is an error of code, message and details. It
                // needs at least three elements or get(2) throws.
                if (reply instanceof List) {
                    List list = (List) reply;
                    // Example: [] or [null] is success, while [code, message, details] becomes a
                    // Failure holding an ErrorWithDetails. Each of those three elements must be a
                    // String or the cast throws.
                    if (list.size() > 1) {
                        callback.invoke(new Result(new Failure(new ErrorWithDetails((String) list.get(0), (String) list.get(1), (String) list.get(2)))));
                        return;
                    }
                    // An empty or one-element list counts as success.
                    callback.invoke(new Result(Unit.INSTANCE));
                    return;
                }
                // A reply that is not a list means the channel itself could not be reached.
                ErrorWithDetails channelError = new ErrorWithDetails("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.", "");
                callback.invoke(new Result(new Failure(channelError)));
                return;
            }
            case 2: {
                ResultCallback callback = (ResultCallback) this.payload;
                // Same reply handling as kind 0, for the WebViewPoint channel.
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        callback.invoke(new Result(new Failure(new ErrorWithDetails((String) list.get(0), (String) list.get(1), (String) list.get(2)))));
                        return;
                    }
                    callback.invoke(new Result(Unit.INSTANCE));
                    return;
                }
                ErrorWithDetails channelError = new ErrorWithDetails("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", "");
                callback.invoke(new Result(new Failure(channelError)));
                return;
            }
            default: {
                ResultCallback callback = (ResultCallback) this.payload;
                // Same reply handling as kind 0, for the X509Certificate channel.
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        callback.invoke(new Result(new Failure(new ErrorWithDetails((String) list.get(0), (String) list.get(1), (String) list.get(2)))));
                        return;
                    }
                    callback.invoke(new Result(Unit.INSTANCE));
                    return;
                }
                ErrorWithDetails channelError = new ErrorWithDetails("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", "");
                callback.invoke(new Result(new Failure(channelError)));
                return;
            }
        }
    }
}
