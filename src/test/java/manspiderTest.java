import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;

// Runs the real sketch on a display (xvfb-run -a on a machine with no screen), then steps it one
// frame at a time with redraw().
public class manspiderTest
{
  manspider sketch;

  void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("the sketch stopped drawing", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  void frames(int n) throws InterruptedException {
    for (int i = 0; i < n; i++) {
      int count = sketch.frameCount;
      sketch.redraw();
      waitFor(() -> sketch.frameCount > count);
    }
  }

  @Before
  public void start() throws InterruptedException {
    sketch = new manspider();
    PApplet.runSketch(new String[] { "manspider" }, sketch);
    waitFor(() -> sketch.frameCount > 2);
    sketch.noLoop();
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
    frames(5);
  }
}
