package unnamed;

import android.view.View;
import android.view.WindowInsets;

/** Window insets, wrapped. */
public final class xm {
    public final WindowInsets insets;

    public xm(WindowInsets insets) {
        this.insets = insets;
    }

    /** The view, when given, is not needed to wrap the insets. */
    public static xm b(WindowInsets insets, View view) {
        return new xm(insets);
    }
}
