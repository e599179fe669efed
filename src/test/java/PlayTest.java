/*
 * Plays levels through the headless Phone, with the test marking the screen registered so that New
 * Game reaches the level select. play opens a game at a chosen difficulty, shootAt moves the
 * player ship in slot 14 toward another sprite's row one press per frame, and framesWhile runs
 * frames until the state changes. The assertions fix lives by difficulty, the ship's speed,
 * scoring, the boss in slot 9, the level-clear pause in state 50, congratulations in state 7 and
 * game over in state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Each test begins behind the RegCode check: the test, not the game, marks the screen registered.
public class PlayTest
{
  // New Game and a difficulty: 1 easy, 2 medium, 3 hard
  static SkyWarriorsScreen play(int difficulty) throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // Without registered set to 1, fire would open registration instead of the level select (state
    // 1).
    screen.registered = 1;
    Phone.press(Phone.FIRE);
    // The difficulty is written directly instead of being stepped to with up and down.
    screen.levels_difficulty_select = difficulty;
    Phone.press(Phone.FIRE);
    return screen;
  }

  // steers the player to the row of a sprite and fires once there, one key a frame
  static void shootAt(SkyWarriorsScreen screen, int slot) {
    // gap is the target's vertical centre minus the player's; for example, a target at Y 40 with
    // height 20 against the player at Y 30 with height 12 gives 40 + 10 - 30 - 6 = 14, so down is
    // pressed.
    int gap = screen.Y[slot] + (screen.SH[slot] >> 1) - screen.Y[14] - (screen.SH[14] >> 1);
    // Within 3 pixels either way the rows count as level and the press is fire instead.
    Phone.press(gap > 3 ? Phone.DOWN : gap < -3 ? Phone.UP : Phone.FIRE);
  }

  // frames until the state is left or the limit is reached
  static void framesWhile(SkyWarriorsScreen screen, int state, int limit) {
    // The limit ends the loop even if the state never changes.
    for (int i = 0; i < limit && screen.mystate == state; i++) {
      Phone.frames(1);
    }
  }

  @Test
  public void levelSelectGivesLivesByDifficultyAndBackReturns() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    screen.registered = 1;
    Phone.press(Phone.FIRE);
    assertEquals(1, screen.mystate);
    // Three ups stop at 1 and three downs stop at 3, so the selection does not wrap.
    for (int i = 0; i < 3; i++) {
      Phone.press(Phone.UP);
    }
    assertEquals(1, screen.levels_difficulty_select);
    for (int i = 0; i < 3; i++) {
      Phone.press(Phone.DOWN);
    }
    assertEquals(3, screen.levels_difficulty_select);
    Phone.press(Phone.POUND);
    assertEquals(0, screen.mystate);
    // hard, medium, easy
    for (int lives = 1; lives <= 3; lives++) {
      // The selection stays at 3 from above; each later round presses up once, so lives go 1, 2, 3
      // while the level always starts at 1.
      Phone.press(Phone.FIRE);
      if (lives > 1) {
        Phone.press(Phone.UP);
      }
      Phone.press(Phone.FIRE);
      assertEquals(2, screen.mystate);
      assertEquals(1, screen.level);
      assertEquals(lives, screen.lives);
      Phone.press(Phone.POUND);
      assertEquals(0, screen.mystate);
    }
  }

  @Test
  public void playMovesFiresScoresAndLosesALife() throws Exception {
    SkyWarriorsScreen screen = play(1);
    assertEquals(1, screen.scenery_type);
    int x = screen.X[14];
    screen.keyPressed(Phone.RIGHT);
    Phone.frames(5);
    screen.keyReleased(Phone.RIGHT);
    // Five frames of right move the ship 20 pixels, 4 a frame.
    assertEquals(x + 20, screen.X[14]);
    Phone.frames(10);
    assertEquals(1, screen.sprite_state[0]);
    // Downing the enemy in slot 0 is worth 100, shown padded as 00100.
    for (int i = 0; i < 600 && screen.score == 0; i++) {
      shootAt(screen, 0);
    }
    assertEquals("00100", screen.score_string);
    // Left alone, the ship is eventually hit: a life is lost and slot 14 goes to state 2.
    for (int i = 0; i < 1000 && screen.lives == 3; i++) {
      Phone.frames(1);
    }
    assertEquals(2, screen.lives);
    assertEquals(2, screen.sprite_state[14]);
  }

  @Test
  public void theBeatenBossLeadsToTheNextLevelAndPastSixteenToCongratulations() throws Exception {
    SkyWarriorsScreen screen = play(1);
    // the waves are skipped: the boss comes in on the next frame
    screen.timer = 999;
    Phone.frames(1);
    assertEquals(1, screen.sprite_state[9]);
    int lives = 0;
    int score = 0;
    for (int i = 0; i < 3000 && screen.level == 1; i++) {
      // lives and score are taken before each step, so when the loop ends they hold the values
      // from just before the boss fell.
      lives = screen.lives;
      score = screen.score;
      shootAt(screen, 9);
    }
    assertEquals(2, screen.level);
    // The boss is worth 1000 points and one extra life, with lives capped at 4.
    assertEquals(score + 1000, screen.score);
    assertEquals(Math.min(lives + 1, 4), screen.lives);
    assertEquals(50, screen.mystate);
    // The level-clear state lasts 61 frames, and then play resumes with the next scenery.
    Phone.frames(61);
    assertEquals(2, screen.mystate);
    assertEquals(2, screen.scenery_type);

    // Setting level 16 and emptying boss_energy lets the next hit finish the last boss, which
    // leads to congratulations and, on fire, back to the menu.
    screen.level = 16;
    screen.startLevel();
    screen.timer = 999;
    Phone.frames(1);
    screen.boss_energy = 0;
    for (int i = 0; i < 3000 && screen.mystate == 2; i++) {
      shootAt(screen, 9);
    }
    assertEquals(7, screen.mystate);
    Phone.press(Phone.FIRE);
    assertEquals(0, screen.mystate);
  }

  @Test
  public void gameOverReturnsToTheMenuOnFireOrAfter300Frames() throws Exception {
    SkyWarriorsScreen screen = play(3);
    // Hard gives one life; unattended, play runs until lives fall below 0 and state 4 begins.
    framesWhile(screen, 2, 5000);
    assertEquals(4, screen.mystate);
    assertTrue(screen.lives < 0);
    Phone.press(Phone.FIRE);
    assertEquals(0, screen.mystate);

    screen = play(3);
    framesWhile(screen, 2, 5000);
    // With no key pressed, game over still holds after 300 frames and returns to the menu on the
    // next frame.
    Phone.frames(300);
    assertEquals(4, screen.mystate);
    Phone.frames(1);
    assertEquals(0, screen.mystate);
  }
}
