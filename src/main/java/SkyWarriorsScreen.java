/*
 * Runs a side-scrolling shooter, its menus and a registration flow on one canvas. The thread that
 * start() launches runs run(). After a short white splash, run() calls updateState on every frame;
 * updateState picks a screen method by mystate, and that method draws into the off-screen buffer
 * while reading the key_action/key_down pair that the key callbacks fill in. paint only copies the
 * buffer to the screen. Gameplay keeps 18 sprite slots in parallel arrays: the playLevel methods
 * spawn enemies and missiles at exact timer values through the spawnPattern methods and
 * initSprite, which copies a six-int path record so that moveX and moveY can step each slot
 * through the dx/dy tables built by buildMoveTables. Registration state lives in static fields of
 * SkyWarriors: the constructor makes a random device code and hidden numbers, and checkRegCode
 * compares the three entered digits against them.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor must finish before start() is called, because it loads the sprites, sizes the
 * buffer that run and every draw method use, and sets the registration fields that updateState
 * reads.
 */
final class SkyWarriorsScreen extends Canvas implements Runnable 
{
  // animation nodes
  Display display;
  /**
   * Read from the canvas in screenSetup, which both the constructor and run call, so these and all
   * layout fields below follow the canvas size at the later call.
   */
  int screen_width;
  int screen_height;
  Font small_font;
  Font large_font;
  /**
   * Every draw method renders into buffer through buffer_graphics and paint only copies it, so a
   * frame becomes visible at the repaint that follows updateState in run.
   */
  Image buffer;
  Graphics buffer_graphics;
  /**
   * Static, so one random sequence is shared by getRandom, the spawn heights and the random
   * scenery placements of every instance.
   */
  static Random rand_generator = new Random();
  /**
   * Ends the loop in run once stop() sets it; start() does not clear it, and only the constructor
   * sets it back to false.
   */
  boolean stopped;
  Thread thread;
  int center_x;
  int center_y;
  Image back_image;
  Image srcImage;
  /**
   * Static and replaced by each constructor call; used to save records, quit, and make platform
   * requests for the browser.
   */
  static SkyWarriors midlet;
  /**
   * Fifteen characters: the constructor fixes the first two and fills positions 2-14 with random
   * digits, then copies the result into SkyWarriors.deviceCode.
   */
  static StringBuffer regCode = new StringBuffer("000000000000000");
  int point_x;
  int left;
  int right;
  int top;
  int bottom;
  /**
   * Milliseconds slept after each frame in run, so a frame takes at least 20 ms plus its drawing
   * time; the frame counters below count frames, not time.
   */
  int sleep;
  int blink_counter;
  /**
   * Screen selector read by updateState: 0 main menu, 1 level select, 2 gameplay, 4 game over, 6
   * info, 7 congratulations, 9 registration, 10 download, 11 registration status, 12 code entry,
   * 50 level intro.
   */
  int mystate;
  /**
   * Frame count on the game over and congratulations screens; either screen returns to the menu
   * when this reaches 300, or earlier on fire.
   */
  int mycounter;
  /**
   * Frames already shown on the level intro screen; startLevel runs when it reaches 60.
   */
  int intro_counter;
  /**
   * Main menu item 0-4 (new game, info, registration, download, exit), wrapped with modulo 5 in
   * both directions.
   */
  int menu_index;
  /**
   * Difficulty 1-3 on the level select screen; it only decides the starting lives, 3, 2 or 1.
   */
  int levels_difficulty_select;

  // Texts
  String site_address = "www.games.example";
  String startgame_string = "New Game";
  String select_level_string = "Select Level";
  String info_string = "Info";
  String congratulations_string = "Congratulations";
  String gameover_string = "Game Over";
  String easy_string = "Easy";
  String medium_string = "Medium";
  String hard_string = "Hard";
  String exit_string = "Exit";
  String info_text = "In this air battle you will have to front several enemies that change with every new level. Your mission is to save the skies from the dominion of hostile fleets, but only a smart and quick pilot can do it.. Keys: 2 - Up, 4 - Left, 6 - Right, 8 - Down, 5 - Fire.";
  String download_string = "Download";

  // current key action and whether the key is held
  int key_action = 0;
  /**
   * key_action holds LEFT/RIGHT/UP/DOWN/FIRE, -6 for the quit soft key, -7 for back, or 40000 plus
   * the digit for number keys in state 12; screens set it to 0 once they have handled it. key_down
   * is true from press until release, or until a repeated fire event clears it.
   */
  boolean key_down = false;

  // scenery images
  Image night_layer1;
  Image night_layer2;
  Image background;
  Image layer1;
  Image layer2;
  Image layer3;
  Image layer4;
  Image night_layer1_src;
  Image night_layer2_src;
  Image background_src;
  Image layer1_src;
  Image layer2_src;
  Image layer3_src;
  Image layer4_src;
  int deco1_x;
  int deco2_x;
  int deco_y;
  int mid1_x;
  int mid2_x;
  int mid_y;
  int far_x;
  int far_y;
  /**
   * A third of the screen width; the three distant scenery objects are kept one per third.
   */
  int third_width;
  /**
   * Bullet slots run from 15 to 15 + bullets_count - 1, which ends at the last of the 18 slots.
   */
  int bullets_count = 3;
  /**
   * Pixels a bullet moves right per frame.
   */
  int bullet_speed = 10;
  int score = 0;
  /**
   * Score text of at least five digits, rebuilt by addScore and reset together with the score when
   * a game starts.
   */
  String score_string = "00000";
  /**
   * Enemy missile slots 10 to 10 + missiles_count - 1; movement and collisions use this count,
   * while the draw loop always covers slots 10-13.
   */
  int missiles_count = 4;
  /**
   * Set to 7 + level in startLevel; each bullet hit on the boss subtracts one, and the boss is
   * destroyed once the value is below zero, so the level 1 boss takes 9 hits.
   */
  int boss_energy = 0;
  String score_prefix = "";
  int spawn_range;
  /**
   * Number of sprite slots; loadSprites sizes every per-slot array with it.
   */
  int sprites_count;
  int far_width;
  int mid_width;
  int deco_width;
  /**
   * Horizontal offsets of up to five tiled layers, advanced by the scrollLayer methods and zeroed
   * in startLevel.
   */
  int scroll1;
  int scroll2;
  int scroll3;
  int scroll4;
  int scroll5;
  int layer_width1;
  int layer_width2;
  int layer_width3;
  int layer_width4;
  int layer_width5;
  int layer_y1;
  int layer_y2;
  int layer_y3;
  int layer_y4;
  int layer_y5;
  /**
   * 1 on odd levels and 2 on even ones, set in startLevel; it decides which layers, scenery
   * sprites and boss image drawGamePlay uses.
   */
  int scenery_type;

  // sprite image indexes of every animation; -1 ends a sequence
  int[] frame_sequence = {0, -1, -1, -1, -1, 1, -1, -1, -1, -1, 2, -1, -1, -1, -1, 13, -1, -1, -1, -1, 4, -1, -1, -1, -1, 5, 6, 7,
      8, -1, 12, 0, 12, 0, -1, 10, -1, -1, -1, -1, 11, -1, -1, -1, -1, 3, -1, -1, -1, -1, 12, 10, 12, 10, -1, 12,
      11, 12, 11, -1, 17, -1, -1, -1, -1, 15, -1, -1, -1, -1, 14, -1, -1, -1, -1, 12, 0, 12, 0, 12, 0, 12, 0, 12,
      0, 12, 0, 12, 0, 12, 0, 12, 0, 12, 0, 12, 0, 12, 0, -1, 12, 10, 12, 10, 12, 10, 12, 10, 12, 10, 12, 10, 12,
      10, 12, 10, 12, 10, 12, 10, 12, 10, 12, 10, -1, 12, 11, 12, 11, 12, 11, 12, 11, 12, 11, 12, 11, 12, 11, 12,
      11, 12, 11, 12, 11, 12, 11, 12, 11, -1, 5, 6, 7, 8, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
      12, 12, 12, 12, 12, 12, -1, 21, -1, -1, -1, -1, 26, -1, -1, -1, -1, 12, 17, 12, 17, 12, 17, 12, 17, 12, 17,
      12, 17, 12, 17, -1, 23, -1, -1, -1, -1, 22, -1, -1, -1, -1, 25, -1, -1, -1, -1, 16, -1, -1, -1, -1};
  /**
   * Per slot, the index in frame_sequence where the slot's current animation starts; drawSprite
   * adds anim_frame to it. initSprite and the gameplay code replace these values; the 10 given to
   * the bullet slots selects frame_sequence[10], which is image 2.
   */
  int[] anim_start = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 175, 175, 175, 175, 0, 10, 10, 10};
  /**
   * Frames since the level began; startLevel zeroes it, and each playLevel method adds one before
   * it checks spawn times.
   */
  int timer = 0;
  /**
   * 27 images loaded from the resources /s0 to /s26; an image that fails to load leaves a null
   * entry.
   */
  Image[] sprites;
  /**
   * X and Y hold each slot's top-left corner; SW and SH hold its width and height, taken from the
   * first image of its animation.
   */
  int[] X;
  int[] Y;
  int[] SW;
  int[] SH;
  /**
   * 0 free, 1 active (moves, collides, is drawn), 2 playing a destruction or hit animation;
   * collide ignores any slot that is not in state 1.
   */
  int[] sprite_state;
  int[] anim_frame;
  /**
   * Path state per slot: moveX walks dx_table from dx_start toward dx_end in steps of dx_step,
   * with dx_index as the current offset; the dy fields do the same for dy_table.
   */
  int[] dx_start;
  int[] dx_end;
  int[] dx_step;
  int[] dx_index;
  int[] dy_start;
  int[] dy_end;
  int[] dy_step;
  int[] dy_index;
  /**
   * Decremented on every hit; the game ends when a hit animation finishes with lives below zero,
   * so three lives survive three hits and end on the fourth.
   */
  int lives;
  /**
   * Signed pixel steps per frame, indexed by path position; 300 entries, of which buildMoveTables
   * fills 0-270 once the screen size is known.
   */
  int[] dx_table;
  int[] dy_table;

  // movement paths: dx start, dx end, dy start, dy end, dx step, dy step
  int[] paths = {256, 256, 0, 255, 2, 3, 256, 256, 256, 256, 0, 0, 257, 257, 257, 257, 0, 0, 258, 258, 258, 258, 0, 0,
      256, 256, 0, 255, 2, 4, 259, 259, 259, 259, 0, 0, 261, 261, 261, 261, 0, 0, 262, 262, 262, 262, 0, 0, 0,
      128, 0, 255, 2, 3, 0, 255, 0, 255, 2, 3, 256, 256, 128, 255, 0, 3, 256, 256, 0, 128, 0, 3, 256, 256, 128,
      255, 0, 2, 256, 256, 0, 128, 0, 2, 264, 264, 264, 264, 0, 0, 265, 265, 265, 265, 0, 0, 266, 266, 266, 266,
      0, 0, 263, 263, 263, 263, 0, 0, 267, 267, 267, 267, 0, 0, 268, 268, 268, 268, 0, 0, 269, 269, 269, 269, 0,
      0, 270, 270, 270, 270, 0, 0};
  /**
   * One sine period scaled to plus or minus 255 over entries 0-255, with the peak of 255 at 64;
   * the entries after 255 restart the period so that buildMoveTables can read index i + 64 (the
   * cosine) up to i = 255.
   */
  int[] sinus = {0, 6, 13, 19, 25, 31, 37, 44, 50, 56, 62, 68, 74, 80, 86, 92, 98, 103, 109, 115, 120, 126, 131, 136,
      142, 147, 152, 157, 162, 167, 171, 176, 180, 185, 189, 193, 197, 201, 205, 208, 212, 215, 219, 222, 225,
      228, 231, 233, 236, 238, 240, 242, 244, 246, 247, 249, 250, 251, 252, 253, 254, 254, 255, 255, 255, 255,
      255, 254, 254, 253, 252, 251, 250, 249, 247, 246, 244, 242, 240, 238, 236, 233, 231, 228, 225, 222, 219,
      215, 212, 208, 205, 201, 197, 193, 189, 185, 180, 176, 171, 167, 162, 157, 152, 147, 142, 136, 131, 126,
      120, 115, 109, 103, 98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 37, 31, 25, 19, 13, 6, 0, -6, -13, -19, -25,
      -31, -37, -44, -50, -56, -62, -68, -74, -80, -86, -92, -98, -103, -109, -115, -120, -126, -131, -136, -142,
      -147, -152, -157, -162, -167, -171, -176, -180, -185, -189, -193, -197, -201, -205, -208, -212, -215, -219,
      -222, -225, -228, -231, -233, -236, -238, -240, -242, -244, -246, -247, -249, -250, -251, -252, -253, -254,
      -254, -255, -255, -255, -255, -255, -254, -254, -253, -252, -251, -250, -249, -247, -246, -244, -242, -240,
      -238, -236, -233, -231, -228, -225, -222, -219, -215, -212, -208, -205, -201, -197, -193, -189, -185, -180,
      -176, -171, -167, -162, -157, -152, -147, -142, -136, -131, -126, -120, -115, -109, -103, -98, -92, -86,
      -80, -74, -68, -62, -56, -50, -44, -37, -31, -25, -19, -13, -6, 0, 6, 13, 19, 25, 31, 37, 44, 50, 56, 62,
      68, 74, 80, 86, 92, 98, 103, 109, 115, 120, 126, 131, 136, 142, 147, 152, 157, 162, 167, 171, 176, 180, 185,
      189, 193, 197, 201, 205, 208, 212, 215, 219, 222, 225, 228, 231, 233, 236, 238, 240, 242, 244, 246, 247,
      249, 250, 251, 252, 253, 254, 254, 255, 255};
  /**
   * 1-16 during play; drawMainMenu resets it to 1, and killing the boss on level 16 sets it to 17,
   * which leads to the congratulations screen.
   */
  int level;
  /**
   * Fixed spawn heights around the vertical centre, set in screenSetup; a height of 160 gives 64,
   * 56, 48, 104 and 96.
   */
  int row_above16;
  int row_above24;
  int row_above32;
  int row_below24;
  int row_below16;

  // GUI nodes
  int download_selection = 0;
  int title_color = 16777215;
  int select_color = 16711680;
  int item_color = 16776960;
  int text_color = 16777167;
  int warning_color = 16764672;
  int line_color = 16777215;
  int button_color = 13631487;
  String pointer = ">";
  String no_string = "No";
  String yes_string = "Yes";
  String info_line1 = "Do you want to connect to";
  String info_line2 = "games.example wap site";
  String info_line3 = "to download other cool";
  String info_line4 = "mobile contents?";
  String regpage_info_line1 = "To get a FREE RegCode";
  String regpage_info_line2 = "and to play with this";
  String regpage_info_line3 = "game please visit our";
  String regpage_info_line4 = "mobile site.";
  String regpage_visit_string = "STEP 1: Visit our site";
  String regpage_insert_string = "STEP 2: Insert RegCode";
  String login_label_string = "Registration Status:";
  String logged_in_string = "Registered";
  String logged_out_string = "Unregistered";
  String logged_out_string_line2 = "Please register again!";
  String insert_regcode_string = "Insert your RegCode:";
  String go_back_string = "Back";
  String ok_string = "OK";
  String regpage_title = "Registration";

  // registration variables
  int registered = 0;
  /**
   * 0-2 select a code digit and 3 selects the OK button on the code entry screen.
   */
  int regcode_cursor = 0;
  /**
   * Highlighted registration step; drawRegistration caps it at SkyWarriors.regStep, so step 2 can
   * be reached only after step 1 has been taken.
   */
  int regpage_selection = 0;
  /**
   * Incremented on every frame that draws a pointer, which shows only on even values, so the
   * pointer blinks every other frame.
   */
  int pointer_blink = 0;
  /**
   * Soft key codes that detectPhoneType picks for this device; keyPressed turns them into the
   * actions -6 and -7.
   */
  int left_softK;
  int right_softK;
  
  /**
   * Clears the registration fields, builds a new device code, then lets loadRecords overwrite
   * whatever it stores. New hidden numbers are drawn only if none came back, and checkRegCode then
   * sets registered from the stored digits. The first screen is the main menu, or the registration
   * page when a step was saved.
   */
  public SkyWarriorsScreen(Display display, SkyWarriors midlet) 
  {
    SkyWarriorsScreen.midlet = midlet;
    this.display = display;
    // Zeroing before loadRecords lets the all-zero test below detect that no nonzero hidden
    // numbers were loaded.
    SkyWarriors.regStep = 0;
    SkyWarriors.codeDigit1 = 0;
    SkyWarriors.codeDigit2 = 0;
    SkyWarriors.codeDigit3 = 0;
    SkyWarriors.hiddenNumber1 = 0;
    SkyWarriors.hiddenNumber2 = 0;
    SkyWarriors.hiddenNumber3 = 0;

    // random device code starting with "35"
    regCode.setCharAt(0, '3');
    regCode.setCharAt(1, '5');
    // Each of the 13 characters is '0' plus a random digit from 0 to 9.
    for (int i = 2; i < 15; i++) {
      regCode.setCharAt(i, (char) (getRandom(10) + 48));
    }
    SkyWarriors.deviceCode = regCode.toString();
    midlet.loadRecords();
    // Each hidden number is a random digit plus one device code digit, modulo 10; a random 7 with
    // the digit '5' gives (7 + 5) % 10 = 2.
    if (SkyWarriors.hiddenNumber1 == 0 && SkyWarriors.hiddenNumber2 == 0 && SkyWarriors.hiddenNumber3 == 0) {
      SkyWarriors.hiddenNumber1 = (getRandom(10) + (SkyWarriors.deviceCode.charAt(14) - 48)) % 10;
      SkyWarriors.hiddenNumber2 = (getRandom(10) + (SkyWarriors.deviceCode.charAt(12) - 48)) % 10;
      SkyWarriors.hiddenNumber3 = (getRandom(10) + (SkyWarriors.deviceCode.charAt(13) - 48)) % 10;
    }
    // Must follow loadRecords and the hidden number setup, since it reads the loaded digits and
    // the hidden numbers.
    checkRegCode();
    regpage_selection = SkyWarriors.regStep;

    // /t is the title image used as the menu background; if it fails to load, srcImage stays null,
    // and getScaledImage catches the failure and returns null.
    try {
      srcImage = Image.createImage("/t");
    } catch (Exception e) {  }

    small_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    large_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    sleep = 20;
    blink_counter = 0;
    mycounter = 0;
    // A saved non-zero registration step reopens the registration page with that step selected.
    if (SkyWarriors.regStep == 0) {
      mystate = 0;
    } else {
      regpage_selection = SkyWarriors.regStep;
      mystate = 9;
    }
    intro_counter = 0;
    menu_index = 0;
    levels_difficulty_select = 2;
    sprites_count = 18;
    // The sprites and slot arrays must exist before startLevel or drawGamePlay runs; 18 slots
    // share 27 images.
    loadSprites(sprites_count, 27);
    // Sets left_softK and right_softK, which keyPressed compares against from the first key event
    // on.
    detectPhoneType();
    screenSetup();
    stopped = false;
  }
    
  /**
   * Recreates the buffer at the canvas's current size and derives every layout value from that
   * size; run calls it again after the splash, so positions follow the size at that point.
   */
  final void screenSetup() {
    buffer = null;
    screen_width = getWidth();
    screen_height = getHeight();
    buffer = Image.createImage(screen_width, screen_height);
    buffer_graphics = buffer.getGraphics();

    center_x = screen_width >> 1;
    center_y = screen_height >> 1;
    left = 0;
    right = screen_width;
    top = 0;
    bottom = screen_height;
    point_x = screen_width;
    // Must come after center_x and screen_height are set, because the ellipse radii in
    // buildMoveTables are derived from them.
    buildMoveTables();
    third_width = screen_width / 3;
    // Random heights lie within this of center_y either way, a span of screen_height - 32.
    spawn_range = (screen_height - 32) >> 1;
    row_above16 = center_y - 16;
    row_above24 = center_y - 24;
    row_above32 = center_y - 32;
    row_below24 = center_y + 24;
    row_below16 = center_y + 16;
  }

  protected final void paint(Graphics graphics) {
    // buffer stays null until screenSetup has run, and nothing is drawn before then.
    if (buffer != null) {
      graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  final void stop() {
    stopped = true;
  }

  /**
   * Shows this canvas and starts the game thread only when it is not already running; any
   * exception is swallowed.
   */
  final void start() {
    try {
      display.setCurrent(this);
      if (thread == null) {
        thread = new Thread(this);
      }
      if (!thread.isAlive()) {
        thread.start();
      }
    } catch (Exception e) {
    }
  }

  // dispatches the current screen
  final void updateState() {
    // The quit soft key (-6) ends the application from any screen; records are saved first only
    // while unregistered.
    if (key_down && key_action == -6) {
      if (registered == 0) {
        midlet.saveRecords();
      }
      midlet.quit();
    }
    if (mystate == 0) {
      drawMainMenu();
      return;
    }
    if (mystate == 1) {
      drawLevelsMenu();
      return;
    }
    if (mystate == 6) {
      drawInfo();
      return;
    }
    if (mystate == 10) {
      drawDownload();
      return;
    }
    if (mystate == 9) {
      drawRegistration();
      return;
    }
    if (mystate == 11) {
      drawRegStatus();
      return;
    }
    if (mystate == 12) {
      drawRegCodeInput();
      return;
    }
    if (mystate == 4) {
      drawGameOver();
      return;
    }
    if (mystate == 7) {
      drawCongratulations();
      return;
    }
    if (mystate == 2) {
      drawGamePlay();
      return;
    }
    if (mystate == 50) {
      drawLevelIntro();
    }
  }

  /**
   * Draws the title over whatever the buffer still holds from the last gameplay frame, without
   * clearing it. Fire or the 300th frame returns to the main menu; the counter advances only on
   * frames without fire, because the || stops evaluating once fire is seen.
   */
  final void drawGameOver() {
    drawTitle(gameover_string, large_font, 0, 16777215, center_x, center_y - (large_font.getHeight() >> 1),
        Graphics.TOP | Graphics.HCENTER);
    if (key_down && key_action == FIRE || mycounter++ == 300) {
      mycounter = 0;
      key_action = 0;
      mystate = 0;
      try {
        srcImage = Image.createImage("/t");
      } catch (Exception e) { }
      // Rebuilds the main menu background by reloading the title image and scaling it to the
      // screen with box filtering (mode 1).
      back_image = getScaledImage(srcImage, screen_width, screen_height, 1);
    }
  }

  /**
   * Same flow as drawGameOver, but over a filled background; reached only after the level 16 boss.
   */
  final void drawCongratulations() {
    buffer_graphics.setColor(16143);
    buffer_graphics.fillRect(0, 0, screen_width, screen_height);
    drawTitle(congratulations_string, large_font, 0, 16777215, center_x, center_y - (large_font.getHeight() >> 1),
        Graphics.TOP | Graphics.HCENTER);
    if (key_down && key_action == FIRE || mycounter++ == 300) {
      mycounter = 0;
      key_action = 0;
      mystate = 0;
      try {
        srcImage = Image.createImage("/t");
      } catch (Exception e) { }
      back_image = getScaledImage(srcImage, screen_width, screen_height, 1);
    }
  }

  final void drawMainMenu() {
    // Forcing level back to 1 on every menu frame makes the next game start on level 1.
    level = 1;
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, screen_height);
    buffer_graphics.drawImage(back_image, left, top, Graphics.TOP | Graphics.LEFT);
    // Only the selected item is drawn, between arrows at the bottom of the screen; LEFT and RIGHT
    // cycle through the items and FIRE acts on the current one.
    if (menu_index == 0) {
      drawTitle("<< " + startgame_string + " >>", small_font, 0, 16777087, center_x,
          bottom - small_font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
    } else if (menu_index == 1) {
      drawTitle("<< " + info_string + " >>", small_font, 0, 16777087, center_x,
          bottom - small_font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
    } else if (menu_index == 2) {
      drawTitle("<< " + regpage_title + " >>", small_font, 0, 16777087, center_x,
          bottom - small_font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
    } else if (menu_index == 3) {
      drawTitle("<< " + download_string + " >>", small_font, 0, 16777087, center_x,
          bottom - small_font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
    } else if (menu_index == 4) {
      drawTitle("<< " + exit_string + " >>", small_font, 0, 16777087, center_x,
          bottom - small_font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
    }
    if (key_down) {
      if (key_action == LEFT) {
        key_action = 0;
        // Adding 5 keeps the operand non-negative, so item 0 wraps to 4 instead of -1.
        menu_index = (menu_index - 1 + 5) % 5;
        return;
      }
      if (key_action == RIGHT) {
        key_action = 0;
        menu_index = (menu_index + 1) % 5;
        return;
      }
      if (key_action == FIRE && menu_index == 0) {
        key_action = 0;
        // Starting a game is blocked until registered, and opens the registration page instead.
        if (registered == 0) {
          mystate = 9;
          return;
        }
        // Goes to difficulty select, which starts level 1 directly.
        mystate = 1;
        return;
      }
      if (key_action == FIRE && menu_index == 1) {
        key_action = 0;
        mystate = 6;
        return;
      }
      if (key_action == FIRE && menu_index == 2) {
        key_action = 0;
        mystate = 9;
        return;
      }
      if (key_action == FIRE && menu_index == 3) {
        key_action = 0;
        mystate = 10;
        return;
      }
      if (key_action == FIRE && menu_index == 4) {
        // Exit saves records only for an unregistered copy, as updateState does for the soft key.
        key_action = 0;
        if (registered == 0) {
          midlet.saveRecords();
        }
        midlet.quit();
      }
    }
  }

  final void drawLevelsMenu() {
    // Centres a block four rows tall that holds the three options, with the title above it; a 12
    // px font gives rows of 14, a total of 56, and first_y = center_y - 28.
    int total_height = (small_font.getHeight() + 2) * 4;
    int first_y = center_y - (total_height >> 1);
    buffer_graphics.setColor(12111);
    buffer_graphics.fillRect(0, 0, screen_width, screen_height);
    drawTitle(select_level_string, small_font, 0, 16776960, center_x, first_y - small_font.getHeight() - 8,
        Graphics.TOP | Graphics.HCENTER);
    buffer_graphics.setColor(16777215);
    // the selected difficulty blinks
    if (levels_difficulty_select == 1) {
      // blink_counter advances only in the selected item's branch and wraps at 10, so the selected
      // entry is drawn when its old value is 6-9: four frames in every ten.
      if (blink_counter++ > 5) {
        drawTitle(easy_string, small_font, 0, 16777215, center_x, first_y + 2, Graphics.TOP | Graphics.HCENTER);
      }
    } else {
      drawTitle(easy_string, small_font, 0, 16777215, center_x, first_y + 2, Graphics.TOP | Graphics.HCENTER);
    }
    if (levels_difficulty_select == 2) {
      if (blink_counter++ > 5) {
        drawTitle(medium_string, small_font, 0, 16777215, center_x, first_y + small_font.getHeight() + 2,
            Graphics.TOP | Graphics.HCENTER);
      }
    } else {
      drawTitle(medium_string, small_font, 0, 16777215, center_x, first_y + small_font.getHeight() + 2,
          Graphics.TOP | Graphics.HCENTER);
    }
    if (levels_difficulty_select == 3) {
      if (blink_counter++ > 5) {
        drawTitle(hard_string, small_font, 0, 16777215, center_x, first_y + (small_font.getHeight() + 2) * 2,
            Graphics.TOP | Graphics.HCENTER);
      }
    } else {
      drawTitle(hard_string, small_font, 0, 16777215, center_x, first_y + (small_font.getHeight() + 2) * 2,
          Graphics.TOP | Graphics.HCENTER);
    }
    blink_counter %= 10;
    if (key_down) {
      // UP and DOWN clamp the choice to 1-3 without wrapping.
      if (key_action == UP && levels_difficulty_select > 1) {
        key_action = 0;
        levels_difficulty_select--;
        return;
      }
      if (key_action == DOWN && levels_difficulty_select < 3) {
        key_action = 0;
        levels_difficulty_select++;
        return;
      }
      if (key_action == FIRE && levels_difficulty_select == 1) {
        key_action = 0;
        // startLevel switches straight to gameplay, so level 1 has no intro screen.
        lives = 3;
        score = 0;
        score_string = "00000";
        startLevel();
        return;
      }
      if (key_action == FIRE && levels_difficulty_select == 2) {
        key_action = 0;
        lives = 2;
        score = 0;
        score_string = "00000";
        startLevel();
        return;
      }
      if (key_action == FIRE && levels_difficulty_select == 3) {
        key_action = 0;
        lives = 1;
        score = 0;
        score_string = "00000";
        startLevel();
        return;
      }
      // Back returns to the main menu and rebuilds its background image.
      if (key_action == -7) {
        key_action = 0;
        mystate = 0;
        try {
          srcImage = Image.createImage("/t");
        } catch (Exception e) { }
        back_image = getScaledImage(srcImage, screen_width, screen_height, 1);
      }
    }
  }

  /**
   * Draws the menu background, a framed site label below the centre, and a strip across the centre
   * in which the info text scrolls left by 2 px per frame.
   */
  final void drawInfo() {
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, screen_height);
    buffer_graphics.drawImage(back_image, left, top, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.setColor(16777215);
    // The outer rectangle is one pixel larger than the inner one on every side, which leaves a 1
    // px frame around the label.
    buffer_graphics.fillRect(center_x - (small_font.stringWidth(site_address) >> 1) - 2,
        center_y + (large_font.getHeight() + 2) + (small_font.getHeight() >> 1) - 3,
        small_font.stringWidth(site_address) + 3, small_font.getHeight() + 3);
    buffer_graphics.setColor(255);
    buffer_graphics.fillRect(center_x - (small_font.stringWidth(site_address) >> 1) - 1,
        center_y + (large_font.getHeight() + 2) + (small_font.getHeight() >> 1) - 2,
        small_font.stringWidth(site_address) + 1, small_font.getHeight() + 1);
    buffer_graphics.setColor(16776960);
    buffer_graphics.drawString(site_address, center_x, center_y + (large_font.getHeight() + 2) + (small_font.getHeight() >> 1),
        Graphics.TOP | Graphics.HCENTER);

    // scrolling info text
    point_x -= 2;
    // The text restarts at the right edge once it has moved completely past the left edge, plus
    // two characters' width of extra travel.
    if (point_x < -large_font.stringWidth("xx" + info_text)) {
      point_x = screen_width;
    }
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, center_y - (large_font.getHeight() >> 1) - 2, screen_width, large_font.getHeight() + 2);
    buffer_graphics.setFont(large_font);
    buffer_graphics.setColor(16777215);
    buffer_graphics.drawString(info_text, point_x, center_y - (large_font.getHeight() >> 1),
        Graphics.TOP | Graphics.LEFT);
    buffer_graphics.setFont(small_font);
    // Fire counts only while held, but any recorded direction action leaves the screen, even after
    // its key was released.
    if (key_down && key_action == FIRE || key_action == LEFT || key_action == RIGHT || key_action == UP || key_action == DOWN) {
      point_x = screen_width;
      key_action = 0;
      mystate = 0;
    }
  }

  // draws a text with a one pixel outline
  final void drawTitle(String text_original, Font title_font, int outline_color, int color_text,
                       int x_coord, int y_coord, int text_location) {
    buffer_graphics.setFont(title_font);
    buffer_graphics.setColor(outline_color);
    // The outline is the text drawn at the eight surrounding one-pixel offsets, before the text
    // itself is drawn on top in color_text.
    buffer_graphics.drawString(text_original, x_coord - 1, y_coord - 1, text_location);
    buffer_graphics.drawString(text_original, x_coord - 1, y_coord, text_location);
    buffer_graphics.drawString(text_original, x_coord - 1, y_coord + 1, text_location);
    buffer_graphics.drawString(text_original, x_coord, y_coord - 1, text_location);
    buffer_graphics.drawString(text_original, x_coord, y_coord + 1, text_location);
    buffer_graphics.drawString(text_original, x_coord + 1, y_coord - 1, text_location);
    buffer_graphics.drawString(text_original, x_coord + 1, y_coord, text_location);
    buffer_graphics.drawString(text_original, x_coord + 1, y_coord + 1, text_location);
    buffer_graphics.setColor(color_text);
    buffer_graphics.drawString(text_original, x_coord, y_coord, text_location);
  }

  public final void run() {
    // Flashes ten white frames, each held for sleep ms, before it lays out the screen and scales
    // the title image into the menu background.
    for (int i = 0; i < 10; i++) {
      buffer_graphics.setColor(16777215);
      buffer_graphics.fillRect(0, 0, screen_width, screen_height);
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(sleep);
      } catch (InterruptedException inExc) { }
    }
    screenSetup();
    back_image = getScaledImage(srcImage, screen_width, screen_height, 1);
    while (!stopped) {
      Runtime temp_runtime = Runtime.getRuntime();
      // Forces a collection when less than 5000 bytes are free, before the frame allocates
      // anything.
      if (temp_runtime.freeMemory() < 5000L) {
        temp_runtime.gc();
      }
      updateState();
      repaint();
      // serviceRepaints waits until the frame has been painted, so each update starts after the
      // previous frame is on screen.
      serviceRepaints();
      try {
        Thread.sleep(sleep);
      } catch (InterruptedException inExc) { }
    }
  }

  public final void keyReleased(int keyCode) {
    // A release records its action with key_down false; most screens act only while key_down is
    // true, so a release mostly just stops held movement.
    switch (getGameAction(keyCode)) {
      case UP:
        key_action = UP;
        key_down = false;
        break;
      case LEFT:
        key_action = LEFT;
        key_down = false;
        break;
      case RIGHT:
        key_action = RIGHT;
        key_down = false;
        break;
      case DOWN:
        key_action = DOWN;
        key_down = false;
        break;
      case FIRE:
        key_action = FIRE;
        key_down = false;
        break;
      default:
        break;
    }
    if (mystate == 12) {
      // digit keys while entering the RegCode
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
        // In state 12 a digit key replaces whatever game action the switch chose, so '2' gives
        // 40002 rather than UP.
        key_action = 40000 + (keyCode - KEY_NUM0);
        key_down = false;
        return;
      }
    } else {
      // The '2', '4', '5', '6' and '8' keys are mapped to the same actions as the arrows.
      if (keyCode == KEY_NUM4) {
        key_action = LEFT;
        key_down = false;
        return;
      }
      if (keyCode == KEY_NUM6) {
        key_action = RIGHT;
        key_down = false;
        return;
      }
      if (keyCode == KEY_NUM2) {
        key_action = UP;
        key_down = false;
        return;
      }
      if (keyCode == KEY_NUM8) {
        key_action = DOWN;
        key_down = false;
        return;
      }
      if (keyCode == KEY_NUM5) {
        key_action = FIRE;
        key_down = false;
      }
    }
  }

  /**
   * Same mapping as keyPressed for auto-repeat, except fire: a repeated fire key sets key_down
   * false, so held fire stops acting after the first repeat until the key is pressed again.
   */
  public final void keyRepeated(int keyCode) {
    switch (getGameAction(keyCode)) {
      case UP:
        key_action = UP;
        key_down = true;
        break;
      case LEFT:
        key_action = LEFT;
        key_down = true;
        break;
      case RIGHT:
        key_action = RIGHT;
        key_down = true;
        break;
      case DOWN:
        key_action = DOWN;
        key_down = true;
        break;
      case FIRE:
        key_action = FIRE;
        key_down = false;
        break;
      default:
        break;
    }
    if (mystate == 12) {
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
        key_action = 40000 + (keyCode - KEY_NUM0);
        key_down = false;
        return;
      }
    } else {
      if (keyCode == KEY_NUM4) {
        key_action = LEFT;
        key_down = true;
        return;
      }
      if (keyCode == KEY_NUM6) {
        key_action = RIGHT;
        key_down = true;
        return;
      }
      if (keyCode == KEY_NUM2) {
        key_action = UP;
        key_down = true;
        return;
      }
      if (keyCode == KEY_NUM8) {
        key_action = DOWN;
        key_down = true;
        return;
      }
      if (keyCode == KEY_NUM5) {
        key_action = FIRE;
        key_down = false;
      }
    }
  }

  public final void keyPressed(int keyCode) {
    // Sets the action with key_down true; the number keys outside state 12 are handled after the
    // switch and so override it.
    switch (getGameAction(keyCode)) {
      case UP:
        key_action = UP;
        key_down = true;
        break;
      case LEFT:
        key_action = LEFT;
        key_down = true;
        break;
      case RIGHT:
        key_action = RIGHT;
        key_down = true;
        break;
      case DOWN:
        key_action = DOWN;
        key_down = true;
        break;
      case FIRE:
        key_action = FIRE;
        key_down = true;
        break;
      default:
        break;
    }
    if (mystate == 12) {
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
        key_action = 40000 + (keyCode - KEY_NUM0);
        key_down = true;
      }
    } else if (keyCode == KEY_NUM4) {
      key_action = LEFT;
      key_down = true;
    } else if (keyCode == KEY_NUM6) {
      key_action = RIGHT;
      key_down = true;
    } else if (keyCode == KEY_NUM2) {
      key_action = UP;
      key_down = true;
    } else if (keyCode == KEY_NUM8) {
      key_action = DOWN;
      key_down = true;
    } else if (keyCode == KEY_NUM5) {
      key_action = FIRE;
      key_down = true;
    }
    // right soft key or '#' goes back, left soft key quits
    if (keyCode == right_softK || keyCode == KEY_POUND) {
      key_action = -7;
      key_down = true;
    }
    if (keyCode == left_softK) {
      key_action = -6;
      key_down = true;
    }
  }

  // mode 0: nearest neighbour, otherwise box filter averaging
  final Image getScaledImage(Image srcImg, int w, int h, int interpolation_type) {
    try {
      int srcWidth = srcImg.getWidth();
      int srcHeight = srcImg.getHeight();
      int[] image = new int[srcWidth];
      int[] resizedImg = new int[w * h];
      // The ratios are fixed point with 13 fraction bits: 176 source pixels onto 128 gives (176 <<
      // 13) / 128 = 11264, and output column 5 reads source pixel 5 * 11264 >> 13 = 6.
      int xratio = (srcWidth << 13) / w;
      int yratio = (srcHeight << 13) / h;
      if (interpolation_type == 0) {
        int ind = 0;
        for (int i = 0; i < h; i++) {
          // Only one source row is fetched into image at a time: the row that output row i maps
          // to.
          srcImg.getRGB(image, 0, srcWidth, 0, i * yratio >> 13, srcWidth, 1);
          for (int j = 0; j < w; j++) {
            resizedImg[ind++] = image[j * xratio >> 13];
          }
        }
      } else {
        // The box filter runs in two passes: each source row is first reduced to w averaged
        // columns, kept as one byte per channel in arrays of w × srcHeight, then each output
        // column averages the rows its range covers.
        byte[] reds = new byte[w * srcHeight];
        byte[] greens = new byte[reds.length];
        byte[] blues = new byte[reds.length];
        int ind = 0;
        for (int i = 0; i < srcHeight; i++) {
          srcImg.getRGB(image, 0, srcWidth, 0, i, srcWidth, 1);
          for (int j = 0; j < w; j++) {
            int start = j * xratio >> 13;
            // The range includes end, so neighbouring boxes share a pixel; with ratio 11264,
            // column 5 averages source pixels 6 to 8 (end = 6 * 11264 >> 13 = 8), count 3. The
            // clamp keeps the last box inside the row.
            int end = (j + 1) * xratio >> 13;
            if (end >= srcWidth) {
              end = srcWidth - 1;
            }
            int count = end - start + 1;
            int greenSum = 0;
            int blueSum = 0;
            int redSum = 0;
            for (; start <= end; start++) {
              int p0 = image[start];
              redSum += p0 >> 16 & 0xff;
              greenSum += p0 >> 8 & 0xff;
              blueSum += p0 & 0xff;
            }
            // Averages of 0-255 fit in a byte; the & 0xff applied when they are read back undoes
            // Java's signed byte conversion.
            reds[ind] = (byte) (redSum / count);
            greens[ind] = (byte) (greenSum / count);
            blues[ind] = (byte) (blueSum / count);
            ind++;
          }
        }
        for (int j = 0; j < w; j++) {
          int i = 0;
          int ind1 = j;
          while (i < h) {
            // Vertical pass: rowindex starts at column j of the first row in range and steps by w
            // to reach the same column in the next row.
            int start = i * yratio >> 13;
            int end = (i + 1) * yratio >> 13;
            if (end >= srcHeight) {
              end = srcHeight - 1;
            }
            int count = end - start + 1;
            int rowindex = j + start * w;
            int greenSum = 0;
            int blueSum = 0;
            int redSum = 0;
            while (start <= end) {
              redSum += reds[rowindex] & 0xff;
              greenSum += greens[rowindex] & 0xff;
              blueSum += blues[rowindex] & 0xff;
              start++;
              rowindex += w;
            }
            // Alpha is dropped here, and createRGBImage is told to ignore it, so the result is
            // opaque.
            resizedImg[ind1] = redSum / count << 16 | greenSum / count << 8 | blueSum / count;
            i++;
            ind1 += w;
          }
        }
      }
      return Image.createRGBImage(resizedImg, w, h, false);
    } catch (Exception impex) {
      impex.printStackTrace();
      return null;
    }
  }

  final void drawLevelIntro() {
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, screen_height);
    buffer_graphics.setFont(large_font);
    String level_string = "Level " + level;
    buffer_graphics.setColor(65535);
    buffer_graphics.drawString(level_string, center_x, center_y - (large_font.getHeight() >> 1),
        Graphics.TOP | Graphics.HCENTER);
    // intro_counter is compared before it increments, so "Level n" shows for 61 frames; startLevel
    // then prepares the level and gameplay begins.
    if (intro_counter++ == 60) {
      startLevel();
      intro_counter = 0;
      buffer_graphics.setFont(small_font);
      mystate = 2;
    }
  }

  // sprites: 0-8 enemies, 9 boss, 10-13 enemy missiles, 14 player, 15-17 player bullets
  final void drawGamePlay() {
    // Unless the player is in its hit animation, its animation falls back to 0 every frame, so the
    // up and down poses set below last only while the key is held.
    if (sprite_state[14] != 2) {
      anim_start[14] = 0;
    }
    // Moves 4 px per frame while a direction is held; the limits are tested before the step,
    // horizontally against left and right minus the player's width, vertically against top + 16
    // and bottom - 48.
    if (key_down) {
      if (key_action == LEFT) {
        if (X[14] > left) {
          X[14] -= 4;
        }
      } else if (key_action == RIGHT) {
        if (X[14] < right - SW[14]) {
          X[14] += 4;
        }
      } else if (key_action == UP) {
        if (Y[14] > top + 16) {
          Y[14] -= 4;
          if (sprite_state[14] == 2) {
            anim_start[14] = 100;
          } else {
            anim_start[14] = 35;
          }
        }
      } else if (key_action == DOWN) {
        if (Y[14] < bottom - 48) {
          Y[14] += 4;
          if (sprite_state[14] == 2) {
            anim_start[14] = 125;
          } else {
            anim_start[14] = 40;
          }
        }
      } else if (key_action == FIRE) {
        // Fire takes the first free bullet slot of 15-17 and launches it from the player's right
        // edge at half its height; one bullet per frame while fire is held, and at most three in
        // flight.
        if (sprite_state[15] == 0) {
          sprite_state[15] = 1;
          X[15] = X[14] + SW[14];
          Y[15] = Y[14] + (SH[14] >> 1);
        } else if (sprite_state[16] == 0) {
          sprite_state[16] = 1;
          X[16] = X[14] + SW[14];
          Y[16] = Y[14] + (SH[14] >> 1);
        } else if (sprite_state[17] == 0) {
          sprite_state[17] = 1;
          X[17] = X[14] + SW[14];
          Y[17] = Y[14] + (SH[14] >> 1);
        }
      } else if (key_action == -7) {
        key_action = 0;
        mystate = 0;
        try {
          srcImage = Image.createImage("/t");
        } catch (Exception e) { }
        back_image = getScaledImage(srcImage, screen_width, screen_height, 1);
      }
    }
    // The level script runs before movement, so a sprite created on this frame moves once before
    // it is first drawn.
    switch (level) {
      case 1:
        playLevel1();
        break;
      case 2:
        playLevel2();
        break;
      case 3:
        playLevel3();
        break;
      case 4:
        playLevel4();
        break;
      case 5:
        playLevel5();
        break;
      case 6:
        playLevel6();
        break;
      case 7:
        playLevel7();
        break;
      case 8:
        playLevel8();
        break;
      case 9:
        playLevel9();
        break;
      case 10:
        playLevel10();
        break;
      case 11:
        playLevel11();
        break;
      case 12:
        playLevel12();
        break;
      case 13:
        playLevel13();
        break;
      case 14:
        playLevel14();
        break;
      case 15:
        playLevel15();
        break;
      case 16:
        playLevel16();
        break;
      default:
        break;
    }
    // Enemies are freed once they are fully past the left edge; active ones follow their paths,
    // which restart from the beginning when they end.
    for (int i = 0; i < 9; i++) {
      if (X[i] < -SW[i]) {
        sprite_state[i] = 0;
      } else if (sprite_state[i] == 1) {
        moveX(i);
        moveY(i);
      }
    }
    // The boss moves in every non-free state, including its hit animation, and uses the looping
    // step variants so that its path stays continuous.
    if (sprite_state[9] != 0) {
      moveXLoop(9);
      moveYLoop(9);
    }
    // Missiles follow the same rule as enemies: freed past the left edge, otherwise moved along
    // their path.
    for (int i = 10; i < 10 + missiles_count; i++) {
      if (X[i] < -SW[i]) {
        sprite_state[i] = 0;
      } else if (sprite_state[i] == 1) {
        moveX(i);
        moveY(i);
      }
    }
    // Bullets move right by bullet_speed and are freed once their left edge passes screen_width.
    for (int i = 0; i < bullets_count; i++) {
      if (sprite_state[15 + i] == 1) {
        if (X[15 + i] > screen_width) {
          sprite_state[15 + i] = 0;
        } else {
          X[15 + i] += bullet_speed;
        }
      }
    }
    // Background layers and distant objects are drawn before the sprites, and decorations after
    // them, so decorations appear in front.
    if (scenery_type == 1) {
      scrollLayer1(background, 1);
      scrollLayer2(layer1, 2);
      scrollLayer3(layer2, 3);
      scrollLayer4(layer3, 4);
      scrollLayer5(layer4, 5);
      drawFarObjects(20, 19, 19, 2, 4);
    } else if (scenery_type == 2) {
      scrollLayer1(night_layer1, 4);
      scrollLayer2(night_layer2, 3);
      scrollLayer3(background, 2);
      drawFarObjects(9, 9, 9, 3, 3);
    }
    // Collisions are tested after all movement and before drawing, so they use this frame's
    // positions.
    checkCollisions();
    // While hit, the player plays its hit animation; when it ends, the game is over if lives went
    // below zero, otherwise the player returns to animation 0 and can be hit again.
    if (sprite_state[14] == 1) {
      drawSprite(14, X[14], Y[14]);
    } else if (sprite_state[14] == 2) {
      if (lives < 0) {
        // With lives below zero, the animation is switched to the sequence at 150 before it is
        // drawn.
        anim_start[14] = 150;
      }
      if (drawSprite(14, X[14], Y[14])) {
        if (lives < 0) {
          mystate = 4;
        } else {
          anim_start[14] = 0;
          sprite_state[14] = 1;
        }
      }
    }
    // Bullets are drawn directly with image 2 and do not advance an animation.
    for (int i = 0; i < bullets_count; i++) {
      if (sprite_state[15 + i] == 1) {
        buffer_graphics.drawImage(sprites[2], X[15 + i], Y[15 + i], Graphics.TOP | Graphics.LEFT);
      }
    }
    for (int i = 0; i < 9; i++) {
      if (sprite_state[i] == 1) {
        drawSprite(i, X[i], Y[i]);
      } else if (sprite_state[i] == 2 && drawSprite(i, X[i], Y[i])) {
        sprite_state[i] = 0;
      }
    }
    if (sprite_state[9] == 1) {
      // The boss is pushed back when its path takes it above y 12, left of x 36 or below bottom -
      // top - 12.
      if (Y[9] < 12) {
        Y[9] += 3;
      }
      if (X[9] < 36) {
        X[9] += 2;
      }
      if (Y[9] > bottom - top - 12) {
        Y[9] -= 3;
      }
      drawSprite(9, X[9], Y[9]);
    } else if (sprite_state[9] == 2) {
      // With energy left, the boss flashes and returns to animation 60 when done; once energy is
      // below zero, the sequence at 150 plays instead.
      if (boss_energy < 0) {
        anim_start[9] = 150;
      }
      if (drawSprite(9, X[9], Y[9])) {
        // The death animation ending awards 1000 points, advances the level and adds a life, up to
        // a maximum of 4.
        if (boss_energy < 0) {
          addScore(1000);
          level++;
          if (lives < 4) {
            lives++;
          }
          // Clearing level 16 ends the game on the congratulations screen; any other level goes to
          // the next level's intro.
          if (level == 17) {
            key_action = 0;
            mystate = 7;
          } else {
            mystate = 50;
          }
        } else {
          anim_start[9] = 60;
          sprite_state[9] = 1;
        }
      }
    }
    // Missiles are drawn for slots 10-13 whatever missiles_count holds.
    for (int i = 10; i < 14; i++) {
      if (sprite_state[i] == 1) {
        drawSprite(i, X[i], Y[i]);
      }
    }
    // Foreground decorations use images 18 by day and 1 by night; the speeds differ, 6 and 5 px
    // per frame.
    if (scenery_type == 1) {
      drawDecorations(18, 18, 6);
    } else if (scenery_type == 2) {
      drawDecorations(1, 1, 5);
    }
    // The score is drawn once in black, 1 px lower, and again on top, which gives it a shadow.
    buffer_graphics.setColor(0);
    buffer_graphics.drawString(score_prefix + score_string, center_x, top + 1, Graphics.TOP | Graphics.HCENTER);
    buffer_graphics.setColor(16776960);
    buffer_graphics.drawString(score_prefix + score_string, center_x, top, Graphics.TOP | Graphics.HCENTER);
    drawLives();
  }

  /**
   * Moves three distant objects left each frame. Once one is fully off the left edge, it reappears
   * past the right edge at a random offset inside its own third (the far object in the second
   * third, mid1 in the first, mid2 in the last), which keeps them spread out. A width of 176 gives
   * a third_width of 58; with a 30 px far image, it returns between 176 + 58 and 176 + 58 + 27.
   */
  final void drawFarObjects(int far_image, int mid1_image, int mid2_image, int far_speed, int mid_speed) {
    far_x -= far_speed;
    if (far_x < -far_width) {
      far_x = screen_width + Math.abs(rand_generator.nextInt() % (third_width - far_width)) + third_width;
    }
    buffer_graphics.drawImage(sprites[far_image], far_x, far_y, Graphics.TOP | Graphics.LEFT);
    mid1_x -= mid_speed;
    if (mid1_x < -mid_width) {
      mid1_x = screen_width + Math.abs(rand_generator.nextInt() % (third_width - mid_width));
    }
    buffer_graphics.drawImage(sprites[mid1_image], mid1_x, mid_y, Graphics.TOP | Graphics.LEFT);
    mid2_x -= mid_speed;
    if (mid2_x < -mid_width) {
      mid2_x = screen_width + Math.abs(rand_generator.nextInt() % (third_width - mid_width)) + third_width + third_width;
    }
    buffer_graphics.drawImage(sprites[mid2_image], mid2_x, mid_y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Same scheme for the two decorations using halves: the first returns within half a screen past
   * the right edge, and the second half a screen further on.
   */
  final void drawDecorations(int deco1_image, int deco2_image, int speed) {
    deco1_x -= speed;
    if (deco1_x < -deco_width) {
      deco1_x = screen_width + Math.abs(rand_generator.nextInt() % (center_x - deco_width));
    }
    buffer_graphics.drawImage(sprites[deco1_image], deco1_x, deco_y, Graphics.TOP | Graphics.LEFT);
    deco2_x -= speed;
    if (deco2_x < -deco_width) {
      deco2_x = screen_width + Math.abs(rand_generator.nextInt() % (center_x - deco_width)) + center_x;
    }
    buffer_graphics.drawImage(sprites[deco2_image], deco2_x, deco_y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the layer twice, one screen width apart and shifted left by scroll1, so the second copy
   * fills the gap as the first slides out. Once the offset exceeds the layer width, it restarts at
   * screen_width % speed; a width of 128 at speed 4 runs 0, 4 ... 128, then 132 resets to 0.
   */
  final void scrollLayer1(Image image, int speed) {
    scroll1 += speed;
    if (scroll1 > layer_width1) {
      scroll1 = screen_width % speed;
    }
    buffer_graphics.drawImage(image, -scroll1, layer_y1, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.drawImage(image, -scroll1 + screen_width, layer_y1, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Same as scrollLayer1, using the second layer's offset, width and height.
   */
  final void scrollLayer2(Image image, int speed) {
    scroll2 += speed;
    if (scroll2 > layer_width2) {
      scroll2 = screen_width % speed;
    }
    buffer_graphics.drawImage(image, -scroll2, layer_y2, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.drawImage(image, -scroll2 + screen_width, layer_y2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Same as scrollLayer1, using the third layer's fields; on night levels this layer carries the
   * background.
   */
  final void scrollLayer3(Image image, int speed) {
    scroll3 += speed;
    if (scroll3 > layer_width3) {
      scroll3 = screen_width % speed;
    }
    buffer_graphics.drawImage(image, -scroll3, layer_y3, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.drawImage(image, -scroll3 + screen_width, layer_y3, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Same as scrollLayer1, using the fourth layer's fields; only day levels use it.
   */
  final void scrollLayer4(Image image, int speed) {
    scroll4 += speed;
    if (scroll4 > layer_width4) {
      scroll4 = screen_width % speed;
    }
    buffer_graphics.drawImage(image, -scroll4, layer_y4, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.drawImage(image, -scroll4 + screen_width, layer_y4, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Same as scrollLayer1, using the fifth layer's fields, the bottom strip on day levels.
   */
  final void scrollLayer5(Image image, int speed) {
    scroll5 += speed;
    if (scroll5 > layer_width5) {
      scroll5 = screen_width % speed;
    }
    buffer_graphics.drawImage(image, -scroll5, layer_y5, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.drawImage(image, -scroll5 + screen_width, layer_y5, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Resets the timer and boss energy, frees every slot, places the player at the left edge centred
   * vertically, and sizes the bullet slots. It then loads and scales the scenery for the level's
   * parity, resets the scroll offsets, scatters the scenery objects, and finally switches to
   * gameplay.
   */
  final void startLevel() {
    timer = 0;
    // Level 1 gets 8 energy and level 16 gets 23.
    boss_energy = 7 + level;
    if (level % 2 == 0) {
      scenery_type = 2;
    } else {
      scenery_type = 1;
    }
    for (int i = 0; i < sprites_count; i++) {
      sprite_state[i] = 0;
    }
    anim_start[14] = 0;
    anim_frame[14] = 0;
    X[14] = 0;
    // The player's size comes from the image that starts animation 0, which frame_sequence[0]
    // gives as image 0.
    Y[14] = center_y - (sprites[frame_sequence[anim_start[14]]].getHeight() >> 1);
    SW[14] = sprites[frame_sequence[anim_start[14]]].getWidth();
    SH[14] = sprites[frame_sequence[anim_start[14]]].getHeight();
    sprite_state[14] = 1;
    for (int i = 0; i < bullets_count; i++) {
      X[15 + i] = X[14] + SW[14];
      Y[15 + i] = Y[14] + (SH[14] >> 1);
      // frame_sequence[10] is image 2, the same image drawGamePlay draws bullets with.
      SW[15 + i] = sprites[frame_sequence[anim_start[15 + i]]].getWidth();
      SH[15 + i] = sprites[frame_sequence[anim_start[15 + i]]].getHeight();
    }
    mystate = 1;
    key_action = 0;
    if (scenery_type == 1) {
      try {
        background_src = Image.createImage("/b1");
      } catch (Exception e) { }
      // By day, the background takes the screen height minus 52, exactly the 8 + 12 + 15 + 17
      // pixels of the four strips stacked below it.
      background = getScaledImage(background_src, screen_width, screen_height - 52, 1);
      try {
        layer1_src = Image.createImage("/m1");
      } catch (Exception e) { }
      layer1 = getScaledImage(layer1_src, screen_width, 8, 1);
      try {
        layer2_src = Image.createImage("/m2");
      } catch (Exception e) { }
      layer2 = getScaledImage(layer2_src, screen_width, 12, 1);
      try {
        layer3_src = Image.createImage("/m3");
      } catch (Exception e) { }
      layer3 = getScaledImage(layer3_src, screen_width, 15, 1);
      try {
        layer4_src = Image.createImage("/m4");
      } catch (Exception e) { }
      layer4 = getScaledImage(layer4_src, screen_width, 17, 1);
      far_width = sprites[20].getWidth();
      mid_width = sprites[19].getWidth();
      deco_width = sprites[18].getWidth();
      scroll5 = 0;
      scroll4 = 0;
      scroll3 = 0;
      scroll2 = 0;
      scroll1 = 0;
      layer_width1 = background.getWidth();
      layer_width2 = layer1.getWidth();
      layer_width3 = layer2.getWidth();
      layer_width4 = layer3.getWidth();
      layer_width5 = layer4.getWidth();
      layer_y1 = 0;
      // The strips stack upward from the bottom edge; a height of 160 gives y 143, 128, 116 and
      // 108 for the strips that are 17, 15, 12 and 8 px high.
      layer_y2 = screen_height - layer4.getHeight() - layer3.getHeight() - layer2.getHeight() - layer1.getHeight();
      layer_y3 = screen_height - layer4.getHeight() - layer3.getHeight() - layer2.getHeight();
      layer_y4 = screen_height - layer4.getHeight() - layer3.getHeight();
      layer_y5 = screen_height - layer4.getHeight();
      // Starting spots: the far object in the second third, the mid objects in the first and
      // third, and the decorations one per half.
      far_x = Math.abs(rand_generator.nextInt() % third_width) + third_width;
      far_y = screen_height - sprites[9].getHeight() - 19;
      mid1_x = Math.abs(rand_generator.nextInt() % third_width);
      mid2_x = Math.abs(rand_generator.nextInt() % third_width) + third_width + third_width;
      mid_y = screen_height - sprites[9].getHeight() - 15;
      deco1_x = Math.abs(rand_generator.nextInt() % center_x);
      deco2_x = Math.abs(rand_generator.nextInt() % center_x) + center_x;
      deco_y = screen_height - sprites[18].getHeight();
      // Overwrites the entries at 60 and at the even positions 186-198 with image 17 by day; the
      // night branch writes 24, so the boss's animation 60 uses a different image for each
      // scenery.
      frame_sequence[60] = frame_sequence[186] = frame_sequence[188] = frame_sequence[190] = frame_sequence[192]
          = frame_sequence[194] = frame_sequence[196] = frame_sequence[198] = 17;
    } else if (scenery_type == 2) {
      try {
        background_src = Image.createImage("/b2");
      } catch (Exception e) { }
      // At night, the two sky layers sit at the top, and the background, the screen height minus
      // 42 (27 + 15), fills the rest below them.
      background = getScaledImage(background_src, screen_width, screen_height - 42, 1);
      try {
        night_layer1_src = Image.createImage("/n1");
      } catch (Exception e) { }
      night_layer1 = getScaledImage(night_layer1_src, screen_width, 27, 1);
      try {
        night_layer2_src = Image.createImage("/n2");
      } catch (Exception e) { }
      night_layer2 = getScaledImage(night_layer2_src, screen_width, 15, 1);
      // Night scenery reuses image 9 for the distant objects and image 1 for the decorations, so
      // the widths come from those.
      far_width = sprites[9].getWidth();
      mid_width = sprites[9].getWidth();
      deco_width = sprites[1].getWidth();
      scroll3 = 0;
      scroll2 = 0;
      scroll1 = 0;
      layer_width1 = night_layer1.getWidth();
      layer_width2 = night_layer2.getWidth();
      layer_width3 = background.getWidth();
      layer_y1 = 0;
      layer_y2 = night_layer1.getHeight();
      layer_y3 = night_layer1.getHeight() + night_layer2.getHeight();
      far_x = Math.abs(rand_generator.nextInt() % (third_width - far_width));
      far_y = screen_height - sprites[9].getHeight() - 12;
      mid1_x = Math.abs(rand_generator.nextInt() % (third_width - mid_width)) + third_width;
      mid2_x = Math.abs(rand_generator.nextInt() % (third_width - mid_width)) + third_width + third_width;
      mid_y = screen_height - sprites[9].getHeight() - 12;
      deco1_x = Math.abs(rand_generator.nextInt() % (center_x - deco_width));
      deco2_x = Math.abs(rand_generator.nextInt() % (center_x - deco_width)) + center_x;
      deco_y = screen_height - sprites[1].getHeight();
      frame_sequence[60] = frame_sequence[186] = frame_sequence[188] = frame_sequence[190] = frame_sequence[192]
          = frame_sequence[194] = frame_sequence[196] = frame_sequence[198] = 24;
    }
    buffer_graphics.setFont(small_font);
    // Gameplay begins here, whichever screen called startLevel.
    mystate = 2;
  }

  // returns true when the animation sequence has ended
  final boolean drawSprite(int index, int x, int y) {
    // Animation 25 holds images 5, 6, 7 and 8 followed by -1, so the fourth call draws image 8,
    // resets anim_frame and returns true.
    int frame = anim_start[index] + anim_frame[index];
    buffer_graphics.drawImage(sprites[frame_sequence[frame]], x, y, Graphics.TOP | Graphics.LEFT);
    anim_frame[index]++;
    // Each sequence must end in -1; otherwise the index runs on into the next animation's entries.
    if (frame_sequence[frame + 1] == -1) {
      anim_frame[index] = 0;
      return true;
    }
    return false;
  }

  /**
   * Replaces whatever the slot held, so a missile still in flight in slot 10 or 11 is overwritten
   * by the next shot. The size comes from the animation's first image, the six path values are
   * copied from the record at offset path, and the slot becomes active.
   */
  final void initSprite(int index, int animation, int x, int y, int path) {
    anim_start[index] = animation;
    SW[index] = sprites[frame_sequence[anim_start[index]]].getWidth();
    SH[index] = sprites[frame_sequence[anim_start[index]]].getHeight();
    X[index] = x;
    Y[index] = y;
    anim_frame[index] = 0;
    dx_index[index] = 0;
    dy_index[index] = 0;
    dx_start[index] = paths[path];
    dx_end[index] = paths[path + 1];
    dy_start[index] = paths[path + 2];
    dy_end[index] = paths[path + 3];
    dx_step[index] = paths[path + 4];
    dy_step[index] = paths[path + 5];
    sprite_state[index] = 1;
  }

  final void loadSprites(int sprite_count, int image_count) {
    // Loads every image first, then creates zeroed per-slot arrays; anim_start comes from its
    // field initializer and keeps its 18 entries.
    sprites = new Image[image_count];
    for (int i = 0; i < image_count; i++) {
      try {
        sprites[i] = Image.createImage("/s" + i);
      } catch (Exception e) { }
    }
    X = new int[sprite_count];
    Y = new int[sprite_count];
    SW = new int[sprite_count];
    SH = new int[sprite_count];
    sprite_state = new int[sprite_count];
    anim_frame = new int[sprite_count];
    dx_start = new int[sprite_count];
    dy_start = new int[sprite_count];
    dx_end = new int[sprite_count];
    dy_end = new int[sprite_count];
    dx_step = new int[sprite_count];
    dy_step = new int[sprite_count];
    dx_index = new int[sprite_count];
    dy_index = new int[sprite_count];
  }

  /**
   * Tests the player and the three bullets against enemies 0-8, then against the boss, then the
   * player against the missiles. Because collide needs both slots in state 1, the first hit in a
   * frame moves the player or enemy to state 2 and later tests in that frame skip it: the player
   * loses at most one life per frame and cannot be hit again until its hit animation ends.
   */
  final void checkCollisions() {
    for (int i = 0; i < 9; i++) {
      // Ramming an enemy costs a life but leaves the enemy active.
      if (collide(14, i)) {
        lives--;
        anim_start[14] = 75;
        sprite_state[14] = 2;
      }
      if (collide(15, i)) {
        // A bullet hit frees the bullet, starts the enemy's destruction animation and scores 100.
        anim_start[i] = 25;
        sprite_state[15] = 0;
        sprite_state[i] = 2;
        addScore(100);
      }
      if (collide(16, i)) {
        anim_start[i] = 25;
        sprite_state[16] = 0;
        sprite_state[i] = 2;
        addScore(100);
      }
      if (collide(17, i)) {
        anim_start[i] = 25;
        sprite_state[17] = 0;
        sprite_state[i] = 2;
        addScore(100);
      }
    }
    if (collide(14, 9)) {
      lives--;
      anim_start[14] = 75;
      sprite_state[14] = 2;
    }
    if (collide(15, 9)) {
      // The boss enters its hit animation, so further bullets pass through it until that ends.
      boss_energy--;
      anim_start[9] = 185;
      sprite_state[15] = 0;
      sprite_state[9] = 2;
    }
    if (collide(16, 9)) {
      boss_energy--;
      anim_start[9] = 185;
      sprite_state[16] = 0;
      sprite_state[9] = 2;
    }
    if (collide(17, 9)) {
      boss_energy--;
      anim_start[9] = 185;
      sprite_state[17] = 0;
      sprite_state[9] = 2;
    }
    for (int i = 0; i < missiles_count; i++) {
      if (collide(14, 10 + i)) {
        lives--;
        anim_start[14] = 75;
        sprite_state[14] = 2;
      }
    }
  }

  /**
   * Rectangles with inclusive edges, so touching counts as a hit: a sprite at X 0 with width 16
   * has its right edge at 16, and a sprite at X 16 is not greater than 16, so the two collide.
   */
  final boolean collide(int first, int second) {
    if (sprite_state[first] == 1 && sprite_state[second] == 1) {
      int first_right = X[first] + SW[first];
      int second_right = X[second] + SW[second];
      int first_bottom = Y[first] + SH[first];
      int second_bottom = Y[second] + SH[second];
      if (second_right < X[first]) {
        return false;
      }
      if (X[second] > first_right) {
        return false;
      }
      if (second_bottom < Y[first]) {
        return false;
      }
      if (Y[second] > first_bottom) {
        return false;
      }
      return true;
    }
    return false;
  }

  final void addScore(int points) {
    score += points;
    // Pads with zeros to five digits, so 1300 becomes 01300; 10000 or more is shown unpadded.
    if (score < 10) {
      score_string = "0000" + score;
      return;
    }
    if (score >= 10 && score < 100) {
      score_string = "000" + score;
      return;
    }
    if (score >= 100 && score < 1000) {
      score_string = "00" + score;
      return;
    }
    if (score >= 1000 && score < 10000) {
      score_string = "0" + score;
      return;
    }
    score_string = "" + score;
  }

  final void drawLives() {
    // One 2 × 6 bar per life, at most four, counted in from the top right corner; with 0 lives no
    // bar shows, although play continues until the next hit.
    if (lives > 0) {
      buffer_graphics.setColor(16731904);
      if (lives > 3) {
        buffer_graphics.fillRect(right - 6, top + 3, 2, 6);
      }
      if (lives > 2) {
        buffer_graphics.fillRect(right - 10, top + 3, 2, 6);
      }
      if (lives > 1) {
        buffer_graphics.fillRect(right - 14, top + 3, 2, 6);
      }
      buffer_graphics.fillRect(right - 18, top + 3, 2, 6);
    }
  }

  // 0-255: steps along an ellipse, 256-270: straight moves
  final void buildMoveTables() {
    dx_table = new int[300];
    dy_table = new int[300];
    int radius_x = center_x + 16;
    int radius_y = screen_height - 12;
    // Entry 0 is sinus[0] scaled, which is 0, so a path that starts at 0 does not move on its
    // first frame.
    dx_table[0] = sinus[0] * radius_x >> 8;
    dy_table[0] = sinus[0] * radius_y >> 8;
    for (int i = 1; i < 256; i++) {
      // Each entry is the change between consecutive scaled samples, so adding entries 1 to k
      // moves a coordinate by the scaled value at k; x uses the sample 64 ahead (the cosine) and y
      // the sine. A height of 160 gives radius_y 148, and dy_table[1] = (6 * 148 >> 8) - 0 = 3.
      dx_table[i] = (sinus[i + 64] * radius_x >> 8) - (sinus[i + 64 - 1] * radius_x >> 8);
      dy_table[i] = (sinus[i] * radius_y >> 8) - (sinus[i - 1] * radius_y >> 8);
    }
    int extra = 0;
    // Screens wider than 200 px get 2 px more per frame on every straight move.
    if (screen_width > 200) {
      extra = 2;
    }
    // Every straight entry moves left; they differ in speed and in vertical drift, and the up and
    // down pairs mirror each other.
    dx_table[256] = -4 - extra;
    dy_table[256] = 0;
    dx_table[257] = -6 - extra;
    dy_table[257] = 0;
    dx_table[258] = -8 - extra;
    dy_table[258] = 0;
    dx_table[259] = -6 - extra;
    dy_table[259] = -1 - extra;
    dx_table[260] = -4 - extra;
    dy_table[260] = 1 + extra;
    dx_table[261] = -2 - extra;
    dy_table[261] = -1 - extra;
    dx_table[262] = -2 - extra;
    dy_table[262] = 1 + extra;
    dx_table[263] = -10 - extra;
    dy_table[263] = 0;
    dx_table[264] = -4 - extra;
    dy_table[264] = -2 - extra;
    dx_table[265] = -4 - extra;
    dy_table[265] = 2 + extra;
    dx_table[266] = -12 - extra;
    dy_table[266] = 0;
    dx_table[267] = -6 - extra;
    dy_table[267] = -1 - extra;
    dx_table[268] = -6 - extra;
    dy_table[268] = 1 + extra;
    dx_table[269] = -8 - extra;
    dy_table[269] = -1 - extra;
    dx_table[270] = -8 - extra;
    dy_table[270] = 1 + extra;
  }

  /**
   * Applies the entry at dx_start + dx_index; when the next position would reach dx_end, the index
   * resets, so the path repeats from its start. With start 0, end 255 and step 3, the positions
   * are 0, 3 ... 252; then 255 reaches the end and the next frame uses position 0 again. Returns
   * true on that reset.
   */
  final boolean moveX(int index) {
    int position = dx_start[index] + dx_index[index];
    X[index] += dx_table[position];
    if (position + dx_step[index] >= dx_end[index]) {
      dx_index[index] = 0;
      return true;
    }
    dx_index[index] += dx_step[index];
    return false;
  }

  /**
   * Same as moveX for the vertical path fields and Y.
   */
  final boolean moveY(int index) {
    int position = dy_start[index] + dy_index[index];
    Y[index] += dy_table[position];
    if (position + dy_step[index] >= dy_end[index]) {
      dy_index[index] = 0;
      return true;
    }
    dy_index[index] += dy_step[index];
    return false;
  }

  /**
   * Like moveX, but keeps the overshoot on wrapping so the stride stays even: path 54 (start 0,
   * end 255, step 2) goes from 254 to 254 + 2 - 255 = 1.
   */
  final boolean moveXLoop(int index) {
    int position = dx_start[index] + dx_index[index];
    X[index] += dx_table[position];
    if (position + dx_step[index] >= dx_end[index]) {
      dx_index[index] = position + dx_step[index] - dx_end[index];
      return true;
    }
    dx_index[index] += dx_step[index];
    return false;
  }

  /**
   * Same as moveXLoop for the vertical path fields and Y.
   */
  final boolean moveYLoop(int index) {
    int position = dy_start[index] + dy_index[index];
    Y[index] += dy_table[position];
    if (position + dy_step[index] >= dy_end[index]) {
      dy_index[index] = position + dy_step[index] - dy_end[index];
      return true;
    }
    dy_index[index] += dy_step[index];
    return false;
  }

  // five enemies in a row, on slots 0-4
  final void spawnPatternA(int animation, int start, int interval, int path, int y) {
    // Each call spawns at most one sprite, and only when timer equals an exact value; start 10
    // with interval 10 fills slots 0-4 at the right edge at timers 10, 20, 30, 40 and 50.
    if (timer == start) {
      initSprite(0, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval) {
      initSprite(1, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval * 2) {
      initSprite(2, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval * 3) {
      initSprite(3, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval * 4) {
      initSprite(4, animation, screen_width, y, path);
    }
  }

  // four enemies on slots 0-3, the third one fires a missile
  final void spawnPatternB(int animation, int start, int interval, int delay, int path, int path_down, int path_up, int y) {
    if (timer == start) {
      initSprite(0, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval) {
      initSprite(1, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval * 2) {
      initSprite(2, animation, screen_width, y, path);
      return;
    }
    // The fire time is tested before the fourth spawn, and the else skips the spawn check on that
    // frame; start 600, interval 10 and delay 5 spawn at 600, 610 and 620, fire at 625 and spawn
    // again at 630.
    if (timer == start + interval * 2 + delay) {
      if (sprite_state[2] == 1) {
        if (Y[14] > Y[2]) {
          initSprite(10, 175, X[2], Y[2], path_down);
          return;
        }
        initSprite(10, 175, X[2], Y[2], path_up);
        return;
      }
    } else if (timer == start + interval * 3) {
      initSprite(3, animation, screen_width, y, path);
    }
  }

  // four enemies on slots 4-7, the third one fires a bomb
  final void spawnPatternE(int animation, int start, int interval, int delay, int path, int path_down, int path_up, int y) {
    if (timer == start) {
      initSprite(4, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval) {
      initSprite(5, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval * 2) {
      initSprite(6, animation, screen_width, y, path);
      return;
    }
    if (timer == start + interval * 2 + delay) {
      if (sprite_state[6] == 1) {
        if (Y[14] > Y[6]) {
          initSprite(11, 175, X[6], Y[6], path_down);
          return;
        }
        initSprite(11, 175, X[6], Y[6], path_up);
        return;
      }
    } else if (timer == start + interval * 3) {
      initSprite(7, animation, screen_width, y, path);
    }
  }

  // random heights on slots 0-4, slots 1 and 3 fire
  final void spawnPatternC(int animation1, int animation2, int start, int interval, int delay, int path1, int path2, int path_down, int path_up) {
    if (timer == start) {
      initSprite(0, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      return;
    }
    if (timer == start + interval) {
      initSprite(1, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
      return;
    }
    if (timer == start + interval + delay) {
      if (sprite_state[1] == 1) {
        if (Y[14] > Y[1]) {
          initSprite(10, 175, X[1], Y[1], path_down);
          return;
        }
        initSprite(10, 175, X[1], Y[1], path_up);
        return;
      }
    } else {
      if (timer == start + interval * 2) {
        initSprite(2, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
        return;
      }
      if (timer == start + interval * 3) {
        initSprite(3, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
        return;
      }
      if (timer == start + interval * 3 + delay) {
        if (sprite_state[3] == 1) {
          if (Y[14] > Y[3]) {
            initSprite(11, 175, X[3], Y[3], path_down);
            return;
          }
          initSprite(11, 175, X[3], Y[3], path_up);
          return;
        }
      } else if (timer == start + interval * 4) {
        initSprite(4, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      }
    }
  }

  // random heights on slots 5-8, slots 5 and 7 fire
  final void spawnPatternD(int animation1, int animation2, int start, int interval, int delay, int path1, int path2, int path_down, int path_up) {
    if (timer == start) {
      initSprite(5, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      return;
    }
    if (timer == start + delay) {
      if (sprite_state[5] == 1) {
        if (Y[14] > Y[5]) {
          initSprite(10, 175, X[5], Y[5], path_down);
          return;
        }
        initSprite(10, 175, X[5], Y[5], path_up);
        return;
      }
    } else {
      if (timer == start + interval) {
        initSprite(6, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
        return;
      }
      if (timer == start + interval * 2) {
        initSprite(7, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
        return;
      }
      if (timer == start + interval * 2 + delay) {
        if (sprite_state[7] == 1) {
          if (Y[14] > Y[7]) {
            initSprite(11, 175, X[7], Y[7], path_down);
            return;
          }
          initSprite(11, 175, X[7], Y[7], path_up);
          return;
        }
      } else if (timer == start + interval * 3) {
        initSprite(8, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
      }
    }
  }

  // random heights on slots 0-4, slot 2 fires
  final void spawnPatternF(int animation1, int animation2, int start, int interval, int delay, int path1, int path2, int path_down, int path_up) {
    if (timer == start) {
      initSprite(0, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      return;
    }
    if (timer == start + interval) {
      initSprite(1, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
      return;
    }
    if (timer == start + interval * 2) {
      initSprite(2, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      return;
    }
    if (timer == start + interval * 2 + delay) {
      if (sprite_state[2] == 1) {
        if (Y[14] > Y[2]) {
          initSprite(10, 175, X[2], Y[2], path_down);
          return;
        }
        initSprite(10, 175, X[2], Y[2], path_up);
        return;
      }
    } else {
      if (timer == start + interval * 3) {
        initSprite(3, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
        return;
      }
      if (timer == start + interval * 4) {
        initSprite(4, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      }
    }
  }

  // random heights on slots 5-8, slot 7 fires
  final void spawnPatternG(int animation1, int animation2, int start, int interval, int delay, int path1, int path2, int path_down, int path_up) {
    if (timer == start) {
      initSprite(5, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      return;
    }
    if (timer == start + interval) {
      initSprite(6, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
      return;
    }
    if (timer == start + interval * 2) {
      initSprite(7, animation1, screen_width, center_y + rand_generator.nextInt() % spawn_range, path1);
      return;
    }
    if (timer == start + interval * 2 + delay) {
      if (sprite_state[7] == 1) {
        if (Y[14] > Y[7]) {
          initSprite(11, 175, X[7], Y[7], path_down);
          return;
        }
        initSprite(11, 175, X[7], Y[7], path_up);
        return;
      }
    } else if (timer == start + interval * 3) {
      initSprite(8, animation2, screen_width, center_y + rand_generator.nextInt() % spawn_range, path2);
    }
  }

  final void playLevel1() {
    // The timer windows are tested in order and only the first matching one runs, so each pattern
    // sees only timer values inside its window; below 80, pattern A places five enemies at timers
    // 10-50. Nothing spawns between 900 and 1000, and the level advances only when the boss is
    // destroyed.
    timer++;
    if (timer < 80) {
      spawnPatternA(15, 10, 10, 0, row_above16);
      return;
    }
    if (timer < 200) {
      spawnPatternG(20, 20, 90, 30, 10, 6, 12, 42, 36);
      return;
    }
    if (timer < 260) {
      spawnPatternF(45, 45, 210, 10, 5, 12, 6, 42, 36);
      return;
    }
    if (timer < 330) {
      spawnPatternG(15, 15, 280, 10, 5, 6, 12, 42, 36);
      return;
    }
    if (timer < 440) {
      spawnPatternF(65, 65, 340, 20, 10, 6, 12, 42, 36);
      return;
    }
    if (timer < 590) {
      spawnPatternA(45, 480, 20, 0, row_above24);
      return;
    }
    if (timer < 720) {
      spawnPatternA(15, 600, 20, 60, row_below16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(45, 45, 720, 20, 10, 12, 6, 42, 36);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 65, 830, 10, 5, 6, 12, 42, 36);
      return;
    }
    if (timer == 1000) {
      // The boss enters at the right edge at timer 1000 with animation 60, on the looping path 54.
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    // boss fires
    if (timer > 1000) {
      // While active, the boss fires from 12 px below its top every 100 frames, at phases 0, 30
      // and 60, alternating slots 10 and 11, on path 18: a straight move left by 8 px.
      if (timer % 100 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 30) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 60 && sprite_state[9] == 1) {
        initSprite(10, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * Same structure as level 1 with another spawn order; the boss fires four times per 100 frames,
   * at phases 10, 30, 60 and 80.
   */
  final void playLevel2() {
    timer++;
    if (timer < 100) {
      spawnPatternA(200, 10, 20, 60, row_below16);
      return;
    }
    if (timer < 200) {
      spawnPatternG(205, 205, 110, 20, 10, 6, 12, 42, 36);
      return;
    }
    if (timer < 260) {
      spawnPatternF(15, 15, 210, 10, 5, 12, 6, 90, 84);
      return;
    }
    if (timer < 330) {
      spawnPatternG(200, 200, 280, 10, 5, 6, 12, 42, 36);
      return;
    }
    if (timer < 440) {
      spawnPatternF(215, 215, 340, 20, 10, 6, 12, 42, 36);
      return;
    }
    if (timer < 590) {
      spawnPatternA(15, 480, 20, 60, row_below16);
      return;
    }
    if (timer < 720) {
      spawnPatternB(200, 600, 10, 5, 0, 42, 36, row_above32);
      return;
    }
    if (timer < 820) {
      spawnPatternG(215, 215, 720, 20, 10, 12, 6, 90, 84);
      return;
    }
    if (timer < 900) {
      spawnPatternF(205, 205, 830, 10, 5, 6, 12, 90, 84);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 100 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 30) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 60) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 80 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * The boss fires at phases 0, 20, 60 and 80 of every 100 frames; paths 90 and 84 make some enemy
   * missiles drift 2 px vertically.
   */
  final void playLevel3() {
    timer++;
    if (timer < 80) {
      spawnPatternC(210, 210, 10, 10, 5, 6, 12, 42, 36);
      return;
    }
    if (timer < 200) {
      spawnPatternG(20, 20, 90, 30, 10, 6, 12, 90, 84);
      return;
    }
    if (timer < 290) {
      spawnPatternA(45, 210, 20, 0, row_above24);
      return;
    }
    if (timer < 350) {
      spawnPatternG(15, 15, 300, 10, 5, 6, 12, 42, 36);
      return;
    }
    if (timer < 460) {
      spawnPatternF(210, 210, 360, 20, 10, 6, 12, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternA(15, 480, 20, 0, row_above16);
      return;
    }
    if (timer < 720) {
      spawnPatternA(45, 600, 20, 60, row_below24);
      return;
    }
    if (timer < 820) {
      spawnPatternG(15, 15, 720, 20, 10, 12, 18, 90, 84);
      return;
    }
    if (timer < 900) {
      spawnPatternC(210, 210, 830, 10, 5, 18, 12, 90, 84);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 100 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 60) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 80 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * Adds patterns B and E back to back at 500 and 560; the boss fires as on level 3.
   */
  final void playLevel4() {
    timer++;
    if (timer < 80) {
      spawnPatternA(15, 10, 10, 0, row_above16);
      return;
    }
    if (timer < 200) {
      spawnPatternG(205, 205, 90, 30, 10, 6, 12, 42, 36);
      return;
    }
    if (timer < 260) {
      spawnPatternF(200, 200, 210, 10, 5, 12, 6, 90, 84);
      return;
    }
    if (timer < 330) {
      spawnPatternG(15, 15, 280, 10, 5, 6, 12, 114, 108);
      return;
    }
    if (timer < 440) {
      spawnPatternF(65, 65, 340, 20, 10, 6, 12, 42, 36);
      return;
    }
    if (timer < 530) {
      spawnPatternB(15, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(15, 560, 10, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 720) {
      spawnPatternA(200, 610, 20, 24, center_y);
      return;
    }
    if (timer < 820) {
      spawnPatternG(205, 205, 720, 20, 10, 12, 6, 90, 84);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 65, 830, 10, 5, 18, 12, 114, 108);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 100 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 60) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 80 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * Opens with patterns B and E; the boss fires as on level 3.
   */
  final void playLevel5() {
    timer++;
    if (timer < 100) {
      spawnPatternB(200, 20, 20, 5, 60, 42, 36, row_below24);
      return;
    }
    if (timer < 180) {
      spawnPatternE(15, 120, 20, 5, 66, 90, 84, row_above24);
      return;
    }
    if (timer < 260) {
      spawnPatternF(45, 70, 210, 10, 5, 12, 6, 114, 108);
      return;
    }
    if (timer < 330) {
      spawnPatternG(20, 15, 280, 10, 5, 6, 12, 42, 36);
      return;
    }
    if (timer < 440) {
      spawnPatternF(210, 210, 340, 20, 10, 6, 12, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternB(15, 480, 20, 5, 60, 90, 84, row_below16);
      return;
    }
    if (timer < 720) {
      spawnPatternA(45, 600, 20, 66, row_above16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(20, 20, 720, 20, 10, 12, 18, 42, 36);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 65, 830, 10, 5, 18, 12, 42, 36);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 100 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 60) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 100 == 80 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * The boss fires every 50 frames, at phases 0, 10 and 30.
   */
  final void playLevel6() {
    timer++;
    if (timer < 100) {
      spawnPatternB(200, 20, 20, 5, 60, 90, 84, row_below24);
      return;
    }
    if (timer < 180) {
      spawnPatternE(15, 120, 20, 5, 66, 90, 84, row_above24);
      return;
    }
    if (timer < 260) {
      spawnPatternF(205, 200, 210, 10, 5, 12, 6, 114, 108);
      return;
    }
    if (timer < 330) {
      spawnPatternG(15, 15, 280, 10, 5, 6, 12, 90, 84);
      return;
    }
    if (timer < 440) {
      spawnPatternF(215, 215, 340, 20, 10, 6, 12, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternB(15, 480, 20, 5, 66, 90, 84, row_above16);
      return;
    }
    if (timer < 720) {
      spawnPatternA(200, 600, 20, 60, row_below16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(215, 70, 720, 20, 10, 12, 18, 42, 36);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 65, 830, 10, 5, 18, 12, 90, 84);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(10, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * The boss fires at phases 0, 10, 30 and 40 of every 50 frames; the phase 0 shot uses path 102,
   * a straight move of 10 px per frame.
   */
  final void playLevel7() {
    timer++;
    if (timer < 80) {
      spawnPatternF(45, 45, 10, 15, 5, 18, 12, 90, 84);
      return;
    }
    if (timer < 150) {
      spawnPatternB(200, 100, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 200) {
      spawnPatternE(200, 160, 10, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 310) {
      spawnPatternC(15, 45, 210, 20, 10, 18, 12, 90, 84);
      return;
    }
    if (timer < 460) {
      spawnPatternD(70, 65, 350, 20, 2, 12, 18, 90, 84);
      return;
    }
    if (timer < 530) {
      spawnPatternB(15, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(15, 560, 10, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 720) {
      spawnPatternB(45, 650, 10, 5, 0, 90, 84, row_above32);
      return;
    }
    if (timer < 800) {
      spawnPatternF(15, 45, 740, 10, 5, 18, 12, 90, 84);
      return;
    }
    if (timer < 930) {
      spawnPatternD(20, 70, 810, 10, 5, 12, 18, 90, 84);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 102);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 50 == 30) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 18);
        }
      } else if (timer % 50 == 40 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 18);
      }
    }
  }

  /**
   * All four boss shots per 50 frames use path 102.
   */
  final void playLevel8() {
    timer++;
    if (timer < 100) {
      spawnPatternB(200, 20, 20, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 180) {
      spawnPatternE(15, 120, 20, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 260) {
      spawnPatternF(205, 200, 210, 10, 5, 12, 6, 114, 108);
      return;
    }
    if (timer < 330) {
      spawnPatternG(70, 45, 280, 10, 5, 6, 12, 90, 84);
      return;
    }
    if (timer < 440) {
      spawnPatternF(215, 70, 340, 20, 10, 6, 12, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternB(15, 480, 20, 5, 66, 90, 84, row_above16);
      return;
    }
    if (timer < 720) {
      spawnPatternA(200, 600, 20, 60, row_below16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(215, 215, 720, 20, 10, 12, 18, 90, 84);
      return;
    }
    if (timer < 900) {
      spawnPatternC(15, 20, 830, 10, 5, 18, 12, 114, 108);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 102);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 102);
        }
      } else if (timer % 50 == 30) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 102);
        }
      } else if (timer % 50 == 40 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 102);
      }
    }
  }

  /**
   * Boss shots fall at phases 0, 10, 20 and 30 of every 50 frames: path 96 (12 px per frame) at
   * phase 0 and path 102 for the rest.
   */
  final void playLevel9() {
    timer++;
    if (timer < 80) {
      spawnPatternF(20, 45, 10, 15, 5, 18, 12, 90, 84);
      return;
    }
    if (timer < 150) {
      spawnPatternB(45, 100, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 200) {
      spawnPatternE(45, 160, 10, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 310) {
      spawnPatternC(15, 45, 210, 20, 10, 18, 12, 90, 84);
      return;
    }
    if (timer < 460) {
      spawnPatternD(70, 65, 350, 20, 2, 102, 18, 90, 84);
      return;
    }
    if (timer < 530) {
      spawnPatternB(15, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(15, 560, 10, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 720) {
      spawnPatternB(45, 650, 10, 5, 0, 90, 84, row_above32);
      return;
    }
    if (timer < 800) {
      spawnPatternC(15, 45, 740, 10, 5, 102, 18, 90, 84);
      return;
    }
    if (timer < 930) {
      spawnPatternD(45, 15, 810, 10, 5, 102, 102, 126, 120);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 102);
        }
      } else if (timer % 50 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 102);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 102);
      }
    }
  }

  /**
   * All four boss shots per 50 frames use path 96.
   */
  final void playLevel10() {
    timer++;
    if (timer < 80) {
      spawnPatternC(205, 45, 10, 15, 5, 18, 12, 90, 84);
      return;
    }
    if (timer < 150) {
      spawnPatternB(200, 100, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 200) {
      spawnPatternE(200, 160, 10, 5, 66, 114, 108, row_below24);
      return;
    }
    if (timer < 310) {
      spawnPatternC(215, 45, 210, 20, 10, 18, 12, 114, 108);
      return;
    }
    if (timer < 460) {
      spawnPatternD(70, 65, 350, 20, 2, 102, 18, 90, 84);
      return;
    }
    if (timer < 530) {
      spawnPatternB(15, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(200, 560, 10, 5, 66, 114, 108, row_below24);
      return;
    }
    if (timer < 720) {
      spawnPatternB(45, 650, 10, 5, 24, 90, 84, center_y);
      return;
    }
    if (timer < 800) {
      spawnPatternC(205, 45, 740, 10, 5, 102, 18, 114, 108);
      return;
    }
    if (timer < 930) {
      spawnPatternD(70, 15, 810, 10, 5, 102, 102, 126, 120);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  /**
   * The boss fires a burst of four path 96 shots at phases 0-30 and stays quiet for the rest of
   * every 100 frames.
   */
  final void playLevel11() {
    timer++;
    if (timer < 100) {
      spawnPatternB(15, 20, 20, 5, 60, 42, 36, row_above24);
      return;
    }
    if (timer < 180) {
      spawnPatternE(200, 120, 20, 5, 66, 90, 84, center_x);
      return;
    }
    if (timer < 260) {
      spawnPatternF(20, 70, 210, 10, 5, 12, 18, 114, 108);
      return;
    }
    if (timer < 330) {
      spawnPatternG(45, 15, 280, 10, 5, 102, 12, 42, 36);
      return;
    }
    if (timer < 440) {
      spawnPatternF(210, 210, 340, 20, 10, 6, 12, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternB(45, 480, 20, 5, 60, 90, 84, center_x);
      return;
    }
    if (timer < 720) {
      spawnPatternA(15, 600, 20, 66, row_above16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(20, 20, 720, 20, 10, 102, 18, 42, 36);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 65, 830, 10, 5, 18, 96, 42, 36);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 100 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 100 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 100 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 100 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  /**
   * The boss fires as on level 11.
   */
  final void playLevel12() {
    timer++;
    if (timer < 80) {
      spawnPatternA(15, 10, 10, 0, center_x);
      return;
    }
    if (timer < 200) {
      spawnPatternG(200, 205, 90, 30, 10, 18, 12, 42, 36);
      return;
    }
    if (timer < 260) {
      spawnPatternF(15, 205, 210, 10, 5, 12, 18, 90, 84);
      return;
    }
    if (timer < 330) {
      spawnPatternG(15, 15, 280, 10, 5, 18, 12, 114, 108);
      return;
    }
    if (timer < 440) {
      spawnPatternF(65, 65, 340, 20, 10, 96, 18, 42, 36);
      return;
    }
    if (timer < 530) {
      spawnPatternB(15, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(200, 560, 10, 5, 66, 90, 84, center_x);
      return;
    }
    if (timer < 720) {
      spawnPatternA(15, 610, 20, 24, row_below16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(205, 65, 720, 20, 10, 102, 96, 90, 84);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 205, 830, 10, 5, 18, 102, 114, 108);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 100 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 100 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 100 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 100 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  /**
   * The boss fires four path 96 shots in every 50 frames.
   */
  final void playLevel13() {
    timer++;
    if (timer < 80) {
      spawnPatternC(205, 45, 10, 15, 5, 102, 12, 90, 84);
      return;
    }
    if (timer < 150) {
      spawnPatternB(200, 100, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 200) {
      spawnPatternE(70, 160, 10, 5, 66, 114, 108, row_below24);
      return;
    }
    if (timer < 310) {
      spawnPatternC(200, 45, 210, 20, 10, 18, 12, 114, 108);
      return;
    }
    if (timer < 460) {
      spawnPatternD(70, 65, 350, 20, 2, 102, 18, 90, 84);
      return;
    }
    if (timer < 530) {
      spawnPatternB(15, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(205, 560, 10, 5, 66, 114, 108, center_x);
      return;
    }
    if (timer < 720) {
      spawnPatternB(45, 650, 10, 5, 24, 90, 84, center_y);
      return;
    }
    if (timer < 800) {
      spawnPatternC(200, 45, 740, 10, 5, 102, 18, 114, 108);
      return;
    }
    if (timer < 930) {
      spawnPatternD(70, 15, 810, 10, 5, 102, 102, 126, 120);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  /**
   * The boss fires as on level 13.
   */
  final void playLevel14() {
    timer++;
    if (timer < 100) {
      spawnPatternB(205, 20, 20, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 180) {
      spawnPatternE(15, 120, 20, 5, 66, 90, 84, center_x);
      return;
    }
    if (timer < 260) {
      spawnPatternF(200, 200, 210, 10, 5, 12, 102, 114, 108);
      return;
    }
    if (timer < 330) {
      spawnPatternG(70, 45, 280, 10, 5, 96, 102, 90, 84);
      return;
    }
    if (timer < 440) {
      spawnPatternF(215, 70, 340, 20, 10, 12, 102, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternB(15, 480, 20, 5, 66, 90, 84, row_above16);
      return;
    }
    if (timer < 720) {
      spawnPatternA(200, 600, 20, 60, row_below16);
      return;
    }
    if (timer < 820) {
      spawnPatternG(205, 15, 720, 20, 10, 96, 18, 90, 84);
      return;
    }
    if (timer < 900) {
      spawnPatternC(15, 205, 830, 10, 5, 96, 102, 114, 108);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  /**
   * The boss fires as on level 13.
   */
  final void playLevel15() {
    timer++;
    if (timer < 80) {
      spawnPatternF(45, 45, 10, 15, 5, 102, 18, 90, 84);
      return;
    }
    if (timer < 150) {
      spawnPatternB(200, 100, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 200) {
      spawnPatternE(200, 160, 10, 5, 66, 90, 84, row_below24);
      return;
    }
    if (timer < 310) {
      spawnPatternC(15, 45, 210, 20, 10, 18, 12, 90, 84);
      return;
    }
    if (timer < 460) {
      spawnPatternD(15, 65, 350, 20, 2, 102, 18, 90, 84);
      return;
    }
    if (timer < 530) {
      spawnPatternB(205, 500, 10, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 600) {
      spawnPatternE(15, 560, 10, 5, 66, 90, 84, center_x);
      return;
    }
    if (timer < 720) {
      spawnPatternB(45, 650, 10, 5, 0, 90, 84, row_above32);
      return;
    }
    if (timer < 800) {
      spawnPatternF(45, 15, 740, 10, 5, 18, 102, 90, 84);
      return;
    }
    if (timer < 930) {
      spawnPatternD(20, 70, 810, 10, 5, 102, 96, 90, 84);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  /**
   * The boss fires as on level 13.
   */
  final void playLevel16() {
    timer++;
    if (timer < 100) {
      spawnPatternB(15, 20, 20, 5, 60, 90, 84, row_above24);
      return;
    }
    if (timer < 180) {
      spawnPatternE(200, 120, 20, 5, 66, 90, 84, center_x);
      return;
    }
    if (timer < 260) {
      spawnPatternF(65, 200, 210, 10, 5, 102, 96, 114, 108);
      return;
    }
    if (timer < 330) {
      spawnPatternG(15, 15, 280, 10, 5, 96, 102, 90, 84);
      return;
    }
    if (timer < 440) {
      spawnPatternF(215, 215, 340, 20, 10, 102, 96, 90, 84);
      return;
    }
    if (timer < 590) {
      spawnPatternB(200, 480, 20, 5, 66, 90, 84, row_above16);
      return;
    }
    if (timer < 720) {
      spawnPatternA(15, 600, 20, 60, row_above24);
      return;
    }
    if (timer < 820) {
      spawnPatternG(215, 70, 720, 20, 10, 102, 18, 42, 36);
      return;
    }
    if (timer < 900) {
      spawnPatternC(65, 65, 830, 10, 5, 102, 126, 90, 84);
      return;
    }
    if (timer == 1000) {
      initSprite(9, 60, screen_width, row_above16, 54);
      return;
    }
    if (timer > 1000) {
      if (timer % 50 == 0) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 10) {
        if (sprite_state[9] == 1) {
          initSprite(11, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 20) {
        if (sprite_state[9] == 1) {
          initSprite(10, 180, X[9], Y[9] + 12, 96);
        }
      } else if (timer % 50 == 30 && sprite_state[9] == 1) {
        initSprite(11, 180, X[9], Y[9] + 12, 96);
      }
    }
  }

  // RegCode Management

  final void drawRegistration() {
    // Two registration steps: UP and DOWN move between them and FIRE acts on the selected one; the
    // selection cannot pass SkyWarriors.regStep, so step 2 opens only once step 1 has been taken.
    if (key_down) {
      if (key_action == UP) {
        key_action = 0;
        if (regpage_selection > 0) {
          regpage_selection--;
        }
      } else if (key_action == DOWN) {
        key_action = 0;
        if (regpage_selection < SkyWarriors.regStep) {
          regpage_selection++;
        }
      }
    }
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, 1);
    // Row y gets red and green of min(y, 255) and blue of min(200 + y / 4, 255), which shades from
    // blue at the top toward white further down.
    for (int y = 0; y < screen_height; y++) {
      int shade = y;
      if (y > 255) {
        shade = 255;
      }
      int blue = 200 + (y >> 2);
      if (blue > 255) {
        blue = 255;
      }
      buffer_graphics.setColor(shade, shade, blue);
      buffer_graphics.fillRect(0, y, screen_width, y);
    }
    int row = small_font.getHeight() + 2;
    int indent = small_font.stringWidth(pointer) + 4;
    drawTitle(regpage_title, small_font, 0, title_color, indent, 2, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.setColor(line_color);
    buffer_graphics.drawLine(0, 20, screen_width, 20);
    drawTitle(regpage_info_line1, small_font, 0, text_color, indent, 30, Graphics.TOP | Graphics.LEFT);
    int y = 30 + row;
    drawTitle(regpage_info_line2, small_font, 0, text_color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    drawTitle(regpage_info_line3, small_font, 0, text_color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    drawTitle(regpage_info_line4, small_font, 0, text_color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row * 2;
    int color;
    if (regpage_selection == 0) {
      color = select_color;
      if (++pointer_blink % 2 == 0) {
        drawTitle(pointer, small_font, 0, color, 1, y, Graphics.TOP | Graphics.LEFT);
      }
      if (key_down && key_action == FIRE) {
        key_action = 0;
        // Taking step 1 records regStep 1 and draws new hidden numbers, and both are saved before
        // the browser request, because openUrl exits the application.
        SkyWarriors.regStep = 1;
        regenerateHiddenNumbers();
        midlet.saveRecords();
        StringBuffer url = new StringBuffer("http://www.games.example/wap/rjav/stepj.php?imei=123456789012345&try=12345678&id=APP_ID&ref="
            + SkyWarriors.refCode + "&rc=" + SkyWarriors.regCount);
        // the device code goes into the imei field, the hidden numbers are mixed into the try field
        for (int i = 0; i < 15; i++) {
          // The offsets count from the start of the literal prefix: characters 49-63 take the
          // device code, and 69-76 take random digits with hidden numbers 2, 3 and 1 at 70, 73 and
          // 75. Changing the prefix shifts where they land.
          url.setCharAt(49 + i, SkyWarriors.deviceCode.charAt(i));
        }
        url.setCharAt(69, (char) (getRandom(10) + 48));
        url.setCharAt(70, (char) (SkyWarriors.hiddenNumber2 + 48));
        url.setCharAt(71, (char) (getRandom(10) + 48));
        url.setCharAt(72, (char) (getRandom(10) + 48));
        url.setCharAt(73, (char) (SkyWarriors.hiddenNumber3 + 48));
        url.setCharAt(74, (char) (getRandom(10) + 48));
        url.setCharAt(75, (char) (SkyWarriors.hiddenNumber1 + 48));
        url.setCharAt(76, (char) (getRandom(10) + 48));
        openUrl(url.toString());
      }
    } else {
      color = item_color;
    }
    drawTitle(regpage_visit_string, small_font, 0, color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    int color2;
    if (regpage_selection == 1) {
      color2 = select_color;
      if (++pointer_blink % 2 == 0) {
        drawTitle(pointer, small_font, 0, color2, 1, y, Graphics.TOP | Graphics.LEFT);
      }
      if (key_down && key_action == FIRE) {
        key_action = 0;
        // Step 2 rechecks the stored digits; if they already match, the status page shows,
        // otherwise code entry opens.
        checkRegCode();
        if (registered == 1) {
          mystate = 11;
        } else {
          mystate = 12;
        }
      }
    } else {
      color2 = item_color;
    }
    drawTitle(regpage_insert_string, small_font, 0, color2, indent, y, Graphics.TOP | Graphics.LEFT);
    drawBackButton();
    // Back goes to the main menu without changing regStep.
    if (key_down && key_action == -7) {
      key_action = 0;
      mystate = 0;
    }
  }

  /**
   * Draws the Back label in a framed box in the bottom right corner, sized to the label's text.
   */
  final void drawBackButton() {
    int height = small_font.getHeight() - 2;
    int width = small_font.stringWidth(go_back_string);
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(screen_width - width - 3, screen_height - height - 3, width + 3, height + 3);
    buffer_graphics.setColor(16777215);
    buffer_graphics.fillRect(screen_width - width - 2, screen_height - height - 2, width + 1, height + 1);
    buffer_graphics.setColor(0);
    buffer_graphics.drawString(go_back_string, screen_width - width - 1, screen_height - height - 1,
        Graphics.TOP | Graphics.LEFT);
  }

  final void drawRegCodeInput() {
    // LEFT and RIGHT move the cursor over three digits and OK (0-3); a digit key stores its value
    // at the cursor and advances, so typing three digits lands on OK.
    if (key_down) {
      if (key_action == LEFT) {
        key_action = 0;
        if (regcode_cursor > 0) {
          regcode_cursor--;
        }
      } else if (key_action == RIGHT) {
        key_action = 0;
        if (regcode_cursor < 3) {
          regcode_cursor++;
        }
      } else if (key_action >= 40000 && key_action <= 40009) {
        switch (regcode_cursor) {
          case 0:
            SkyWarriors.codeDigit1 = key_action - 40000;
            regcode_cursor++;
            break;
          case 1:
            SkyWarriors.codeDigit2 = key_action - 40000;
            regcode_cursor++;
            break;
          case 2:
            SkyWarriors.codeDigit3 = key_action - 40000;
            regcode_cursor++;
            break;
          default:
            break;
        }
        // Digit keys pressed while the cursor is on OK are consumed without effect.
        key_action = 0;
      }
    }
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, 1);
    // Same gradient as on the registration page.
    for (int y = 0; y < screen_height; y++) {
      int shade = y;
      if (y > 255) {
        shade = 255;
      }
      int blue = 200 + (y >> 2);
      if (blue > 255) {
        blue = 255;
      }
      buffer_graphics.setColor(shade, shade, blue);
      buffer_graphics.fillRect(0, y, screen_width, y);
    }
    int row = small_font.getHeight() + 2;
    int indent = small_font.stringWidth(pointer) + 4;
    int digit_width = small_font.stringWidth("X") + 4;
    drawTitle(regpage_title, small_font, 0, title_color, indent, 2, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.setColor(line_color);
    buffer_graphics.drawLine(0, 20, screen_width, 20);
    drawTitle(insert_regcode_string, small_font, 0, text_color, indent, 30, Graphics.TOP | Graphics.LEFT);
    int y = 30 + row;
    int color;
    if (regcode_cursor == 0) {
      color = select_color;
      if (key_down) {
        // On a selected digit, UP lowers it and DOWN or FIRE raises it, wrapping within 0-9.
        if (key_action != FIRE && key_action != DOWN) {
          if (key_down && key_action == UP) {
            key_action = 0;
            // Adding 10 keeps the operand non-negative, so 0 becomes 9.
            SkyWarriors.codeDigit1 = (SkyWarriors.codeDigit1 - 1 + 10) % 10;
          }
        } else {
          key_action = 0;
          SkyWarriors.codeDigit1 = (SkyWarriors.codeDigit1 + 1) % 10;
        }
      }
    } else {
      color = item_color;
    }
    drawTitle(String.valueOf((char) (SkyWarriors.codeDigit1 + 48)), small_font, 0, color, indent, y,
        Graphics.TOP | Graphics.LEFT);
    // The digits sit one digit_width apart, and OK sits four widths after the third digit.
    int digit_x = indent + digit_width;
    int color1;
    if (regcode_cursor == 1) {
      color1 = select_color;
      if (key_down) {
        if (key_action != FIRE && key_action != DOWN) {
          if (key_action == UP) {
            key_action = 0;
            SkyWarriors.codeDigit2 = (SkyWarriors.codeDigit2 - 1 + 10) % 10;
          }
        } else {
          key_action = 0;
          SkyWarriors.codeDigit2 = (SkyWarriors.codeDigit2 + 1) % 10;
        }
      }
    } else {
      color1 = item_color;
    }
    drawTitle(String.valueOf((char) (SkyWarriors.codeDigit2 + 48)), small_font, 0, color1, digit_x, y,
        Graphics.TOP | Graphics.LEFT);
    digit_x += digit_width;
    int color2;
    if (regcode_cursor == 2) {
      color2 = select_color;
      if (key_down) {
        if (key_action != FIRE && key_action != DOWN) {
          if (key_action == UP) {
            key_action = 0;
            SkyWarriors.codeDigit3 = (SkyWarriors.codeDigit3 - 1 + 10) % 10;
          }
        } else {
          key_action = 0;
          SkyWarriors.codeDigit3 = (SkyWarriors.codeDigit3 + 1) % 10;
        }
      }
    } else {
      color2 = item_color;
    }
    drawTitle(String.valueOf((char) (SkyWarriors.codeDigit3 + 48)), small_font, 0, color2, digit_x, y,
        Graphics.TOP | Graphics.LEFT);
    digit_x += digit_width * 4;
    int color3;
    if (regcode_cursor == 3) {
      color3 = select_color;
      // Unlike the other actions here, OK does not test key_down, so releasing fire on OK also
      // confirms. The digits are saved before the check, so they are kept even when wrong.
      if (key_action == FIRE) {
        key_action = 0;
        midlet.saveRecords();
        checkRegCode();
        mystate = 11;
        regcode_cursor = 0;
      }
    } else {
      color3 = button_color;
    }
    drawTitle(ok_string, small_font, 0, color3, digit_x, y, Graphics.TOP | Graphics.LEFT);
    drawBackButton();
    // Back also returns the cursor to the first digit.
    if (key_down && key_action == -7) {
      key_action = 0;
      mystate = 0;
      regcode_cursor = 0;
    }
  }

  /**
   * Shows whether the stored digits matched. FIRE clears the entered digits, draws new hidden
   * numbers, resets the registration step and saves; a successful registration also increments
   * regCount. registered itself is left unchanged, so a registered session stays registered.
   */
  final void drawRegStatus() {
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, 1);
    // Same gradient as on the registration page.
    for (int y = 0; y < screen_height; y++) {
      int shade = y;
      if (y > 255) {
        shade = 255;
      }
      int blue = 200 + (y >> 2);
      if (blue > 255) {
        blue = 255;
      }
      buffer_graphics.setColor(shade, shade, blue);
      buffer_graphics.fillRect(0, y, screen_width, y);
    }
    int row = small_font.getHeight() + 2;
    int indent = small_font.stringWidth(pointer) + 4;
    drawTitle(regpage_title, small_font, 0, title_color, indent, 2, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.setColor(line_color);
    buffer_graphics.drawLine(0, 20, screen_width, 20);
    drawTitle(login_label_string, small_font, 0, text_color, indent, 30, Graphics.TOP | Graphics.LEFT);
    int y = 30 + row;
    if (registered == 0) {
      drawTitle(logged_out_string, small_font, 0, warning_color, indent, y, Graphics.TOP | Graphics.LEFT);
      drawTitle(logged_out_string_line2, small_font, 0, warning_color, indent, y + row, Graphics.TOP | Graphics.LEFT);
    } else {
      drawTitle(logged_in_string, small_font, 0, select_color, indent, y, Graphics.TOP | Graphics.LEFT);
    }
    drawTitle(go_back_string, small_font, 0, select_color, indent, y + row * 2, Graphics.TOP | Graphics.LEFT);
    if (key_down && key_action == FIRE) {
      SkyWarriors.codeDigit1 = 0;
      SkyWarriors.codeDigit2 = 0;
      SkyWarriors.codeDigit3 = 0;
      regenerateHiddenNumbers();
      key_action = 0;
      mystate = 0;
      SkyWarriors.regStep = 0;
      regpage_selection = 0;
      if (registered == 1) {
        SkyWarriors.regCount++;
      }
      midlet.saveRecords();
    }
  }

  final void drawDownload() {
    // Yes opens the download page through openUrl, which exits the application; No or Back return
    // to the menu and reset the selection.
    if (key_down) {
      if (key_action == UP) {
        key_action = 0;
        if (download_selection > 0) {
          download_selection--;
        }
      } else if (key_action == DOWN) {
        key_action = 0;
        if (download_selection < 1) {
          download_selection++;
        }
      }
    }
    buffer_graphics.setColor(0);
    buffer_graphics.fillRect(0, 0, screen_width, 1);
    // Same gradient as on the registration page.
    for (int y = 0; y < screen_height; y++) {
      int shade = y;
      if (y > 255) {
        shade = 255;
      }
      int blue = 200 + (y >> 2);
      if (blue > 255) {
        blue = 255;
      }
      buffer_graphics.setColor(shade, shade, blue);
      buffer_graphics.fillRect(0, y, screen_width, y);
    }
    int row = small_font.getHeight() + 2;
    int indent = small_font.stringWidth(pointer) + 4;
    drawTitle(download_string, small_font, 0, title_color, indent, 2, Graphics.TOP | Graphics.LEFT);
    buffer_graphics.setColor(line_color);
    buffer_graphics.drawLine(0, 20, screen_width, 20);
    drawTitle(info_line1, small_font, 0, text_color, indent, 30, Graphics.TOP | Graphics.LEFT);
    int y = 30 + row;
    drawTitle(info_line2, small_font, 0, text_color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    drawTitle(info_line3, small_font, 0, text_color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    drawTitle(info_line4, small_font, 0, text_color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    int color;
    if (download_selection == 0) {
      color = select_color;
      if (++pointer_blink % 2 == 0) {
        drawTitle(pointer, small_font, 0, color, 1, y, Graphics.TOP | Graphics.LEFT);
      }
      if (key_down && key_action == FIRE) {
        key_action = 0;
        openUrl("http://www.games.example/wap.php?id=APP_ID&ref=" + SkyWarriors.refCode + "&rc=" + SkyWarriors.regCount);
      }
    } else {
      color = item_color;
    }
    drawTitle(yes_string, small_font, 0, color, indent, y, Graphics.TOP | Graphics.LEFT);
    y += row;
    int color1;
    if (download_selection == 1) {
      color1 = select_color;
      if (++pointer_blink % 2 == 0) {
        drawTitle(pointer, small_font, 0, color1, 1, y, Graphics.TOP | Graphics.LEFT);
      }
      if (key_down && key_action == FIRE) {
        key_action = 0;
        mystate = 0;
        download_selection = 0;
      }
    } else {
      color1 = item_color;
    }
    drawTitle(no_string, small_font, 0, color1, indent, y, Graphics.TOP | Graphics.LEFT);
    drawBackButton();
    if (key_down && key_action == -7) {
      key_action = 0;
      mystate = 0;
      download_selection = 0;
    }
  }

  // the entered digits must match the hidden numbers shifted by the device code
  final void checkRegCode() {
    // Each expected digit adds a different device code digit to one hidden number: hidden number 4
    // with a '7' at index 11 expects (4 + 7) % 10 = 1 as the first digit.
    int expected1 = (SkyWarriors.hiddenNumber1 + SkyWarriors.deviceCode.charAt(11) - 48) % 10;
    int expected2 = (SkyWarriors.hiddenNumber2 + SkyWarriors.deviceCode.charAt(10) - 48) % 10;
    int expected3 = (SkyWarriors.hiddenNumber3 + SkyWarriors.deviceCode.charAt(9) - 48) % 10;
    if (SkyWarriors.codeDigit1 == expected1 && SkyWarriors.codeDigit2 == expected2 && SkyWarriors.codeDigit3 == expected3) {
      registered = 1;
      return;
    }
    registered = 0;
  }

  final void regenerateHiddenNumbers() {
    // Same formula as in the constructor, so the expected code changes and the previously entered
    // digits match only by chance.
    SkyWarriors.hiddenNumber1 = (getRandom(10) + (SkyWarriors.deviceCode.charAt(14) - 48)) % 10;
    SkyWarriors.hiddenNumber2 = (getRandom(10) + (SkyWarriors.deviceCode.charAt(12) - 48)) % 10;
    SkyWarriors.hiddenNumber3 = (getRandom(10) + (SkyWarriors.deviceCode.charAt(13) - 48)) % 10;
  }

  final void detectPhoneType() {
    // Only the first two characters of the platform name decide the first case.
    String platform = System.getProperty("microedition.platform");
    // Nokia and Sony Ericsson
    if (platform.charAt(0) == 'N' && platform.charAt(1) == 'o'
        || platform.charAt(0) == 'S' && platform.charAt(1) == 'o') {
      left_softK = -6;
      right_softK = -7;
      return;
    }
    // Otherwise the code probes for vendor classes, then for key names containing SOFT. A name
    // with 1 gives the left key and a name with 2 the right. A getKeyName failure during the scan
    // sets a key not found yet to -6 or -7, which a later find replaces; keys found stay, and codes
    // never found stay 0.
    left_softK = 0;
    right_softK = 0;
    try {
      // If this vendor class loads, the codes are fixed at -1 and -4 with no key name checks.
      Class.forName("com.siemens.mp.lcdui.Image");
      left_softK = -1;
      right_softK = -4;
      return;
    } catch (ClassNotFoundException e) {
      try {
        // For the second vendor class, the name of key -21 decides between the negative and the
        // positive codes 21 and 22.
        Class.forName("com.motorola.phonebook.PhoneBookRecord");
        if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
          left_softK = -21;
          right_softK = -22;
        } else {
          left_softK = 21;
          right_softK = 22;
        }
        return;
      } catch (ClassNotFoundException e1) {
        try {
          // Quick checks of keys 21 and -6 by name; the scan below still runs and can replace what
          // they set.
          if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
            left_softK = 21;
            right_softK = 22;
          }
          if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
            left_softK = -6;
            right_softK = -7;
          }
        } catch (Exception e2) { }
        // Every code from -127 to 126 is asked for its name.
        for (int i = -127; i < 127; i++) {
          try {
            if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
              if (getKeyName(i).indexOf("1") >= 0) {
                left_softK = i;
              }
              if (getKeyName(i).indexOf("2") >= 0) {
                right_softK = i;
              }
            }
          } catch (Exception e2) {
            if (left_softK == 0) {
              left_softK = -6;
            }
            if (right_softK == 0) {
              right_softK = -7;
            }
          }
        }
      }
    }
  }

  final int getRandom(int bound) {
    // The remainder from nextInt can be negative, and Math.abs maps it into 0 to bound - 1; -23 %
    // 10 = -3 gives 3.
    return Math.abs(rand_generator.nextInt() % bound);
  }

  // Nokia phones close the game before opening the browser
  final void openUrl(String url) {
    String platform = System.getProperty("microedition.platform");
    if (platform.charAt(0) == 'N' && platform.charAt(1) == 'o') {
      exit();
      try {
        midlet.platformRequest(url);
        return;
      } catch (ConnectionNotFoundException e) {
        e.printStackTrace();
        return;
      }
    }
    // On other platforms the request goes out first, and the application exits afterwards, also
    // when the request failed.
    try {
      midlet.platformRequest(url);
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
    exit();
  }

  /**
   * Clears the display, lets the MIDlet release its resources through destroyApp(false), then
   * tells the system that it has ended.
   */
  private final void exit() {
    display.setCurrent(null);
    midlet.destroyApp(false);
    midlet.notifyDestroyed();
  }
}
