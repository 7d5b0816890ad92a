package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import com.mirenix.mirenix_receiver.MainActivity;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.PriorityQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Touch input reaches the engine: MotionEvents given to MainActivity become pointer packets. */
@RunWith(RobolectricTestRunner.class)
public final class PointerPacketEncoderTest {
  private static final int TOUCH = 4098, MOUSE = 8194; // SOURCE_TOUCHSCREEN, SOURCE_MOUSE
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final List<ByteBuffer> packets = activity.flutterJNI.pointerPackets;

  @Test
  public void touchDownMoveUpGiveRecordsWithTrackedIds() {
    MotionEvent down = send(MotionEvent.ACTION_DOWN, TOUCH, 0, 10, 20);
    MotionEvent move = send(MotionEvent.ACTION_MOVE, TOUCH, 0, 12, 22, 50, 60);
    MotionEvent up = send(MotionEvent.ACTION_UP, TOUCH, 0, 12, 22);
    assertEquals(3, packets.size());
    assertRecord(0, 0, down, 4, 0, 10, 20);
    assertRecord(1, 0, move, 5, 0, 12, 22);
    assertRecord(1, 1, move, 5, 0, 50, 60);
    assertRecord(2, 0, up, 6, 0, 12, 22);
    // The one-pointer up gives two records, the lift (action 6) and then a removal (action 2) at
    // the same spot, which is why packet 2 is 2 * 288 bytes.
    assertRecord(2, 1, up, 2, 0, 12, 22); // a lifted finger is also removed
    assertEquals(288, packets.get(0).limit());
    assertEquals(2 * 288, packets.get(1).limit());
    assertEquals(2 * 288, packets.get(2).limit());
  }

  @Test
  public void buttonlessMouseDownStartsPanZoomWithMovementAsDeltas() {
    MotionEvent hover = send(MotionEvent.ACTION_HOVER_MOVE, MOUSE, 0, 100, 200);
    MotionEvent start = send(MotionEvent.ACTION_DOWN, MOUSE, 0, 100, 200);
    MotionEvent update = send(MotionEvent.ACTION_MOVE, MOUSE, 0, 130, 190);
    MotionEvent end = send(MotionEvent.ACTION_UP, MOUSE, 0, 130, 190);
    assertRecord(0, 0, hover, 3, 1, 100, 200); // plain hover: no pan/zoom
    assertRecord(1, 0, start, 7, 4, 100, 200);
    assertRecord(2, 0, update, 8, 4, 100, 200); // position stays at the start
    assertRecord(3, 0, end, 9, 4, 100, 200);
    // Fields 29 and 30 carry the movement since the pan/zoom start: 130 - 100 = 30 and 190 - 200 =
    // -10.
    assertEquals(30.0, field(2, 0, 29), 0);
    assertEquals(-10.0, field(2, 0, 30), 0);
    // The end event gives one record, 288 / 288 = 1.
    assertEquals(1, packets.get(3).limit() / 288);
  }

  @Test
  public void scrollGivesMinus48PerAxisUnit() {
    // Every pointer gets vscroll 2. Field 28 then reads 2 * -48 = -96, while field 27, the other
    // scroll field, stays 0 because no other scroll axis is set.
    MotionEvent scroll = send(MotionEvent.ACTION_SCROLL, MOUSE, 2f, 5, 6);
    assertRecord(0, 0, scroll, 3, 1, 5, 6);
    assertEquals(1, longField(0, 0, 4)); // signal kind: scroll
    assertEquals(0.0, field(0, 0, 27), 0);
    assertEquals(-96.0, field(0, 0, 28), 0);
  }

  /** Field 0 names a stored copy of the event; fields 2, 3, 7, 8 are action, device kind, x, y. */
  private void assertRecord(int p, int r, MotionEvent src, long action, long kind, double x, double y) {
    assertEquals(action, longField(p, r, 2));
    assertEquals(kind, longField(p, r, 3));
    assertEquals(x, field(p, r, 7), 0);
    assertEquals(y, field(p, r, 8), 0);
    // Field 0 is read as the key for the tracker's sparse array. The copy stored under it must be
    // a different object with the same action and x.
    long id = longField(p, r, 0);
    Pair tracker = activity.pointerEncoder.pendingEvents;
    MotionEvent copy = (MotionEvent) ((LongSparseArray) tracker.first).get(id);
    assertNotSame(src, copy);
    assertEquals(src.getAction(), copy.getAction());
    // r % pointerCount maps extra records back onto the event's pointers; for the up event's
    // removal record, r = 1 gives 1 % 1 = 0.
    assertEquals(src.getX(r % src.getPointerCount()), copy.getX(r % src.getPointerCount()), 0);
    assertTrue(((PriorityQueue) tracker.second).contains(id));
  }

  private long longField(int p, int r, int f) {
    // Absolute reads leave the packet's position alone; for example, record 1, field 7 sits at 288
    // + 7 * 8 = 344.
    return packets.get(p).getLong(r * 288 + f * 8);
  }

  private double field(int p, int r, int f) {
    return packets.get(p).getDouble(r * 288 + f * 8);
  }

  /** Dispatches an event with pointers at the given x, y pairs (finger on touch, mouse otherwise). */
  private MotionEvent send(int action, int source, float vscroll, float... xy) {
    int n = xy.length / 2;
    PointerProperties[] props = new PointerProperties[n];
    PointerCoords[] coords = new PointerCoords[n];
    for (int i = 0; i < n; i++) {
      props[i] = new PointerProperties();
      props[i].id = i;
      props[i].toolType = source == TOUCH ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_MOUSE;
      coords[i] = new PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
      coords[i].setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
    }
    // obtain gets downTime 0, eventTime 1500, metaState 0 and buttonState 0, so a mouse down here
    // has no button pressed. It also gets precision 1 on both axes, device 0, no edge flags, the
    // given source and flags 0.
    MotionEvent e = MotionEvent.obtain(0, 1500, action, n, props, coords, 0, 0, 1, 1, 0, 0, source, 0);
    activity.dispatchTouchEvent(e);
    return e;
  }
}
