/*
 * Calls the screen's rules directly instead of going through frames: rectangle collision, hit
 * handling, score text, the path tables, missile aiming, key mapping and image scaling. place
 * writes one sprite's box into a slot and marks it flying, so each test builds exactly the scene
 * it needs on a screen brought up by Phone.start(true).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest
{
  /**
   * State 1 is the flying state; the first test shows a sprite in state 2 is ignored by collide.
   */
  static void place(SkyWarriorsScreen screen, int slot, int x, int y, int width, int height) {
    screen.X[slot] = x;
    screen.Y[slot] = y;
    screen.SW[slot] = width;
    screen.SH[slot] = height;
    screen.sprite_state[slot] = 1;
  }

  @Test
  public void touchingEdgesCollideAndOnlyFlyingSpritesDo() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    place(screen, 14, 0, 0, 10, 10);
    // The boxes span x and y 0 to 10 and 10 to 15, sharing only the corner point, and that still
    // counts as a hit because edges that touch collide.
    place(screen, 0, 10, 10, 5, 5);
    assertTrue(screen.collide(14, 0));
    // At x 11 a one-pixel gap remains; at x -5 the sprite's right edge, 0, touches the player's
    // left edge.
    screen.X[0] = 11;
    assertFalse(screen.collide(14, 0));
    screen.X[0] = -5;
    assertTrue(screen.collide(14, 0));
    screen.Y[0] = 11;
    assertFalse(screen.collide(14, 0));
    screen.Y[0] = 0;
    screen.sprite_state[0] = 2;
    assertFalse(screen.collide(14, 0));
  }

  @Test
  public void hitsExplodeEnemiesWoundTheBossAndCostLives() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    screen.lives = 2;
    screen.boss_energy = 5;
    // Bullet 16 sits inside the enemy in slot 0, bullets 15 and 17 both overlap the boss in slot
    // 9, and the player in slot 14 overlaps sprite 12.
    place(screen, 0, 100, 0, 20, 12);
    place(screen, 16, 105, 5, 6, 2);
    place(screen, 9, 100, 100, 36, 28);
    place(screen, 15, 110, 110, 6, 2);
    place(screen, 17, 112, 112, 6, 2);
    place(screen, 14, 0, 50, 24, 12);
    place(screen, 12, 10, 55, 6, 3);
    screen.checkCollisions();
    // The hit enemy explodes from animation frame 25, its bullet is removed and 100 points are
    // added.
    assertEquals(2, screen.sprite_state[0]);
    assertEquals(25, screen.anim_start[0]);
    assertEquals(0, screen.sprite_state[16]);
    assertEquals(100, screen.score);
    // one bullet a frame wounds the boss
    assertEquals(4, screen.boss_energy);
    // Only bullet 15 is used up and 17 keeps flying; the boss's animation start becomes 185.
    assertEquals(185, screen.anim_start[9]);
    assertEquals(0, screen.sprite_state[15]);
    assertEquals(1, screen.sprite_state[17]);
    // Touching sprite 12 costs one life and puts the player into state 2.
    assertEquals(1, screen.lives);
    assertEquals(2, screen.sprite_state[14]);
  }

  @Test
  public void scoreIsPaddedToFiveDigits() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    screen.score = 0;
    // The running total goes 7, 70, 700, 7000, 70000 and 100000; totals under six digits are
    // padded to five, and 100000 shows in full.
    int[] points = {7, 63, 630, 6300, 63000, 30000};
    String[] shown = {"00007", "00070", "00700", "07000", "70000", "100000"};
    for (int i = 0; i < points.length; i++) {
      screen.addScore(points[i]);
      assertEquals(shown[i], screen.score_string);
    }
  }

  @Test
  public void movesFollowTheTables() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // path 6 is a straight move: start and end 256, so every frame steps -4
    screen.initSprite(0, 15, 100, 50, 6);
    screen.moveX(0);
    screen.moveX(0);
    // From x 100, two steps of -4 give 92.
    assertEquals(92, screen.X[0]);
    // path 54 walks the ellipse 0-255 by 2 and 3; the loop carries the overshoot on
    screen.initSprite(9, 60, 100, 50, 54);
    screen.dx_index[9] = 254;
    // For x, 254 plus a step of 3 is 257, which wraps to 1; for y, 254 plus 2 is 256, which wraps
    // to 0.
    assertTrue(screen.moveXLoop(9));
    assertEquals(1, screen.dx_index[9]);
    screen.dy_index[9] = 254;
    assertTrue(screen.moveY(9));
    assertEquals(0, screen.dy_index[9]);
    // a whole ellipse ends close to where it began
    int x = 0;
    int y = 0;
    for (int i = 0; i < 256; i++) {
      x += screen.dx_table[i];
      y += screen.dy_table[i];
    }
    // Over the 256 entries, each axis sums to within 4 pixels of zero.
    assertTrue(Math.abs(x) <= 4 && Math.abs(y) <= 4);
  }

  @Test
  public void aMissileAimsAtThePlayerOnlyWhileItsShooterFlies() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    screen.initSprite(2, 200, 100, 40, 0);
    screen.Y[14] = 80;
    // timer is set to 5 + 10 * 2 + 7 = 32, built from the arguments 5, 10 and 7 of the call below,
    // so that missile slot 10 is launched.
    screen.timer = 5 + 10 * 2 + 7;
    screen.spawnPatternB(200, 5, 10, 7, 0, 42, 36, 40);
    assertEquals(1, screen.sprite_state[10]);
    // With the player below the shooter, at 80 against 40, the missile takes its vertical start
    // from path 42; with the player above, at 10, it takes it from path 36.
    assertEquals(screen.paths[42 + 2], screen.dy_start[10]);
    screen.Y[14] = 10;
    screen.spawnPatternB(200, 5, 10, 7, 0, 42, 36, 40);
    assertEquals(screen.paths[36 + 2], screen.dy_start[10]);
    screen.sprite_state[10] = 0;
    // With the shooter in state 2, no missile is launched.
    screen.sprite_state[2] = 2;
    screen.spawnPatternB(200, 5, 10, 7, 0, 42, 36, 40);
    assertEquals(0, screen.sprite_state[10]);
  }

  @Test
  public void keysMapToActions() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // Key codes 50, 56, 52, 54 and 53 are the keys 2, 8, 4, 6 and 5; they map to actions 1, 6, 2,
    // 5 and 8, and pound maps to -7, with each press also setting key_down.
    int[] codes = {50, 56, 52, 54, 53, Phone.POUND};
    int[] actions = {1, 6, 2, 5, 8, -7};
    for (int i = 0; i < codes.length; i++) {
      screen.keyPressed(codes[i]);
      assertEquals(actions[i], screen.key_action);
      assertTrue(screen.key_down);
    }
    // a held fire key stops shooting once it repeats
    screen.keyRepeated(Phone.FIRE);
    assertFalse(screen.key_down);
    // while the RegCode is typed, digit keys are digits
    screen.mystate = 12;
    screen.keyPressed(56);
    // In state 12, key 8 gives 40000 plus the digit instead of the down action 6.
    assertEquals(40008, screen.key_action);
  }

  @Test
  public void scalingAveragesBoxesOrTakesTheNearestPixel() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // One red pixel and one blue pixel are scaled down to a single pixel.
    Image source = Image.createRGBImage(new int[] {0xff0000, 0x0000ff}, 2, 1, false);
    int[] pixel = new int[1];
    screen.getScaledImage(source, 1, 1, 1).getRGB(pixel, 0, 1, 0, 0, 1, 1);
    // Mode 1 averages the box: red and blue each become (255 + 0) / 2 = 127, or 0x7f.
    assertEquals(0x7f007f, pixel[0] & 0xffffff);
    screen.getScaledImage(source, 1, 1, 0).getRGB(pixel, 0, 1, 0, 0, 1, 1);
    // Mode 0 takes the nearest pixel instead, which here is the red one on the left.
    assertEquals(0xff0000, pixel[0] & 0xffffff);
  }
}
