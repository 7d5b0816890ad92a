/*
 * Covers several smaller pieces, each against a fresh activity. MapIterator walks a channel's
 * MapHolder in mode 0 for keys and mode 1 for values. FeatureFlag decides whether it is enabled
 * from FlagSettings.enabledKeys and Build.TYPE. WindowInsetsProvider and DownloadListenerAdapter
 * are checked for what they deliver. The static state these tests change, the enabled keys and
 * Build.TYPE, is put back after every test so later tests start from the same state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;
import com.mirenix.mirenix_receiver.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public final class RemainingPiecesTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * Build.TYPE as it was when the test began; restore writes it back through reflection because
   * the field is final.
   */
  private final String buildType = Build.TYPE;

  @After
  public void restore() {
    FlagSettings.enabledKeys.clear();
    ReflectionHelpers.setStaticField(Build.class, "TYPE", buildType);
  }

  /**
   * The holder maps each key to its upper-case form, for example a to A, so key walks and value
   * walks are easy to tell apart.
   */
  private MessageChannelBase channelWith(String... keys) {
    MessageChannelBase channel = new MessageChannelBase(activity.messenger, "x");
    MapHolder holder = new MapHolder();
    for (String key : keys) holder.put(key, key.toUpperCase());
    channel.holder = holder;
    return channel;
  }

  @Test
  public void mapIteratorWalksKeysOrValues() {
    MessageChannelBase channel = channelWith("a", "b", "c");
    assertEquals(Arrays.asList("a", "b", "c"), walk(channel, 0));
    assertEquals(Arrays.asList("A", "B", "C"), walk(channel, 1));
  }

  @Test
  public void mapIteratorRemoveTakesOutTheLastReturnedAndGoesOn() {
    MessageChannelBase channel = channelWith("a", "b", "c");
    MapIterator it = new MapIterator(channel, 0);
    assertEquals("a", it.next());
    assertEquals("b", it.next());
    // Removing right after next returned b takes b out, so the size drops from 3 to 2. A second
    // remove with no next in between must throw, and the iterator still goes on to c.
    it.remove();
    assertEquals(2, ((MapHolder) channel.holder).size);
    try {
      it.remove();
      fail("second remove without next");
    } catch (IllegalStateException expected) {
    }
    assertEquals("c", it.next());
    assertFalse(it.hasNext());
    assertEquals(Arrays.asList("a", "c"), walk(channel, 0));
    try {
      it.next();
      fail("next past the end");
    } catch (NoSuchElementException expected) {
    }
  }

  private static List<Object> walk(MessageChannelBase channel, int mode) {
    List<Object> out = new ArrayList<>();
    // forEachRemaining drains a new iterator, so walk shows the holder's current contents in
    // order.
    new MapIterator(channel, mode).forEachRemaining(out::add);
    return out;
  }

  @Test
  public void featureFlagFollowsEnabledKeysAndDevKeysOnlyOnDebugBuilds() {
    // An anonymous subclass whose isAvailable always returns true; merely constructing it must put
    // it into FeatureFlag.registry.
    FeatureFlag flag = new FeatureFlag("Flag", "f") {
      @Override public boolean isAvailable() { return true; }
    };
    assertTrue(FeatureFlag.registry.contains(flag));
    assertFalse(flag.isEnabled());
    FlagSettings.enabledKeys.add("f");
    assertTrue(flag.isEnabled());

    FlagSettings.enabledKeys.clear();
    // A key with the :dev suffix must enable the flag on eng and userdebug builds but not on user
    // builds.
    FlagSettings.enabledKeys.add("f:dev");
    ReflectionHelpers.setStaticField(Build.class, "TYPE", "user");
    assertFalse(flag.isEnabled());
    for (String type : new String[] {"eng", "userdebug"}) {
      ReflectionHelpers.setStaticField(Build.class, "TYPE", type);
      assertTrue(type, flag.isEnabled());
    }
  }

  @Test
  public void windowInsetsWrapTheCurrentWindowsInsets() {
    // The wrapper must hold a WindowInsets equal to the one reported by the WindowManager's
    // current window metrics.
    WindowInsetsCompat insets = WindowInsetsProvider.INSTANCE.getWindowInsets(activity);
    assertNotNull(insets.insets);
    assertEquals(activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets(),
        insets.insets);
  }

  @Test
  public void downloadStartReachesDartOnTheMainLooper() {
    String channel = "dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart";
    DartSide dart = new DartSide(activity);
    new DownloadListenerAdapter(new WebViewHost(activity, activity.messenger))
        .onDownloadStart("https://e.com/f.zip", "UA", "attachment", "application/zip", 42L);
    // Nothing reaches Dart until the main looper runs its queued work. Before idle the channel is
    // empty; after it, the five arguments arrive as one list.
    assertTrue(dart.sentOn(channel).isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(Arrays.asList("https://e.com/f.zip", "UA", "attachment", "application/zip", 42L)),
        dart.sentOn(channel));
  }
}
