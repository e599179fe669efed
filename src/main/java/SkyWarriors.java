import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class SkyWarriors extends MIDlet
{
  // registration fields, shared with the screen and kept in the record store
  static int regStep;
  static int codeDigit1;
  static int codeDigit2;
  static int codeDigit3;
  static int hiddenNumber1;
  static int hiddenNumber2;
  static int hiddenNumber3;
  static int regCount;
  static String deviceCode;
  // the ref value of the site URLs; nothing sets it, so it stays empty
  static String refCode = "";
  SkyWarriorsScreen screen;

  protected final void startApp() {
    // The screen is built once; a resume only brings it to the front.
    if (screen == null) {
      screen = new SkyWarriorsScreen(Display.getDisplay(this), this);
    }
    screen.start();
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(boolean unconditional) {
    if (screen != null) {
      screen.stop();
    }
  }

  final void quit() {
    destroyApp(true);
    notifyDestroyed();
  }

  // reads the registration fields back from the one record; before the first save it changes nothing
  final void loadRecords() {
    try {
      RecordStore store = RecordStore.openRecordStore("SkyWarriors", true);
      if (store.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        regStep = in.readInt();
        codeDigit1 = in.readInt();
        codeDigit2 = in.readInt();
        codeDigit3 = in.readInt();
        hiddenNumber1 = in.readInt();
        hiddenNumber2 = in.readInt();
        hiddenNumber3 = in.readInt();
        regCount = in.readInt();
        deviceCode = in.readUTF();
      }
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  final void saveRecords() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(regStep);
      out.writeInt(codeDigit1);
      out.writeInt(codeDigit2);
      out.writeInt(codeDigit3);
      out.writeInt(hiddenNumber1);
      out.writeInt(hiddenNumber2);
      out.writeInt(hiddenNumber3);
      out.writeInt(regCount);
      out.writeUTF(deviceCode);
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("SkyWarriors", true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
