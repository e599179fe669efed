import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The phone of the tests: MicroEmulator without a window, in this class loader. It starts the
 * MIDlet as the phone does, lets the canvas thread show the intro and the title, then stops that
 * thread so a test runs the frames itself, one updateState() each, as run() does.
 */
final class Phone
{
  // key codes of the emulator's default device
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int LEFT_SOFT = -6;
  static final int POUND = Canvas.KEY_POUND;

  // URLs handed to the phone's browser by platformRequest
  static final Vector urls = new Vector();
  static SkyWarriorsScreen screen;

  // starts the MIDlet; a new phone has an empty record store
  static SkyWarriorsScreen start(boolean new_phone) throws Exception {
    // Fixed seeds give the same device code, hidden numbers and waves on every run; a restart
    // draws another device code, so only the record store can bring the old one back.
    SkyWarriorsScreen.rand_generator.setSeed(new_phone ? 7 : 11);
    // A phone starts the MIDlet in a new VM; the constructor clears the other saved fields itself.
    SkyWarriors.regCount = 0;
    if (MIDletBridge.getMicroEmulator() == null) {
      Message.addListener(new MessageListener() {
        public void showMessage(int level, String title, String text, Throwable throwable) {
          if (text.indexOf("http://") >= 0) {
            urls.addElement(text.substring(text.indexOf("http://")));
          }
        }
      });
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SkyWarriors"});
    } else {
      if (new_phone) {
        MIDletBridge.getRecordStoreManager().deleteStores();
      }
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    screen = SkyWarriorsScreen.midlet.screen;
    long end = System.currentTimeMillis() + 10000;
    while (screen.back_image == null && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    screen.stop();
    screen.thread.join();
    return screen;
  }

  static boolean ended(SkyWarriors midlet) {
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  static void frames(int count) {
    for (int i = 0; i < count; i++) {
      screen.updateState();
    }
  }

  // a press that lasts one frame
  static void press(int key_code) {
    screen.keyPressed(key_code);
    screen.updateState();
    screen.keyReleased(key_code);
  }

  static String waitForUrl() throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (urls.isEmpty() && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    return (String) urls.remove(0);
  }
}
