package unnamed;

import android.os.Build;

import java.util.HashSet;

/** A feature flag. */
public abstract class FeatureFlag {
  public static final HashSet<FeatureFlag> registry = new HashSet<>();

  public final String name;
  public final String key;

  public FeatureFlag(String name, String key) {
    this.name = name;
    this.key = key;
    // Every constructed flag adds itself to the shared registry, before any subclass constructor
    // body runs.
    registry.add(this);
  }

  /**
   * Availability is checked separately from isEnabled.
   */
  public abstract boolean isAvailable();
  /** Whether this flag's key is enabled; a ":dev" key only counts on eng and userdebug builds. */
  public boolean isEnabled() {
    if (FlagSettings.enabledKeys.contains(key)) return true;
    if (("eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE)) && FlagSettings.enabledKeys.contains(key.concat(":dev"))) return true;
    return false;
  }
}
