/*
 * Checks how ChannelReceiveLoop takes elements from a ChannelImpl. receive returns TRUE with the
 * element in state, SUSPENDED when nothing is queued, and FALSE after a plain close; after a close
 * with a cause it throws that cause.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import kotlin.Result.Failure;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public final class ChannelReceiveLoopTest {
  private final ChannelImpl channel = new ChannelImpl();
  private final ChannelReceiveLoop loop = new ChannelReceiveLoop(channel);
  private final List<Object> resumed = new ArrayList<>();
  /**
   * Records every resumeWith result, so a test can see whether and how a suspended receive was
   * resumed.
   */
  private final Continuation<Object> cont = new Continuation<>() {
    @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
    @Override public void resumeWith(Object result) { resumed.add(result); }
  };

  @Test
  public void sentElementsComeBackInOrder() {
    channel.send("a");
    channel.send("b");
    assertEquals(Boolean.TRUE, loop.receive(cont));
    assertEquals("a", loop.state);
    assertEquals(Boolean.TRUE, loop.receive(cont));
    assertEquals("b", loop.state);
  }

  @Test
  public void emptyChannelSuspendsUntilSend() {
    assertSame(ChannelSentinels.SUSPENDED, loop.receive(cont));
    assertTrue(resumed.isEmpty());
    channel.send("x");
    // The send resumes the waiting continuation with TRUE, leaves the element in state and clears
    // the stored continuation.
    assertEquals(List.of(Boolean.TRUE), resumed);
    assertEquals("x", loop.state);
    assertNull(loop.continuation);
  }

  @Test
  public void closeWithoutCauseGivesFalse() {
    channel.send("a");
    channel.close(null);
    // Elements sent before the close are still received first.
    assertEquals(Boolean.TRUE, loop.receive(cont));
    assertEquals("a", loop.state);
    assertEquals(Boolean.FALSE, loop.receive(cont));
    assertSame(ChannelSentinels.CLOSED, loop.state);
  }

  @Test
  public void closeWithCauseThrowsIt() {
    var cause = new IllegalStateException("boom");
    assertSame(ChannelSentinels.SUSPENDED, loop.receive(cont));
    channel.close(cause);
    assertEquals(1, resumed.size());
    // A receive that is suspended when the close comes is resumed with a Failure wrapping the
    // cause.
    assertSame(cause, ((Failure) resumed.get(0)).exception);
    assertSame(ChannelSentinels.CLOSED, loop.state);
    try {
      // Once the channel is closed with a cause, receive throws that same exception instead of
      // returning FALSE.
      loop.receive(cont);
      fail();
    } catch (IllegalStateException e) {
      assertSame(cause, e);
    }
  }

  @Test
  public void receivesPastOneSegment() {
    // Seventy queued elements still come back in order; the loop then suspends and is resumed by
    // the next send.
    for (int i = 0; i < 70; i++) channel.send(i);
    for (int i = 0; i < 70; i++) {
      assertEquals(Boolean.TRUE, loop.receive(cont));
      assertEquals(i, loop.state);
    }
    assertSame(ChannelSentinels.SUSPENDED, loop.receive(cont));
    channel.send(70);
    assertEquals(70, loop.state);
  }
}
