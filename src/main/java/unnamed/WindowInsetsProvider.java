/*
 * Reads the current window's insets from WindowManager's current window metrics, which needs API
 * level 30 or later, and converts them to WindowInsetsCompat with no view attached.
 */
package unnamed;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class WindowInsetsProvider {
  public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

  public final WindowInsetsCompat getWindowInsets(final Context context) {
    final WindowInsets wi = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
    return WindowInsetsCompat.toWindowInsetsCompat(wi, null);
  }
}
