/*
 * Wraps platform WindowInsets; toWindowInsetsCompat ignores the view and always returns a new
 * wrapper holding the very same insets object.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Window insets, wrapped. */
public final class WindowInsetsCompat {
    public final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /** The view, when given, is not needed to wrap the insets. */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        return new WindowInsetsCompat(insets);
    }
}
