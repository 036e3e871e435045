/*
 * A Processing game in which a spider falls under gravity and swings on a web line attached to one
 * of eight bouncing green anchors, and it gains health and score by touching flies that cross the
 * screen sideways. The constructor's init builds the shared state (anchor set, fly set, spider),
 * and setup places the anchors and calls startgame. Each draw frame drains health, may spawn a
 * fly, and moves the anchors, the spider and the flies. Health is also the width of the red bar;
 * when it reaches zero, play stops until a mouse click restarts it.
 */
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class manspider extends PApplet
{
  float SCREENSIZE;
  float GRAV;
  float PULL;

  /**
   * setup fills pullers once and nothing clears it, while startgame replaces flies with an empty
   * set.
   */
  HashSet pullers;
  HashSet flies;

  /**
   * Starts at SCREENSIZE (400) and loses 0.8 per frame, so without catches it runs out after 500
   * frames, ten seconds at 50 fps.
   */
  float health;

  class puller
  {
    float x, y, xs, ys;

    /**
     * Recomputed on every draw from the mouse distance, so findHotPuller sees the hover state of
     * the last drawn frame.
     */
    boolean isHot;
    puller(float x, float y)
    {
      this.x = x;
      this.y = y;
      this.xs = random(-3, 3);
      this.ys = random(-3, 3);
    }

    public void move()
    {
      this.x = (this.x + this.xs);
      this.y = (this.y + this.ys);
    }

    /**
     * abs sets each speed to point inward, so a speed that already points back inside is not
     * flipped again.
     */
    public void bounds() {
      if (this.x < 0.0F) {
        this.x = 0.0F;
        this.xs = abs(this.xs);
      }if (this.y < 0.0F) {
        this.y = 0.0F;
        this.ys = abs(this.ys);
      }if (this.x > SCREENSIZE) {
        this.x = SCREENSIZE;
        this.xs = (-abs(this.xs));
      }if (this.y > SCREENSIZE) {
        this.y = SCREENSIZE;
        this.ys = (-abs(this.ys));
      }
    }

    public void draw() {
      fill(128.0F, 255.0F, 128.0F);
      // An anchor within 30 px of the mouse can be grabbed and is drawn with a red outline.
      if (distance(this.x, this.y, mouseX, mouseY) < 30.0F) {
        this.isHot = true;
        stroke(255.0F, 128.0F, 128.0F);
      } else {
        this.isHot = false;
        fill(0.0F, 255.0F, 0.0F);
        stroke(0);
      }
      ellipse(this.x, this.y, 20.0F, 20.0F);
    } } 
  boolean gameOn;

  /**
   * Keeps the anchors, the spider's position and any attached web line.
   */
  public void startgame() { 
    flies = new HashSet();
    score = 0;
    health = SCREENSIZE;
    gameOn = true; } 
  public void settings() {
    size(400, 400); }
  public void setup() {
    frameRate(50.0F);
    // The eight anchors sit on the quarter-point grid, with the centre left free for the spider.
    pullers.add(new puller(SCREENSIZE/4, SCREENSIZE/4));
    pullers.add(new puller(SCREENSIZE/2, SCREENSIZE/4));
    pullers.add(new puller(3*SCREENSIZE/4, SCREENSIZE/4));
    pullers.add(new puller(SCREENSIZE/4, SCREENSIZE/2));
    pullers.add(new puller(3*SCREENSIZE/4, SCREENSIZE/2));
    pullers.add(new puller(SCREENSIZE/4, 3*SCREENSIZE/4));
    pullers.add(new puller(SCREENSIZE/2, 3*SCREENSIZE/4));
    pullers.add(new puller(3*SCREENSIZE/4, 3*SCREENSIZE/4));
    strokeWeight(2.0F);
    startgame();
    textFont(loadFont("AkbarPlain-20.vlw")); }

  lin webLine;

  public float distance(float x1, float y1, float x2, float y2) {
    return sqrt(pow(x1 - x2, 2.0F) + pow(y1 - y2, 2.0F)); }

  int lastscore;

  public void draw() {
    background(128);
    // While health stays at or below zero, this runs every frame and keeps storing the same final
    // score.
    if (health <= 0.0F) {
      this.gameOn = false;
      lastscore = score;
    }
    if (gameOn) {
      health -= 0.8F;
      // This is a 3% chance per frame, or about 1.5 flies a second at 50 fps.
      if (random(0.0F, 100.0F) < 3)
        flies.add(new fly());
    }
    fill(255.0F, 128.0F, 128.0F);
    stroke(128.0F, 0.0F, 0.0F);
    rect(2.0F, 2.0F, health, 20.0F);
    fill(255);
    text("score:" + score, 20.0F, 20.0F);
    // -1 is set by init and means no game has ended yet.
    if (lastscore != -1)
      text("last score:" + lastscore, 220.0F, 20.0F);
    Iterator it = pullers.iterator();
    while (it.hasNext()) {
      puller pu = (puller)it.next();
      pu.move();
      pu.bounds();
      pu.draw();
    }
    // The web is drawn before the spider so the body covers the end of the line.
    if (webLine != null) {
      stroke(200);
      line(s.fx, s.fy, webLine.p.x, webLine.p.y);
    }
    s.move();
    s.draw();
    s.bounds();
    it = flies.iterator();

    while (it.hasNext()) {
      fly fl = (fly)it.next();
      fl.move();
      if (fl.bounds()) {
        it.remove();
      }
      fl.draw();

      // Flies are still removed on contact after game over, but only a running game gains 80
      // health and 10 points per catch.
      if (fl.hitSpider()) {
        it.remove();
        if (gameOn) {
          health += 80.0F;
          score += 10;
        }
      }
    } }

  /**
   * Returns the first hot anchor in HashSet iteration order, or null when none is within 30 px of
   * the mouse.
   */
  public puller findHotPuller() {
    Iterator it = pullers.iterator();
    while (it.hasNext()) {
      puller p = (puller)it.next();
      if (p.isHot)
        return p;
    }
    return null;
  }

  puller lastp;public void mousePressed() {
    if (this.gameOn) {
      puller hot = findHotPuller();
      // Pressing the anchor that is already attached, or empty space, detaches the web; lastp
      // holds the current anchor for this toggle.
      if ((hot != null) && (hot != lastp)) {
        webLine = new lin(hot);
        lastp = hot;
      } else {
        webLine = null;
        lastp = null;
      }
    }
  }

  public void mouseClicked()
  {
    if (!gameOn)
      startgame();
  }

  class lin
  {
    puller p;

    lin(puller p)
    {
      this.p = p;
    }

    // accelerate the spider toward the attached puller, proportional to distance
    public void pullSpider() {
      // The pull is 0.005 times the offset, so an anchor 100 px to the right adds 0.5 to xs each
      // frame.
      s.xs += 0.005F * (this.p.x - s.fx);
      s.ys += 0.005F * (this.p.y - s.fy); } 
  }

  class spider {
    float xs;
    float ys;
    float fy;
    float fx;
    float sz;

    spider(int x, int y, String z) { 
      init();

      this.fy = y;
      this.fx = x;
    }

    public void draw()
    {
      stroke(0);
      fill(255.0F, 180.0F, 180.0F);
      ellipse(this.fx, this.fy, 20.0F, 20.0F);
      fill(50);
      triangle(this.fx - 10.0F, this.fy + 2.0F, this.fx + 10.0F, this.fy + 2.0F, this.fx, this.fy + 12.0F);
      fill(255.0F, 180.0F, 180.0F);
      noStroke();
      ellipse(this.fx, this.fy + 4, 3, 3);
      fill(0);
      ellipse(this.fx - 3, this.fy - 4, 3, 3);
      ellipse(this.fx + 3, this.fy - 4, 3, 3);
    }

    public void move() {
      if (webLine != null) {
        webLine.pullSpider();
      }

      // The web pull comes first, then gravity, then 0.97 damping. In free fall ys settles where
      // (ys + 0.1) * 0.97 = ys, at about 3.2 px per frame.
      this.ys += GRAV;

      this.xs *= 0.97F;
      this.ys *= 0.97F;

      this.fy += this.ys;
      this.fx += this.xs;
    }

    public void bounds() {
      // With sz 40 the margin is 10 px, the radius of the 20 px body, and each wall hit halves the
      // speed.
      if (this.fx < this.sz / 4) {
        this.xs = (abs(this.xs) * 0.5F);
        this.fx = (this.sz / 4);
      }if (this.fx >= SCREENSIZE - this.sz / 4) {
        this.xs = (-abs(this.xs) * 0.5F);
        this.fx = (SCREENSIZE - this.sz / 4);
      }if (this.fy < this.sz / 4) {
        this.ys = (abs(this.ys) * 0.5F);
        this.fy = (this.sz / 4);
      }if (this.fy >= SCREENSIZE - this.sz / 4) {
        this.ys = (-abs(this.ys) * 0.5F);
        this.fy = (SCREENSIZE - this.sz / 4);
      }
    }

    private final void init()
    {
      this.sz = 40.0F;
    } } 
  spider s;
  int score;
  class fly { float x;
    float y;
    float xs;

    fly()
    {
      this.y = random(10, SCREENSIZE - 10);

      // The fly enters 10 px past the left or right edge and moves toward the other side at 1 to 3
      // px per frame.
      if (random(-1, 1) < 0) {
        this.x = -10;
        this.xs = (2 + random(-1, 1));
      } else {
        this.x = (SCREENSIZE + 10);
        this.xs = (-2 - random(-1, 1)); } 
    }

    public void move() {
      this.x += this.xs;
    }

    public void draw() {
      stroke(0);
      fill(0);
      ellipse(this.x, this.y, 5, 5);
    }

    public boolean bounds() {
      // A fly only counts as out when it is more than 10 px past the edge it is heading toward, so
      // a newly spawned fly is not removed.
      if ((this.xs > 0.0F) && (this.x > SCREENSIZE + 10.0F))
        return true;
      if ((this.xs < 0.0F) && (this.x < -10.0F)) {
        return true;
      }
      return false;
    }

    public boolean hitSpider() {
      // A fly is caught when its centre is within 15 px of the spider's centre.
      if (distance(this.x, this.y, s.fx, s.fy) < 15.0F) {
        return true;
      }
      return false;
    }
  }

  public static void main(String[] args) {
    PApplet.main(new String[] { "manspider" });
  }

  private final void init()
  {
    // SCREENSIZE matches the 400 by 400 window requested in settings, and the spider starts at its
    // centre (200, 200).
    this.SCREENSIZE = 400.0F;
    this.GRAV = 0.1F;
    this.PULL = 0.1F;

    this.pullers = new HashSet();
    this.flies = new HashSet();

    this.s = new spider((int)this.SCREENSIZE / 2, (int)this.SCREENSIZE / 2, null);

    this.webLine = null;

    this.gameOn = true;
    this.lastscore = -1;
    this.lastp = null;
  }

  public manspider() {
    init();
  }
}
