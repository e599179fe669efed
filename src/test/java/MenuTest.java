/*
 * Drives the title menu through the headless Phone: each test starts a MIDlet with an empty record
 * store, sends one-frame key presses and checks the screen's state number, its menu index and any
 * URL or saved record a choice leaves. The assertions fix the states: 0 is the menu, 6 the
 * scrolling info page, 9 registration and 10 the download question. The emulator and the static
 * fields of SkyWarriors carry over from test to test, so every test begins with Phone.start(true).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest
{
  @Test
  public void startShowsTheTitleAndNewGame() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // Phone.start has already waited for back_image, and the background is expected to be 176
    // pixels wide.
    assertEquals(176, screen.back_image.getWidth());
    // One frame is run so that buffer holds a drawn picture before its centre pixel is read.
    Phone.frames(1);
    int[] pixel = new int[1];
    screen.buffer.getRGB(pixel, 0, 1, screen.center_x, screen.center_y, 1, 1);
    // the title placeholder is one colour
    assertEquals(0x102060, pixel[0] & 0xffffff);
    assertEquals(0, screen.mystate);
    assertEquals(0, screen.menu_index);
  }

  @Test
  public void menuWrapsBothWays() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // Right from index 0 visits 1 to 4 and then wraps to 0, so the menu has five entries.
    int[] right = {1, 2, 3, 4, 0};
    for (int i = 0; i < right.length; i++) {
      Phone.press(Phone.RIGHT);
      assertEquals(right[i], screen.menu_index);
    }
    Phone.press(Phone.LEFT);
    assertEquals(4, screen.menu_index);
    // the 4 and 6 keys step like left and right
    Phone.press(Canvas.KEY_NUM6);
    assertEquals(0, screen.menu_index);
    Phone.press(Canvas.KEY_NUM4);
    assertEquals(4, screen.menu_index);
  }

  @Test
  public void infoScrollsAndReturns() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(6, screen.mystate);
    // The info text scrolls left by 2 pixels each frame.
    int x = screen.point_x;
    Phone.frames(1);
    assertEquals(x - 2, screen.point_x);
    Phone.press(Phone.FIRE);
    assertEquals(0, screen.mystate);
    // Fire reopens the info page from index 1, and down leaves it; after that point_x is back at
    // screen_width, so the next visit scrolls in from the right edge.
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    assertEquals(0, screen.mystate);
    assertEquals(screen.screen_width, screen.point_x);
  }

  @Test
  public void downloadNoBackAndYes() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    SkyWarriors midlet = SkyWarriorsScreen.midlet;
    // Two lefts from 0 wrap to index 4 and then 3, the entry that opens the download question.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertEquals(10, screen.mystate);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(0, screen.mystate);
    Phone.press(Phone.FIRE);
    // Pound also backs out of the question without ending the MIDlet.
    Phone.press(Phone.POUND);
    assertEquals(0, screen.mystate);
    assertFalse(Phone.ended(midlet));
    Phone.press(Phone.FIRE);
    // The question opens again with the first answer selected; fire on it passes the URL, with
    // refCode empty, to the phone's browser and ends the MIDlet.
    assertEquals(0, screen.download_selection);
    Phone.press(Phone.FIRE);
    assertEquals("http://www.games.example/wap.php?id=APP_ID&ref=&rc=0", Phone.waitForUrl());
    assertTrue(Phone.ended(midlet));
  }

  @Test
  public void newGameWhileUnregisteredOpensRegistration() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    // With nothing registered, New Game opens registration (state 9) instead of the level select.
    Phone.press(Phone.FIRE);
    assertEquals(9, screen.mystate);
  }

  @Test
  public void exitAndLeftSoftKeySaveAndEnd() throws Exception {
    Phone.start(true);
    SkyWarriors midlet = SkyWarriorsScreen.midlet;
    // Left from 0 wraps to index 4; fire there must save the single record before the MIDlet ends.
    Phone.press(Phone.LEFT);
    Phone.press(Phone.FIRE);
    assertTrue(Phone.ended(midlet));
    RecordStore store = RecordStore.openRecordStore("SkyWarriors", false);
    assertEquals(1, store.getNumRecords());
    store.closeRecordStore();

    SkyWarriorsScreen screen = Phone.start(true);
    midlet = SkyWarriorsScreen.midlet;
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    // On the info page the left soft key ends the MIDlet; the old screen object still reports
    // state 6.
    Phone.press(Phone.LEFT_SOFT);
    assertEquals(6, screen.mystate);
    assertTrue(Phone.ended(midlet));
  }
}
