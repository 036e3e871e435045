/*
 * Tests drive a live manspider sketch. start() launches it, waits for three drawn frames, then
 * stops its loop, so each test advances it only through frames(). mouse() posts left-button
 * events: a test moves the pointer, draws one frame, then presses, so the sketch has seen the
 * pointer position before the press. Tests read and set sketch fields (pullers, flies, health,
 * score, spider s) directly to build each case and check the result.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

// Runs the real sketch on a display (xvfb-run -a on a machine with no screen), then steps it one
// frame at a time with redraw() and hands it mouse events as the window would.
public class manspiderTest
{
  manspider sketch;

  /**
   * Polls every 5 ms and fails the test after 10 seconds, so a stuck draw thread shows up as a
   * failure and not a hang.
   */
  void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("the sketch stopped drawing", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  void frames(int n) throws InterruptedException {
    for (int i = 0; i < n; i++) {
      // redraw() only requests a frame, so the count taken here and the wait below make sure each
      // frame is actually drawn before the next step.
      int count = sketch.frameCount;
      sketch.redraw();
      waitFor(() -> sketch.frameCount > count);
    }
  }

  void mouse(int action, float x, float y) {
    // Positions are cast to int because MouseEvent takes integer coordinates; the native event is
    // null, modifiers 0 and click count 1.
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int)x, (int)y, PApplet.LEFT, 1));
  }

  @Before
  public void start() throws InterruptedException {
    sketch = new manspider();
    PApplet.runSketch(new String[] { "manspider" }, sketch);
    waitFor(() -> sketch.frameCount > 2);
    sketch.noLoop();
    // Gives a frame that may already be under way time to finish before tests read the state.
    Thread.sleep(100);
  }

  @Test
  public void startMakesPullersAndAFreshGame() throws InterruptedException {
    assertEquals(400, sketch.width);
    assertEquals(8, sketch.pullers.size());
    assertTrue(sketch.gameOn);
    assertEquals(0, sketch.score);
    assertTrue(sketch.health > 390 && sketch.health <= 400);
    assertNotNull(sketch.g.textFont);
    // Each puller starts on a 100 px grid row and drifts at most 3 px a frame up or down.
    float heights = 0;
    for (Object o : sketch.pullers) {
      manspider.puller p = (manspider.puller)o;
      // The tolerance grows with frames drawn: after 4 frames a puller may sit up to 12 px from
      // its row.
      assertEquals(Math.round(p.y / 100) * 100, p.y, 3 * sketch.frameCount);
      heights += p.y;
    }
    frames(5);
    for (Object o : sketch.pullers)
      heights -= ((manspider.puller)o).y;
    // A changed sum of heights after 5 frames means at least one puller moved.
    assertNotEquals(0, heights, 0.01F);
  }

  @Test
  public void pressOnPullerHangsLineThatPullsSpider() throws InterruptedException {
    manspider.puller far = null;
    for (Object o : sketch.pullers) {
      manspider.puller p = (manspider.puller)o;
      // Zeroed speeds keep pullers where the pointer is placed, and picking the farthest one
      // leaves room for the distance to drop by more than 20 px.
      p.xs = 0;
      p.ys = 0;
      if (far == null || sketch.distance(p.x, p.y, sketch.s.fx, sketch.s.fy) > sketch.distance(far.x, far.y, sketch.s.fx, sketch.s.fy))
        far = p;
    }
    mouse(MouseEvent.MOVE, far.x, far.y);
    frames(1);
    mouse(MouseEvent.PRESS, far.x, far.y);
    manspider.puller hot = sketch.webLine.p;
    assertSame(sketch.findHotPuller(), hot);
    float before = sketch.distance(hot.x, hot.y, sketch.s.fx, sketch.s.fy);
    frames(20);
    assertTrue(sketch.distance(hot.x, hot.y, sketch.s.fx, sketch.s.fy) < before - 20);

    // A second press releases the line; with every puller moved to x = 0, a press at (300, 200)
    // finds none to hang from.
    mouse(MouseEvent.PRESS, far.x, far.y);
    assertNull(sketch.webLine);
    for (Object o : sketch.pullers)
      ((manspider.puller)o).x = 0;
    mouse(MouseEvent.MOVE, 300, 200);
    frames(1);
    mouse(MouseEvent.PRESS, 300, 200);
    assertNull(sketch.webLine);
  }

  manspider.fly flyOnSpider() {
    manspider.fly fl = sketch.new fly();
    fl.x = sketch.s.fx;
    fl.y = sketch.s.fy;
    sketch.flies.add(fl);
    return fl;
  }

  @Test
  public void flyOnSpiderIsEatenForScoreAndHealthOnlyDuringPlay() throws InterruptedException {
    float health = sketch.health;
    manspider.fly fl = flyOnSpider();
    frames(1);
    assertEquals(10, sketch.score);
    // The fly adds 80 health and the frame drains 0.8, so 395 becomes 474.2.
    assertEquals(health + 80 - 0.8F, sketch.health, 0.01F);
    assertFalse(sketch.flies.contains(fl));

    sketch.health = 0;
    frames(1);
    fl = flyOnSpider();
    frames(1);
    assertEquals(10, sketch.score);
    assertFalse(sketch.flies.contains(fl));
  }

  @Test
  public void emptyHealthEndsGameAndOnlyThenAClickStartsANewOne() throws InterruptedException {
    sketch.score = 30;
    // A click during play leaves the score alone.
    mouse(MouseEvent.CLICK, 200, 200);
    assertEquals(30, sketch.score);

    // 0.5 health runs out within two frames; lastscore keeps 30 and health then stays fixed.
    sketch.health = 0.5F;
    frames(2);
    assertFalse(sketch.gameOn);
    assertEquals(30, sketch.lastscore);
    float health = sketch.health;
    frames(1);
    assertEquals(health, sketch.health, 0);

    manspider.puller p = (manspider.puller)sketch.pullers.iterator().next();
    mouse(MouseEvent.MOVE, p.x, p.y);
    frames(1);
    // After the game ends a press hangs no line, but a click restarts with score 0 and full
    // health.
    mouse(MouseEvent.PRESS, p.x, p.y);
    assertNull(sketch.webLine);
    mouse(MouseEvent.CLICK, p.x, p.y);
    assertTrue(sketch.gameOn);
    assertEquals(0, sketch.score);
    assertEquals(400, sketch.health, 0);
  }

  @Test
  public void spiderBouncesOffWallsAtHalfSpeed10pxInside() {
    manspider.spider s = sketch.s;
    // Trace: fx −5 becomes 10 and xs −4 becomes 2; fy 395 becomes 390 and ys 6 becomes −3.
    s.fx = -5; s.xs = -4; s.fy = 395; s.ys = 6;
    s.bounds();
    assertEquals(10, s.fx, 0);
    assertEquals(2, s.xs, 0);
    assertEquals(390, s.fy, 0);
    assertEquals(-3, s.ys, 0);
  }

  @Test
  public void flyIsDroppedOnlyPastItsFarEdge() {
    manspider.fly fl = sketch.new fly();
    // A fly moving right is kept at x = −11 and dropped at 411; one moving left is the mirror
    // case.
    fl.xs = 2; fl.x = -11;
    assertFalse(fl.bounds());
    fl.x = 411;
    assertTrue(fl.bounds());
    fl.xs = -2;
    assertFalse(fl.bounds());
    fl.x = -11;
    assertTrue(fl.bounds());
  }
}
