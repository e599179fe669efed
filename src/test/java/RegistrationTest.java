/*
 * Walks the two-step registration. STEP 1 opens the site with a URL built from the device code and
 * the hidden numbers and ends the MIDlet. A restart that keeps the record store returns to
 * registration on STEP 2, where three digits are typed and checked. stepOne is the shared opening,
 * and Phone.start(false) restarts while keeping the store. The tests fix which fields survive a
 * restart, how the code input handles each key, and that saveRecords and loadRecords agree on
 * field order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RegistrationTest
{
  // menu, Registration, STEP 1: the site is opened and the MIDlet ends
  static String stepOne() throws Exception {
    SkyWarriorsScreen screen = Phone.start(true);
    SkyWarriors midlet = SkyWarriorsScreen.midlet;
    // Two rights from index 0 reach index 2, Registration.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(9, screen.mystate);
    // STEP 2 is not selectable before STEP 1
    Phone.press(Phone.DOWN);
    assertEquals(0, screen.regpage_selection);
    Phone.press(Phone.FIRE);
    assertEquals(1, SkyWarriors.regStep);
    String url = Phone.waitForUrl();
    assertTrue(Phone.ended(midlet));
    return url;
  }

  @Test
  public void stepOneOpensTheSiteAndTheNextStartOffersStepTwo() throws Exception {
    String url = stepOne();
    String device_code = SkyWarriors.deviceCode;
    int[] hidden = {SkyWarriors.hiddenNumber1, SkyWarriors.hiddenNumber2, SkyWarriors.hiddenNumber3};
    String prefix = "http://www.games.example/wap/rjav/stepj.php?imei=" + device_code + "&try=";
    assertTrue(url, url.startsWith(prefix));
    // Only the first 8 characters of the try value are checked: the characters at 1, 4 and 6 are
    // the second, third and first hidden numbers, each as one digit.
    String tries = url.substring(prefix.length(), prefix.length() + 8);
    assertEquals(hidden[1], tries.charAt(1) - '0');
    assertEquals(hidden[2], tries.charAt(4) - '0');
    assertEquals(hidden[0], tries.charAt(6) - '0');
    assertTrue(url, url.endsWith("&id=APP_ID&ref=&rc=0"));

    // The restart seeds the generator with 11 instead of 7, yet the device code and hidden numbers
    // come back unchanged, with STEP 2 already selected.
    SkyWarriorsScreen screen = Phone.start(false);
    assertEquals(9, screen.mystate);
    assertEquals(1, screen.regpage_selection);
    assertEquals(device_code, SkyWarriors.deviceCode);
    assertEquals(hidden[0], SkyWarriors.hiddenNumber1);
    assertEquals(hidden[1], SkyWarriors.hiddenNumber2);
    assertEquals(hidden[2], SkyWarriors.hiddenNumber3);
  }

  @Test
  public void codeInputSavesTheDigitsAndAWrongCodeIsUnregistered() throws Exception {
    stepOne();
    SkyWarriorsScreen screen = Phone.start(false);
    // Fire on STEP 2 opens the code input, state 12.
    Phone.press(Phone.FIRE);
    assertEquals(12, screen.mystate);
    // a digit key sets the digit under the cursor and moves on
    Phone.press(Canvas.KEY_NUM1);
    assertEquals(1, SkyWarriors.codeDigit1);
    assertEquals(1, screen.regcode_cursor);
    // up lowers and wraps, down and fire raise
    Phone.press(Phone.UP);
    assertEquals(9, SkyWarriors.codeDigit2);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(1, SkyWarriors.codeDigit2);
    // Right, left and right leave the cursor on the third digit; typing 7 there moves the cursor
    // to 3, past the last digit.
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.LEFT);
    Phone.press(Phone.RIGHT);
    Phone.press(Canvas.KEY_NUM7);
    assertEquals(7, SkyWarriors.codeDigit3);
    assertEquals(3, screen.regcode_cursor);
    // Fire with the cursor past the end checks the code 1 1 7; it is not accepted, so the status
    // screen, state 11, shows unregistered.
    Phone.press(Phone.FIRE);
    assertEquals(11, screen.mystate);
    assertEquals(0, screen.registered);

    // the digits were saved: closed here, the next start shows them
    Phone.press(Phone.LEFT_SOFT);
    // After the left soft key ends the MIDlet, the restart reopens registration with the typed
    // digits read back from the store.
    screen = Phone.start(false);
    assertEquals(9, screen.mystate);
    assertEquals(1, SkyWarriors.codeDigit1);
    assertEquals(1, SkyWarriors.codeDigit2);
    assertEquals(7, SkyWarriors.codeDigit3);
  }

  @Test
  public void statusReturnsToTheMenuAndCountsARegistration() throws Exception {
    stepOne();
    SkyWarriorsScreen screen = Phone.start(false);
    Phone.press(Phone.FIRE);
    Phone.press(Canvas.KEY_NUM2);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals(11, screen.mystate);
    // Leaving the status screen after a failed code clears regStep and the digits, and regCount
    // stays 0.
    Phone.press(Phone.FIRE);
    assertEquals(0, screen.mystate);
    assertEquals(0, SkyWarriors.regStep);
    assertEquals(0, SkyWarriors.codeDigit1);
    assertEquals(0, SkyWarriors.regCount);

    // behind the check: the status screen of a registered player
    screen.registered = 1;
    screen.mystate = 11;
    Phone.press(Phone.FIRE);
    // Leaving the status screen while registered adds one to regCount; the restart reads it back
    // and now opens on the menu.
    assertEquals(1, SkyWarriors.regCount);
    screen = Phone.start(false);
    assertEquals(0, screen.mystate);
    assertEquals(1, SkyWarriors.regCount);
  }

  @Test
  public void savedFieldsComeBackOnTheNextStart() throws Exception {
    Phone.start(true);
    // Each field gets a distinct value, so reading or writing the fields in different orders would
    // show up in the string below.
    SkyWarriors.regStep = 1;
    SkyWarriors.codeDigit1 = 3;
    SkyWarriors.codeDigit2 = 4;
    SkyWarriors.codeDigit3 = 5;
    SkyWarriors.hiddenNumber1 = 6;
    SkyWarriors.hiddenNumber2 = 7;
    SkyWarriors.hiddenNumber3 = 8;
    SkyWarriors.regCount = 2;
    String device_code = SkyWarriors.deviceCode;
    SkyWarriorsScreen.midlet.saveRecords();
    // This restart draws its device code from seed 11, so an equal code can only have come from
    // the saved record.
    Phone.start(false);
    assertEquals(device_code, SkyWarriors.deviceCode);
    int[] saved = {SkyWarriors.regStep, SkyWarriors.codeDigit1, SkyWarriors.codeDigit2, SkyWarriors.codeDigit3,
        SkyWarriors.hiddenNumber1, SkyWarriors.hiddenNumber2, SkyWarriors.hiddenNumber3, SkyWarriors.regCount};
    assertEquals("[1, 3, 4, 5, 6, 7, 8, 2]", java.util.Arrays.toString(saved));
  }
}
