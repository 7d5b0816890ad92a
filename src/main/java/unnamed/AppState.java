/*
 * Holds process-wide static state, the current activity behind a Reference and the single audio
 * controller, plus a helper that wraps one value in an immutable one-element list.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.List;

/** State shared by the activity, the services and the channels. */
public final class AppState {
    public static Reference<Activity> activity;
    public static AudioController audioController;

    /** A one-element list. */
    public static List wrap(Object value) {
        return Collections.singletonList(value);
    }
}
