import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps nearly all game state in static fields so that static helpers such as genrateBlood,
 * vibrate and updateKeys can reach it; gameCanvas points at the one live instance.
 */
class MainCanvas extends Canvas implements Runnable {

    /**
     * Set while the canvas is wider than tall (width minus 3 exceeds height) or has grown wider
     * than the stored width; painting then shows only the landscape warning, and entering this
     * state pauses play through hideNotify.
     */
    public static boolean wrongSize = false;

    /** global variabiles **/
    public static boolean firstPaint = true;

    /**
     * The single canvas instance, assigned in initCanvas.
     */
    static MainCanvas gameCanvas;

    /**
     * Shared generator behind getRandomInt and getRandomUInt; every spawn, particle and bubble
     * roll draws from it.
     */
    static final Random randGenerator = new Random();

    /**
     * Key codes treated as the left and right soft keys; iLeftKey and iRightKey start from these,
     * and keyPressed does not ask getGameAction about them.
     */
    static int KEY_FN1 = -6;
    static int KEY_FN2 = -7;

    /**
     * 1 when the day-result screen should offer the score key: set when a run beats the best depth
     * or after a saved-game reset, cleared when the best depth does not qualify for the score
     * table.
     */
    public static int valueForTable = 0;

    // 0 logo, 2 splash, 3 enable sounds, 4 main menu, 5 options, 6 instructions, 7 game,
    // 14 game menu, 15 shop, 16 score, 17 clock, 18 day result, 19 continue menu, 20 tutorial
    public static int mode = Defines.MODE_LOGO;

    /**
     * Set after the day-result right soft key hands over to the score screen.
     */
    public static boolean backToGame = false;
    public static boolean tilt = false;

    /** CHARACTER **/
    public static final int INT_NULL = -9999;
    /**
     * Direction flags copied from keyStates by updateKeysForRun once per tick; playerUp slows the
     * descent rather than moving the diver up.
     */
    boolean playerUp, playerDown, playerLeft, playerRight;
    /**
     * playerX and playerY are the screen position of the diver's centre; playerW and playerH
     * become half the diver frame in loadDiver and form the contact box used in updateGameObjects.
     */
    public static int playerX = 0, playerY = 0, playerW = 0, playerH = 0;
    /**
     * Horizontal camera offset: objects, bubbles and the shot keep world x values and are drawn at
     * x + moveX. Steering keeps it within plus or minus MAP_WIDTH/4.
     */
    public static int moveX = 0;
    /**
     * Day counter, increased when play starts from the clock screen, which is why the day-result
     * text shows day - 1: the first played day runs with day 2 and reports 1.
     */
    public static int day = 1;
    /**
     * Limits raised by shop upgrades in upgradeDiver and put back to these defaults by
     * resetSavedGame; setValuesForStart refills health, oxygen and ammo from them.
     */
    public static int MAX_HEALTH = 50, MAX_OXY = 50, START_AMMO = 0;
    /**
     * Lowers the bonus roll: a bonus spawns when getRandomUInt(40 - LUCK) is 0, so LUCK 8 gives a
     * chance of 1 in 32 per tick instead of 1 in 40.
     */
    public static int LUCK = 0;

    /**
     * Which corner paintFnButton and paintGameFnButton put a soft-key label in.
     */
    public final static int BTN_LEFT = 0;
    public final static int BTN_RIGHT = 1;
    /**
     * Values for objectType.
     */
    public final static int OBJ_BONUS = 0;
    public final static int OBJ_ENEMY = 1;
    /**
     * Values for objectSpec when the slot holds a bonus; addGameObjectBonus draws one of the four
     * at random.
     */
    public final static int BONUS_AID = 0;
    public final static int BONUS_OXY = 1;
    public final static int BONUS_AMMO = 2;
    public final static int BONUS_GOLD = 3;
    /**
     * Values for objectSpec when the slot holds an enemy, and indexes into enemyKilled; ENEMY_6 is
     * the bomb, the others are painted by paintMeduza, paintWhale, paintShark, paintRaja and
     * paintOctopus in that order.
     */
    public final static int ENEMY_1 = 0;
    public final static int ENEMY_2 = 1;
    public final static int ENEMY_3 = 2;
    public final static int ENEMY_4 = 3;
    public final static int ENEMY_5 = 4;
    public final static int ENEMY_6 = 5;

    /**
     * Lowered by getDamage and raised by the aid bonus up to MAX_HEALTH; reaching 0 or below ends
     * the day.
     */
    public static int health = MAX_HEALTH;
    /**
     * Lowered by 2 whenever oxygenDelay reaches oxygenLevel and raised by the oxygen bonus;
     * reaching 0 ends the day.
     */
    public static int oxygen = MAX_OXY;
    public static int oxygenLevel = 15; // frames between oxygen drops
    /**
     * Tick counter for the oxygen drain: it counts from 0 up to oxygenLevel and the drop happens
     * on the following tick, so with oxygenLevel 15 oxygen falls every 16 ticks and 50 units last
     * 25 drops, 400 ticks.
     */
    public static int oxygenDelay = 0;


    /**
     * Earned from coins (50, 100 or 250 each) and spent in the shop.
     */
    public static int gold = 0;

    /**
     * Four levels per upgrade row and five rows; the shop cursor covers MAX_UPGRADE_LVL upgrade
     * columns plus two achievement columns (x 0..5) and UPGRADE_COUNT rows (y 0..4).
     */
    public static int MAX_UPGRADE_LVL = 4, UPGRADE_COUNT = 5;

    /**
     * Harpoon shots left; a shot needs the first ammo upgrade, no shot already in flight and ammo
     * above 0.
     */
    public static int ammo = 0;
    /**
     * Position of the single harpoon shot, world x and screen y, INT_NULL while no shot is in
     * flight.
     */
    public static int fireX = 0, fireY = 0;
    /**
     * Tick timing for runLoop: a new tick starts only once 25 ms have passed since runEnd.
     */
    public static long runStart, runEnd, runLen;
    public static long lastRun;
    static long startTimer, endTimer;

    /**
     * Pixel widths of the health and oxygen bars; the health width is recomputed on every
     * paintTopBar, the oxygen width in updateOxygenBar.
     */
    public static int healthBarW = 0;
    public static int oxygenBarW = 0;
    public static int MAX_DEEP = 15000; // depth at the bottom of the depth meter
    /**
     * Width of the playable area: twice the screen width, except 480 on 320-wide screens no taller
     * than 240. Background, bubbles and bonus spawns span it, centred on the screen.
     */
    public static int MAP_WIDTH = 0;
    /**
     * Depth in tenths of a metre as displayed: it grows 2 per tick at full speed and 1 while
     * slowed, so 5000 shows as 500M.
     */
    public static int playerDeep = 0;
    /**
     * Best depth reached so far; it follows playerDeep whenever the current run goes deeper.
     */
    public static int playerBest = 0;
    /**
     * Set once the new-record popup has shown in this run; setValuesForStart pre-sets it when
     * there is no best depth yet, so the very first run shows no popup.
     */
    public static boolean showRecord = false;
    /**
     * Alternates every 15 tutorial ticks between the touch hint with the hand image and the keypad
     * hint.
     */
    public static boolean paintTouch = false;
    public static int tutorialCounter = 0;

    /**
     * Parallel arrays of MAX_BUBBLES background bubbles filled by generateBubbles; bubleSize also
     * sets how far a bubble rises per tick and which sprite frame it shows.
     */
    public static int[] bubleX, bubleY, bubleSize, bubleSpeed;
    public static int MAX_BUBBLES = 20;
    /**
     * Shop cursor: columns 0..3 are upgrade levels, 4..5 achievements, and the row is the upgrade
     * type.
     */
    public static int shop_select_x = 0, shop_select_y = 0;
    public static int bbCounter = 0;
    /**
     * Steering velocity: positive moves the view left (moveX grows or playerX falls), negative
     * right. It ramps by vel_inc up to max_vel and decays by 1 per tick while no direction is
     * held.
     */
    public static int x_vel = 0;
    /**
     * Vertical scroll in pixels per tick and the steering ramp; doubled on 480-wide screens other
     * than 480x360 and 480x320, and raised by the first upgrade row.
     */
    public static int PLAYER_SPEED = 4, max_vel = 5, vel_inc = 1;

    public static int MAX_OBJECTS = 15; // maximum number of objects

    /**
     * Slot i is free when objectX[i] is INT_NULL; the add methods fill the first free slot and
     * removeObject writes INT_NULL to every array. objectOrientation picks the large sprite for
     * whales and sharks and the coin value for gold.
     */
    public static int[] objectType, objectSpec, objectX, objectY, objectW, objectH, objectSpeed, objectOrientation; // object parameter arrays
    /**
     * objects_frame is the shared animation counter, advanced every fourth tick through
     * frame_update and wrapped to 0 after it reaches frame_reset.
     */
    public static int objects_frame = 0, frame_reset = 0, frame_update = 0;

    /**
     * Kill counts per objectSpec in the current run, compared with 10 for the kill achievements.
     */
    public static int enemyKilled[];

    /**
     * Entry counts for the carousel menus; the left and right keys wrap the selected index between
     * 0 and count - 1.
     */
    public static int menuCount = 5;
    public static int menuSelected = 0;

    public static int continueMenuCount = 3;
    public static int continueMenuSelected = 0;

    public static int gameMenuCount = 4;
    public static int gameMenuSelected = 0;

    public static int optionCount = 3;
    public static int optionSelected = 0;

    /**
     * Ticks left for the achievement popup; set to ACHIEV_DELAY on each unlock and counted down by
     * updateAchiev.
     */
    public static int showAchiev = 0;
    public static int ACHIEV_DELAY = 50;



    /** Tutorial **/
    public static int[] tutorialStep;
    /**
     * Tutorial prompt per step: tutorialStr holds the action text and tutorialStr2 the keypad
     * digits shown while the key hint, not the touch hint, is active.
     */
    public static String[] tutorialStr;
    public static String[] tutorialStr2;

    /** upgrade **/
    // idx1 = upgrade type, idx2 = upgrade level
    public static int[][] upgrade;
    /**
     * Gold price per upgrade type and level, laid out like upgrade: row = type, column = level.
     */
    public static int[][] upgrade_cost;

    public static Texts texts = new Texts();
    public static Font fontSN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Margin around tables, buttons and text; 2 on 176-wide and 0 on 128-wide screens.
     */
    public static int ITEM_OFFSET = 5;
    public static long valueGUID = -1L;

    public static boolean LANDSCAPE = false;

    /**
     * Milliseconds slept after each tick in runLoop.
     */
    int iSleep = 10;

    /**
     * Music on or off; showNotify resumes a track for the current screen only while it is set.
     */
    public static boolean music = false;
    /**
     * When cleared, vibrate does nothing.
     */
    public static boolean vibrations = true;

    /** fonts **/
    public static short[] KFontChar, KFontChar2;
    /**
     * Derived font tables: XPos holds each glyph's x offset in the font strip as a running sum of
     * widths, and the Outlined tables add 2 to every width except the last glyph's.
     */
    public static byte[] KFontCharWidth, KFontCharWidth2, KFontCharWidthOutlined, KFontCharWidthOutlined2;
    public static short[] KFontCharXPos, KFontCharXPos2, KFontCharXPosOutlined, KFontCharXPosOutlined2;
    /**
     * Running totals while the XPos tables are built; afterwards they hold the full strip widths.
     */
    public static int controlLength, controlLength2, controlLengthOutlined, controlLengthOutlined2;
    public static Image font;
    /**
     * Line heights of the large and small bitmap fonts; fontH is also the soft-key button height.
     */
    public static int fontH, smallFontH;
    public BmpFont bmpFont, bmpFont_s;

    /** menus and texts **/
    public static String[] menuItems, continueMenuItems, gameMenuItems, optionItems, optionValues;
    /**
     * Texts for the score screen, filled in the constructor in a fixed index order.
     */
    public String[] scoreStr = new String[13];
    public static String strInstructions;
    public static Vector vecInstructions;
    /**
     * Vertical scroll of the instructions text: 0 shows the top, and the lowest allowed value is
     * -(cFontH - instructionH).
     */
    public static int tableMove;
    /**
     * Height and top of the day-result table, computed in modeDayresult so the text sits centred
     * above the buttons.
     */
    public static int resultTableH, resultTableY;
    /**
     * Last pointer y while dragging the instructions, used to turn each drag event into a delta.
     */
    public static int moveTableY = 0;
    /**
     * Instructions scroll speed in pixels per tick: set by drags and the up/down keys, then
     * reduced by tableAccDec each tick after release.
     */
    public static int moveTableAcc = 0;
    public static int tableAccDec = 2;
    /**
     * False while the pointer is down on the instructions; runInstruction applies the fling only
     * while it is true.
     */
    public static boolean instructionReleased = true;

    /** particle colors **/
    public static int[] bloodColor, bonusColor, explosionColor;

    /** images **/
    public static Image img_arrow, img_bomb, img_bubble, img_cart, img_clock, img_coin, img_diver, img_font, img_font2,
            img_glasses, img_health, img_legs, img_meduza_1, img_meduza_2, img_menu_arrow, img_octopus_1, img_octopus_2,
            img_oxygen, img_oxygen_bonus, img_plutvy, img_raja_1, img_raja_2, img_shark_1, img_shark_2, img_shark_3,
            img_shark_4, img_shoot, img_skaly, img_splash, img_status_icon, img_top, img_whale_1, img_whale_2,
            img_whale_3, img_whale_4;
    /**
     * deep_face and deep_meter draw the depth gauge; landscape is the warning image, loaded on
     * first use.
     */
    public static Image deep_face, deep_meter, landscape;

    /** sprites **/
    public static Sprite spr_bomb, spr_bubble, spr_coin, spr_diver, spr_health, spr_legs, spr_meduza_1, spr_meduza_2,
            spr_menu_arrow, spr_octopus_1, spr_octopus_2, spr_plutvy, spr_raja_1, spr_raja_2, spr_shark_1, spr_shark_2,
            spr_shark_3, spr_shark_4, spr_skaly, spr_status_icon, spr_top, spr_whale_1, spr_whale_2, spr_whale_3,
            spr_whale_4;

    /** sprite sizes and frames **/
    public static int bomb_frame, bomb_h, bomb_w;
    /**
     * Frame sizes measured from the strips at load time: each strip holds equal frames side by
     * side, so a frame is the strip width divided by the frame count.
     */
    public static int bubble_h, bubble_w;
    public static int coin_frame, coin_h, coin_w;
    public static int diver_frame, diver_h, diver_w, diver_move;
    /**
     * diver_frames is the frame order and diver_pos a vertical bob in pixels per frame, both
     * indexed by objects_frame % diver_frame.
     */
    public static int[] diver_frames, diver_pos;
    public static int health_frame, health_h, health_w;
    public static int meduza_1h, meduza_1w, meduza_frame;
    public static int[] meduza_frames;
    public static int octopus_1h, octopus_1w, octopus_frame;
    public static int raja_1h, raja_1w, raja_frame;
    public static int[] raja_frames;
    /**
     * shark_frames plays frames 0..6 and back again in 12 steps, which is why shark_frame is 12
     * while the strip is cut into 7 frames.
     */
    public static int shark_1h, shark_1w, shark_3h, shark_3w, shark_frame;
    public static int[] shark_frames;
    /**
     * skaly_y1 and skaly_y2 are the tops of two stacked rock tiles that scroll up and wrap, giving
     * an endless wall.
     */
    public static int skaly_h, skaly_w, skaly_y1, skaly_y2;
    public static int status_icon_h, status_icon_w;
    public static int whale_1h, whale_1w, whale_3h, whale_3w, whale_frame;

    /** keys **/
    static boolean key_down, key_fire, key_fn1, key_fn2, key_left, key_right, key_up;
    /**
     * Per-key flags recomputed by updateKeys from keyDown, the key code and gameKey.
     */
    static boolean key_num0, key_num1, key_num2, key_num3, key_num4, key_num5, key_num6, key_num7, key_num8, key_num9;
    /**
     * Game action of the current key from getGameAction, or 9999 when none applies; soft keys
     * never get one.
     */
    static int gameKey = 9999;
    /**
     * Bit set of held directions and buttons, changed by keyPressed_Game and keyReleased and read
     * by updateKeysForRun.
     */
    static int keyStates = 0;
    static int lastKeyStates = 0;
    /**
     * True from keyPressed until a mapped key is released or the pointer lifts.
     */
    static boolean keyDown = false;
    static int actualKeyCode = 0;
    static int iLeftKey = KEY_FN1;
    static int iRightKey = KEY_FN2;

    /**
     * Text box width and total text height of the instructions or day-result text, set by
     * modeInstructions and modeDayresult.
     */
    public int cFontH, cFontW;
    /**
     * instructionH is the visible height of the instructions box; together with cFontH it bounds
     * tableMove.
     */
    public int instrY, instructionH;
    public String keyText;
    int mainCounter;
    public boolean POW = true;
    public boolean effect = true;
    /**
     * Marquee state for over-wide tutorial prompts: the text holds still for scrollTextDelay
     * ticks, then moves one pixel left per tick.
     */
    public int scrollTextX = 0;
    public int scrollTextDelay = 20;
    public boolean scroll = false;
    /**
     * Folder prefix for every size-dependent image, chosen from the screen size in the
     * constructor; left empty for other sizes, so those images load from the root.
     */
    public String resource = "";
    public CFont cFont = new CFont();
    public State state = new State();
    public String excep = "";
    public int excepTag = 0;
    /**
     * Ticks spent on the logo or splash screen; each moves on after splashDelay ticks.
     */
    public int splashCounter = 0;
    public int splashDelay = 50;
    /**
     * A quarter of the status bar width, (WIDTH - 4) / 4; the bar is laid out in four columns of
     * this size.
     */
    public int barW4;

  public MainCanvas()
  {
    // Starts the game thread before the rest of this setup, so the loop is already ticking in the
    // logo mode while the resources below load.
    initCanvas();

    // INT_NULL acts as "not yet measured", so the checks below fill the size from getWidth/getHeight.
    Defines.WIDTH=INT_NULL;
    Defines.HEIGHT=INT_NULL;

    // One flag per achievement, indexed row * 2 + column to match the shop's two achievement
    // columns: even indexes are the kill achievements, odd ones the first-damage, coin and three
    // depth achievements.
    shopAchiev = new boolean [] {false, false, false, false, false, false, false, false, false, false};
    // Twenty upgrade icons, indexed type * 4 + level, filled by loadShop.
    shop_img = new Image[] { null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null ,null, null, null};

    // Shop captions in rows of six per upgrade type: four level captions, then that row's two
    // achievement captions, so paintShop reads row * 6 + column; row 1, column 5 gives index 11,
    // the caption of the coin achievement set in applyBonus.
    shop_string = new String[]
    { (( "+25% ") + (texts.getHashedString("RYCHLOST")) ), (( "+50% ") + (texts.getHashedString("RYCHLOST")) ), (( "+75% ") + (texts.getHashedString("RYCHLOST")) ), (( "+100% ") + (texts.getHashedString("RYCHLOST")) ),
      ((texts.getHashedString("ZABI")) + " " + (texts.getHashedString("10XMEDUZA")) ), ((texts.getHashedString("PRVA_KRV")) + " " + (texts.getHashedString("PRVA_KRV2"))),
      (( "+25% ") + (texts.getHashedString("ZIVOT")) ), (( "+50% ") + (texts.getHashedString("ZIVOT")) ), (( "+75% ") + (texts.getHashedString("ZIVOT")) ), (( "+100% ") + (texts.getHashedString("ZIVOT")) ),
      ((texts.getHashedString("ZABI")) + " " + (texts.getHashedString("10XKOSATKA")) ), ((texts.getHashedString("POZBIERAJ")) + " " + (texts.getHashedString("20MINCI"))),
      (( "+25% ") + (texts.getHashedString("KYSLIK")) ), (( "+50% ") + (texts.getHashedString("KYSLIK")) ), (( "+75% ") + (texts.getHashedString("KYSLIK")) ), (( "+100% ") + (texts.getHashedString("KYSLIK")) ),
      ((texts.getHashedString("ZABI")) + " " + (texts.getHashedString("10XZRALOK")) ), ((texts.getHashedString("DOSIAHNI")) + " 500M"),
      (texts.getHashedString("HARPUNA")), ((texts.getHashedString("SIPY")) + " +5"), ((texts.getHashedString("SIPY")) + " +10"), ((texts.getHashedString("SIPY")) + " +20"),
      ((texts.getHashedString("ZABI")) + " " + (texts.getHashedString("10XRAJA"))), ((texts.getHashedString("DOSIAHNI")) + " 1000M"),
      (( "+25% ") + (texts.getHashedString("STASTIE")) ), (( "+50% ") + (texts.getHashedString("STASTIE")) ), (( "+75% ") + (texts.getHashedString("STASTIE")) ), (( "+100% ") + (texts.getHashedString("STASTIE")) ),
      ((texts.getHashedString("ZABI")) + " " + (texts.getHashedString("10XCHOBOTNICA"))), ((texts.getHashedString("DOSIAHNI")) + " 1500M"),
    };

    achiev_img = new Image[] {null, null, null, null, null, null, null, null, null, null};
    // Particle colour palettes; each particle picks one of the four entries at random.
    bloodColor = new int[] {0xFF0000, 0xB20000, 0xE60066, 0xA10048};
    bonusColor = new int[] {0x66B3, 0xBFCFFE, 0xBFE3FE, 0x80C8FE};
    explosionColor = new int[] {0xFF8000, 0xFFFF00, 0x222222, 0x000};

    // Menu texts resolved once through Texts; the entry order is what the enter*Item switches rely
    // on.
    menuItems = new String[] {(texts.getHashedString("NEW_GAME")), (texts.getHashedString("OPTIONS")), (texts.getHashedString("INST")), (texts.getHashedString("TOP_SCORE")), (texts.getHashedString("QUIT"))};
    continueMenuItems = new String[] {(texts.getHashedString("CONTINUE")), (texts.getHashedString("RESET")), (texts.getHashedString("BACK"))};
    optionItems = new String[] {(texts.getHashedString("MUSIC")), (texts.getHashedString("VIBRATION")), (texts.getHashedString("BACK"))};
    optionValues = new String[] {(" "+texts.getHashedString("OFF")), (" "+texts.getHashedString("ON")), ""};
    // The music and vibration entries carry their current value text; enterOptionItem rewrites
    // them when a setting changes.
    gameMenuItems = new String[] {(texts.getHashedString("CONTINUE")), (texts.getHashedString("MUSIC")+optionValues[0]), (texts.getHashedString("VIBRATION")+optionValues[1]), (texts.getHashedString("MAIN_MENU"))};

    scoreStr[0] = texts.getHashedString("ENTER_NAME");
    scoreStr[1] = texts.getHashedString("ENTER_PASS");
    scoreStr[2] = texts.getHashedString("OK");
    scoreStr[3] = texts.getHashedString("CLEAR");
    scoreStr[4] = texts.getHashedString("SEND");
    scoreStr[5] = texts.getHashedString("PASS_FOR_USER");
    scoreStr[6] = texts.getHashedString("VERIFYING");
    scoreStr[7] = texts.getHashedString("CONNECT_ERR");
    scoreStr[8] = texts.getHashedString("WRONG_PASS");
    scoreStr[9] = texts.getHashedString("SENDING");
    scoreStr[10] = texts.getHashedString("BACK");
    scoreStr[11] = texts.getHashedString("SYNCH");
    scoreStr[12] = texts.getHashedString("SYNCHRO");


    // Fills the size from the canvas only while it still holds INT_NULL.
    if(Defines.WIDTH == INT_NULL || Defines.HEIGHT == INT_NULL)
    {
	    Defines.WIDTH   = getWidth();
	    Defines.HEIGHT  = getHeight();
    }


    trace("SET RESOLUTION OK");


    // Smaller screens get tighter margins.
    if (Defines.WIDTH == 176) { ITEM_OFFSET = 2; }
    else if (Defines.WIDTH == 128) { ITEM_OFFSET = 0;}


    // Picks the image folder; the 240x400 test must come before the plain 240 test, which would
    // otherwise match first.
    if (Defines.WIDTH == 240 && Defines.HEIGHT == 400) resource = ("/big240x400");
    else if (Defines.WIDTH == 240) resource = (("/big"));
    else if (Defines.WIDTH == 360) resource = (("/360x640"));
    else if (Defines.WIDTH == 320) resource = (("/big320x480"));
    else if (Defines.WIDTH == 480) resource = (("/big480x800"));

    // 480-wide screens other than 480x320 and 480x360 use doubled speeds; the same size test
    // recurs in resetSavedGame, upgradeDiver, addGameObjectEnemy and updateGameObjects.
    if (Defines.WIDTH == 480 && ( (Defines.HEIGHT != 320 && Defines.HEIGHT != 360))) {PLAYER_SPEED = 8; max_vel = 10; vel_inc = 2;}


    // The diver starts horizontally centred, a fifth of the way down plus 10 pixels; the 10x20 box
    // is replaced by half the diver frame in loadDiver.
    playerX = Defines.WIDTH >> 1;
    playerY = (Defines.HEIGHT / 5) + 10;
    playerW = 10;
    playerH = 20;

    try
    {
    // Seven step flags, each set to 1 once the player performs the prompted action, in order.
    tutorialStep = new int[] {0, 0, 0, 0, 0, 0, 0};
    tutorialStr = new String[] {texts.getHashedString("DOLAVA")+("-"), texts.getHashedString("DOPRAVA")+("-"), texts.getHashedString("SPOMALIT")+("-"), texts.getHashedString("VYSTRELIT")+("-"), texts.getHashedString("SPOMALIT")+(" ")+texts.getHashedString("DOLAVA")+("-"), texts.getHashedString("SPOMALIT")+(" ")+texts.getHashedString("DOPRAVA")+("-"), ""};
    // Key hints per step: 4 left, 6 right, 2 slow, 5 fire, then the two combinations, matching the
    // keys keyPressed_Game handles.
    tutorialStr2 = new String[] {("4"), ("6"), ("2"),("5"),("4,2"),("6,2"), ""};


    // Bought flags per upgrade type and level; all start at 0 and a saved game may fill them.
    upgrade = new int[][] { {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    // Every type costs 500, 850, 1500 and 2500 gold for levels 0 to 3.
    upgrade_cost = new int[][] { {500, 850, 1500, 2500}, {500, 850, 1500, 2500}, {500, 850, 1500, 2500}, {500, 850, 1500, 2500}, {500, 850, 1500, 2500}};

    // Each strip below is loaded, cut into a Sprite of equal frames, and then the Image field is
    // cleared; the Sprite keeps working with the image it was built from.
    logo= Image.createImage("/l.png");
    hand= Image.createImage(resource+"/ruka.png");
    trace("1");
    img_clock= Image.createImage(resource+"/clock.png");
    trace("2");

    img_font = Image.createImage(resource+"/font.png");
    trace("7");
    img_font2 = Image.createImage(resource+"/font_s.png");
    trace("8");

    sipky= Image.createImage(resource+"/sipky.png");
    // Two frames side by side; paintInstructions shows frame 0 while the text can scroll up and
    // frame 1 while it can scroll down.
    sprSipky = new Sprite(sipky, sipky.getWidth()>>1, sipky.getHeight());
    sipkaH = sipky.getHeight();
    sipkaW = sipky.getWidth()>>1;
    sipky = null; System.gc();

    trace("14");


    img_bubble = Image.createImage(resource+"/part_bubl.png");
    // Six bubble sizes in one strip; paintBubblesLayer1 maps bubble size 3..8 to frames 5..0.
    spr_bubble = new Sprite(img_bubble, img_bubble.getWidth()/6, img_bubble.getHeight());
    bubble_h = img_bubble.getHeight();
    bubble_w = img_bubble.getWidth()/6;
    img_bubble = null; System.gc();
    trace("15");

    img_skaly = Image.createImage(resource+"/skaly.png");
    // Six rock frames; paintGameBackground uses frames 0 and 1 for the left wall and 3 and 4 for
    // the right.
    skaly_w = img_skaly.getWidth()/6;
    skaly_h = img_skaly.getHeight();
    skaly_y1 = 0; skaly_y2 = skaly_h;
    spr_skaly = new Sprite(img_skaly, skaly_w, skaly_h);
    img_skaly = null; System.gc();
    trace("16");

    img_status_icon = Image.createImage(resource+"/status_icons.png");
    // Five icons; paintTopBar draws frame 1 by the gold count, 0 by the ammo count, 2 and 3 before
    // the health and oxygen bars and 4 by the best depth.
    status_icon_w = img_status_icon.getWidth()/5;
    status_icon_h = img_status_icon.getHeight();
    spr_status_icon = new Sprite(img_status_icon, status_icon_w, status_icon_h);
    img_status_icon = null; System.gc();
    trace("16");

    health_frame = 7;
    img_health = Image.createImage(resource+"/b_live.png");
    // Seven frames animate the health bonus.
    health_w = img_health.getWidth()/health_frame;
    health_h = img_health.getHeight();
    spr_health = new Sprite(img_health, health_w, health_h);
    img_health = null; System.gc();
    trace("20");

    coin_frame = 3;
    img_coin = Image.createImage(resource+"/mince.png");
    // Three coin frames, one per coin value.
    coin_w = img_coin.getWidth()/coin_frame;
    coin_h = img_coin.getHeight();
    spr_coin = new Sprite(img_coin, coin_w, coin_h);
    img_coin = null; System.gc();
    trace("21");

    img_menu_arrow = Image.createImage(resource+"/menu_sipky.png");
    // Two frames for the arrows at the left and right ends of the menu bar.
    menu_arrow_w = img_menu_arrow.getWidth()>>1;
    menu_arrow_h = img_menu_arrow.getHeight();
    spr_menu_arrow = new Sprite(img_menu_arrow, menu_arrow_w, menu_arrow_h);
    img_menu_arrow = null; System.gc();
    trace("22");

    // Frame counts per enemy strip; the painters index them with objects_frame modulo the count.
    shark_frames = new int[] {0,1,2,3,4,5,6, 5,4,3,2,1};
    shark_frame = 12;
    diver_frames = new int[] {0,1,2,3,4,5,6};
    diver_pos = new int[] {0,0,3,5,8,5,3};
    diver_frame = 7;
    diver_move = 2;
    octopus_frame = 5;
    meduza_frame = 9;
    raja_frame = 9;
    whale_frame = 4;
    bomb_frame = 4;

    // 12 * 5 * 4 * 7 = 1680, the value at which objects_frame wraps back to 0.
    frame_reset = shark_frame*octopus_frame*whale_frame*diver_frame;

        excepTag = 10;

    }catch(Exception ex){ trace("Exception :" + ex); }


    // Same size fallback as above, repeated before the font tables are sized.
    if(Defines.WIDTH == INT_NULL || Defines.HEIGHT == INT_NULL)
    {
        Defines.WIDTH   = getWidth();
        Defines.HEIGHT  = getHeight();
    }


    // Picks per-resolution glyph width tables, except on 480x360 and 480x320, which keep the
    // default tables.
    if (Defines.WIDTH != 480 || (Defines.HEIGHT != 360 && Defines.HEIGHT != 320))
    {
        if (Defines.WIDTH == 480) {Fnt.KFontCharWidth = Fnt.KFontCharWidth480;  Fnt.KFontCharWidth2 = Fnt.KFontCharWidth2480;}
        else if (Defines.WIDTH == 360) {Fnt.KFontCharWidth = Fnt.KFontCharWidth360; Fnt.KFontCharWidth2 = Fnt.KFontCharWidth2360;}
        else if (Defines.WIDTH == 176) {Fnt.KFontCharWidth = Fnt.KFontCharWidth176; Fnt.KFontCharWidth2 = Fnt.KFontCharWidth2176;}
        else if (Defines.WIDTH == 128) { Fnt.KFontCharWidth = Fnt.KFontCharWidth128; Fnt.KFontCharWidth2 = Fnt.KFontCharWidth2128;}
    }

	// Builds x offsets as running sums of widths: widths 5, 6, 7 give offsets 0, 5, 11, and
	// outlined widths 7, 8, 7 give offsets 0, 7, 15, the last glyph keeping its plain width.
	KFontCharXPos = new short[Fnt.KFontCharWidth.length];
	KFontCharWidthOutlined = new byte[Fnt.KFontCharWidth.length];
	KFontCharXPosOutlined = new short[Fnt.KFontCharWidth.length];
	for(int i=0;i<Fnt.KFontCharWidth.length;i++)
    {
		if(i!=Fnt.KFontCharWidth.length-1)
            KFontCharWidthOutlined[i] = (byte)(Fnt.KFontCharWidth[i]+2);
		else
            KFontCharWidthOutlined[i] = Fnt.KFontCharWidth[i];

		KFontCharXPos[i] = (short)controlLength;
		KFontCharXPosOutlined[i] = (short)controlLengthOutlined;
        controlLength += Fnt.KFontCharWidth[i];
        controlLengthOutlined += KFontCharWidthOutlined[i];
	}


     // The fifth BmpFont argument is -1 on 128-wide screens and 1 elsewhere.
     if (Defines.WIDTH == 128)
            bmpFont = new BmpFont(img_font, Fnt.KFontChar, KFontCharXPos, Fnt.KFontCharWidth, -1, false);
     else
            bmpFont = new BmpFont(img_font, Fnt.KFontChar, KFontCharXPos, Fnt.KFontCharWidth, 1, false);

    // Same table building for the small font.
    KFontCharXPos2 = new short[Fnt.KFontCharWidth2.length];
	KFontCharWidthOutlined2 = new byte[Fnt.KFontCharWidth2.length];
	KFontCharXPosOutlined2 = new short[Fnt.KFontCharWidth2.length];
	for(int i=0;i<Fnt.KFontCharWidth2.length;i++)
    {
		if(i!=Fnt.KFontCharWidth2.length-1)
            KFontCharWidthOutlined2[i] = (byte)(Fnt.KFontCharWidth2[i]+2);
		else
            KFontCharWidthOutlined2[i] = Fnt.KFontCharWidth2[i];

		KFontCharXPos2[i] = (short)controlLength2;
		KFontCharXPosOutlined2[i] = (short)controlLengthOutlined2;
        controlLength2 += Fnt.KFontCharWidth2[i];
        controlLengthOutlined2 += KFontCharWidthOutlined2[i];
	}


    if (Defines.WIDTH == 128)
                bmpFont_s = new BmpFont(img_font2, Fnt.KFontChar2, KFontCharXPos2, Fnt.KFontCharWidth2, -1, false);
        else
                bmpFont_s = new BmpFont(img_font2, Fnt.KFontChar2, KFontCharXPos2, Fnt.KFontCharWidth2, 0, false);


    strInstructions = (texts.getHashedString("INSTRUKCIE"));
    // On a 320-wide screen no taller than 240 the map is fixed at 480; elsewhere it is twice the
    // width, so moveX may reach half a screen either way.
    if (Defines.WIDTH == 320 && Defines.HEIGHT <= 240) MAP_WIDTH = 480; else MAP_WIDTH = Defines.WIDTH<<1;
    fontH = bmpFont.getHeight();
    smallFontH = bmpFont_s.getHeight();

    // With a saved game, the tank image that matches the restored MAX_OXY level is reloaded; a
    // load failure leaves the previous image.
    if (State.canLoadGame(State.RS_LOADSAVE))
    {
        state.loadGame(State.RS_LOADSAVE);
        if (MAX_OXY == 115) try{ img_oxygen= Image.createImage(resource+"/oxy2.png"); }catch(Exception ex){}
        else if (MAX_OXY == 145) try{ img_oxygen= Image.createImage(resource+"/oxy3.png"); }catch(Exception ex){}
        else if (MAX_OXY == 160) try{  img_oxygen= Image.createImage(resource+"/oxy4.png"); }catch(Exception ex){}
        else if (MAX_OXY == 180) try{  img_oxygen= Image.createImage(resource+"/oxy1.png"); }catch(Exception ex){}
    }

      // For WIDTH 240, barW4 = (240 - 4) >> 2 = 59.
      barW4 = ((Defines.WIDTH-4)>>2);

      // The bubble and object arrays must exist before any paint or update reaches them, so they
      // are built here rather than on the first game.
      generateBubbles();
      initGameObjects();
      updateHealthBar();
      updateOxygenBar();
  }

    /**
     * Loads the bomb, meduza and whale sprites up front; shark, raja and octopus sprites are
     * loaded on demand in addGameObjectEnemy.
     */
    public void loadEnemies()
    {
        loadBomb();
        loadMeduza();
        loadWhale();
    }

    /**
     * Discards its message; the string building at each call site still runs.
     */
    public void trace(String str)
    {
    }

    /**
     * Called when the canvas is hidden and by the landscape checks: calls soundManager.Stop and,
     * during play, feeds the left soft key so the game switches to its menu and stays paused on
     * return.
     */
    protected void hideNotify()
    {
         X.soundManager.Stop();
         if (mode == Defines.MODE_GAME) keyPressed_Game(iLeftKey);
    }

    /**
     * Loads the small shark in both directions from 7-frame strips, and on screens wider than 176
     * the large variant too; addGameObjectEnemy and paintShark use the large one only under the
     * same width test.
     */
    public void loadShark()
    {

        try
        {
            img_shark_1 = Image.createImage(resource+"/zralok1.png");
            shark_1w=img_shark_1.getWidth()/7;
            shark_1h=img_shark_1.getHeight();
            spr_shark_1 = new Sprite(img_shark_1, shark_1w, shark_1h);
            img_shark_1=null; System.gc();
            trace("17");

            img_shark_2= Image.createImage(resource+"/zralok1_x.png");
            // The second strip reuses the frame size measured from the first.
            spr_shark_2 = new Sprite(img_shark_2, shark_1w, shark_1h);
            img_shark_2=null; System.gc();
            trace("27");

            if(Defines.WIDTH > 176)
            {
                img_shark_3= Image.createImage(resource+"/zralok2.png");
                shark_3w=img_shark_3.getWidth()/7;
                shark_3h=img_shark_3.getHeight();
                spr_shark_3 = new Sprite(img_shark_3, shark_3w, shark_3h);
                img_shark_3=null;System.gc();
                trace("18");

                img_shark_4= Image.createImage(resource+"/zralok2_x.png");
                spr_shark_4 = new Sprite(img_shark_4, shark_3w, shark_3h);
                img_shark_4=null;System.gc();
                trace("19");
            }
        }
        catch(Exception ioe)
        {
            trace("LOAD SHARK : "+ioe);
        }
    }

    /**
     * Loads both raja strips; paintRaja uses raja1x for positive speeds and raja1 for negative
     * ones.
     */
    public void loadRaja()
    {
        try
        {
            img_raja_1 = Image.createImage(resource+"/raja1x.png");
            raja_1w=img_raja_1.getWidth()/raja_frame;
            raja_1h=img_raja_1.getHeight();
            spr_raja_1 = new Sprite(img_raja_1,raja_1w,raja_1h);
            img_raja_1=null;System.gc();
            trace("32");
            excepTag=7;

            img_raja_2= Image.createImage(resource+"/raja1.png");
            spr_raja_2 = new Sprite(img_raja_2,raja_1w,raja_1h);
            img_raja_2=null;System.gc();
            trace("33");
        }
        catch(Exception ioe)
        {
            trace("LOAD RAJA : "+ioe);
        }
    }

    /**
     * Loads both octopus strips; paintOctopus plays the second one in reverse frame order.
     */
    public void loadOctopus()
    {
        try
        {
            img_octopus_1 = Image.createImage(resource+"/chobotnica1_x.png");
            octopus_1w=img_octopus_1.getWidth()/octopus_frame;
            octopus_1h=img_octopus_1.getHeight();
            spr_octopus_1= new Sprite(img_octopus_1,octopus_1w,octopus_1h);
            img_octopus_1=null;System.gc();
            trace("28");
            excepTag=5;


            img_octopus_2= Image.createImage(resource+"/chobotnica1.png");
            spr_octopus_2 = new Sprite(img_octopus_2,octopus_1w,octopus_1h);
            img_octopus_2=null;System.gc();
            trace("29");
        }
        catch(Exception ioe)
        {
            trace("LOAD OCTOPUS : "+ioe);
        }
    }

    /**
     * Loads the diver and the equipment layers drawn over it, plus the shot, depth gauge, ammo
     * bonus, oxygen bonus and tank images needed in play, and sets the contact box to half the
     * diver frame.
     */
    public void loadDiver()
    {
        try
        {
        img_diver = Image.createImage(resource+"/diver.png");
            // diver_w must be known before the top, legs and fins sprites are built, because they
            // reuse it as their frame size.
            diver_w=img_diver.getWidth()/diver_frame;
            diver_h=img_diver.getHeight();
            // Half the frame size becomes the contact box that updateGameObjects tests against.
            playerW = diver_w >> 1;
            playerH = diver_h >> 1;
            spr_diver = new Sprite(img_diver,diver_w,diver_h);
            img_diver=null; System.gc();

            img_top = Image.createImage(resource+"/olek_top.png");
            excepTag=25;
            spr_top = new Sprite(img_top,diver_w,diver_h);
            excepTag=26;
            img_top=null;    excepTag=27;  System.gc();
        trace("24");
    excepTag=3;

        img_legs = Image.createImage(resource+"/olek_gete.png");
        spr_legs = new Sprite(img_legs,diver_w,diver_h);
        img_legs=null; System.gc();
        trace("25");

        img_plutvy = Image.createImage(resource+"/plutvy.png");
        spr_plutvy = new Sprite(img_plutvy,diver_w,diver_h);
        img_plutvy=null; System.gc();
        trace("26");
        excepTag=4;

        img_glasses = Image.createImage(resource+"/okuliare.png");

        img_shoot = Image.createImage(resource+"/sip_vystreleny.png");
        // Images used only in play are loaded here as well and dropped again by freeGameResources.
        deep_meter = Image.createImage(resource+"/meter.png");
        deep_face = Image.createImage(resource+"/meter_merac.png");
        img_arrow = Image.createImage(resource+"/sip.png");
        img_oxygen_bonus = Image.createImage(resource+"/bonus_bmb.png");
        img_oxygen= Image.createImage(resource+"/oxy2.png");
        }
        catch(Exception ioe)
        {
            trace("LOAD DIVER : "+ioe);
        }
    }

      /**
       * Loads both meduza strips; paintMeduza plays the second one in reverse frame order.
       */
      public void loadMeduza()
    {
        try
        {
            img_meduza_1 = Image.createImage(resource+"/meduza1x.png");
            meduza_1w=img_meduza_1.getWidth()/meduza_frame;
            meduza_1h=img_meduza_1.getHeight();
            spr_meduza_1 = new Sprite(img_meduza_1,meduza_1w,meduza_1h);
            img_meduza_1=null;System.gc();
            trace("30");
            excepTag=6;


            img_meduza_2= Image.createImage(resource+"/meduza1.png");
            spr_meduza_2 = new Sprite(img_meduza_2,meduza_1w,meduza_1h);
            img_meduza_2=null;System.gc();
            trace("31");
        }
        catch(Exception ioe)
        {
            trace("LOAD MEDUZA : "+ioe);
        }
    }

    /**
     * Loads the 4-frame bomb strip.
     */
    public void loadBomb()
    {
        try
        {
            img_bomb= Image.createImage(resource+"/bomb_anim.png");
            bomb_w=img_bomb.getWidth()/bomb_frame;
            bomb_h=img_bomb.getHeight();
            spr_bomb = new Sprite(img_bomb,bomb_w,bomb_h);
            img_bomb=null; System.gc();
            trace("37");
        }
        catch(Exception ioe)
        {
            trace("LOAD BOMB : "+ioe);
        }
    }

    /**
     * Like loadShark for whales, from 4-frame strips; the large pair is loaded only on screens
     * wider than 176.
     */
    public void loadWhale()
    {
        try
        {
            img_whale_1= Image.createImage(resource+"/kosatka1.png");
            whale_1w=img_whale_1.getWidth()/whale_frame;
            whale_1h=img_whale_1.getHeight();
            spr_whale_1 = new Sprite(img_whale_1,whale_1w,whale_1h);
            img_whale_1=null; System.gc();
            trace("36");
            excepTag=8;

            img_whale_2= Image.createImage(resource+"/kosatka1_x.png");
            spr_whale_2 = new Sprite(img_whale_2,whale_1w,whale_1h);
            img_whale_2=null; System.gc();
            trace("38");
            if(Defines.WIDTH > 176)
            {
                img_whale_3= Image.createImage(resource+"/kosatka2.png");
                whale_3w=img_whale_3.getWidth()/whale_frame;
                whale_3h=img_whale_3.getHeight();
                spr_whale_3 = new Sprite(img_whale_3,whale_3w,whale_3h);
                img_whale_3=null; System.gc();
                trace("39");
                excepTag=9;

                img_whale_4= Image.createImage(resource+"/kosatka2_x.png");
                trace("a");
                // This sprite takes its frame height from its own image, while its partner uses
                // whale_3h.
                spr_whale_4 = new Sprite(img_whale_4,whale_3w,img_whale_4.getHeight());
                trace("b");
                img_whale_4=null;
            trace("c");
            }
            System.gc();
            trace("40");
        }
        catch(Exception ioe)
        {
            trace("LOAD WHALE : "+ioe);
        }
    }

    /**
     * Drops the shop and achievement icon references so the memory can be reclaimed; loadShop must
     * run before the shop paints again.
     */
    public void freeShopResources()
    {
        shop_icon = null;
        shop_selector = null;
        shop_unactive = null;
        // 5 rows of 4 upgrade icons, the same type * 4 + level layout that loadShop fills.
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 4; j++)
            {
                shop_img[i*4 + j] = null;
            }
        }
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 2; j++)
            {
                achiev_img[i*2 + j] = null;
            }
        }
        System.gc();
    }

    /**
     * Drops every play sprite and image when play ends; loadDiver and loadEnemies must run again
     * before the next game or tutorial paints, which the clock-screen, continue and new-game paths
     * do.
     */
    public void freeGameResources()
    {
        img_shoot=null;
        deep_meter = null;
        deep_face = null;
        img_arrow = null;
        img_oxygen_bonus = null;
        img_oxygen = null;
        img_glasses = null;
        spr_shark_1 = null;
        img_shark_1 = null;
        spr_shark_2 = null;
        img_shark_2 = null;
        spr_shark_3 = null;
        img_shark_3 = null;
        spr_shark_4 = null;
        img_shark_4 = null;
        spr_raja_1 = null;
        img_raja_1 = null;
        spr_raja_2 = null;
        img_raja_2 = null;
        spr_octopus_1 = null;
        img_octopus_1 = null;
        spr_octopus_2 = null;
        img_octopus_2 = null;
        spr_diver = null;
        img_diver = null;
        spr_top = null;
        img_top = null;
        spr_legs = null;
        img_legs = null;
        spr_plutvy = null;
        img_plutvy = null;
        spr_meduza_1 = null;
        img_meduza_1 = null;
        spr_meduza_2 = null;
        img_meduza_2 = null;
        spr_bomb = null;
        img_bomb = null;
        spr_whale_1 = null;
        img_whale_1 = null;
        spr_whale_2 = null;
        img_whale_2 = null;
        spr_whale_3 = null;
        img_whale_3 = null;
        spr_whale_4 = null;
        img_whale_4 = null;
        System.gc();
    }

    /**
     * Drops the splash image; paintSplash loads it again the next time a menu paints.
     */
    public void freeSplash()
    {
        img_splash = null;
        System.gc();
    }

    /**
     * Restarts a looping track for the current screen when music is on: the game track in play and
     * in the game menu, the menu track in the menu screens; other screens stay silent.
     */
    protected void showNotify()
    {
        if (music == true)
        {
            if (mode == Defines.MODE_GAME || mode == Defines.MODE_GAME_MENU)
                X.soundManager.Play(X.SND_GAME, -1);
            else if (mode == Defines.MODE_MAIN_MENU || mode == Defines.MODE_OPTIONS || mode == Defines.MODE_INSTRUCTIONS || mode == Defines.MODE_CONTINUE)
                X.soundManager.Play(X.SND_MENU, -1);
        }
    }

    /**
     * Vibrates through the display of X.singleton when vibrations are on; any Throwable from the
     * device call is swallowed.
     */
    static void vibrate(int duration)
    {
        if(vibrations)
        {
            // the requested duration is ignored
            int duration2 = 300;
            try
            {
                Display.getDisplay(X.singleton).vibrate(duration2);
            }
            catch(Throwable e) {}
        }
    }

    /**
     * Switches to full-screen mode, publishes this instance in gameCanvas and starts the thread
     * that runs runLoop.
     */
    public void initCanvas()
    {
      super.setFullScreenMode(true);
      gameCanvas = this;

      mainThread = new Thread(this);
      mainThread.start();


      System.gc();
    }

    /**
     * Returns a value in (-maxRandom, maxRandom): the remainder keeps the sign of nextInt, so
     * callers use it for signed offsets and velocities; maxRandom must not be 0.
     */
    static final int getRandomInt(int maxRandom)
    {
        return randGenerator.nextInt() % maxRandom;
    }

    /**
     * Returns a value in [0, maxRandom), e.g. getRandomUInt(6) gives 0..5; maxRandom must not be
     * 0.
     */
    static final int getRandomUInt(int maxRandom)
    {
        return Math.abs(randGenerator.nextInt() % maxRandom);
    }



    /**
     * Loads the warning image on first use, then blacks out the canvas and centres the image; -
     * binds tighter than >>, so each coordinate is (size - image size) / 2.
     */
    public void paintWarningLAndscape(Graphics g)
    {
        if(landscape == null)
        {
            try
            {
                landscape = Image.createImage("/warning_landscape.png");
            }
            catch (IOException ex)
            {
                trace("Exception :" + ex);
            }

        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(landscape, getWidth()-landscape.getWidth()>>1, getHeight()-landscape.getHeight()>>1, 0);
    }

 /** Prepares the instructions text and switches to the instructions screen */
    public void modeInstructions()
    {
        // Left-aligned instructions text, split into lines that fit a box four margins narrower
        // than the screen.
        cFont.bCentering = false;
        cFont.reset();
        cFont.setFont(fontSN);

        cFontW = Defines.WIDTH - (ITEM_OFFSET<<2);

        vecInstructions = cFont.preprocessText(strInstructions, cFontW);
        instrY	    = ITEM_OFFSET;
        // Visible text height: the screen minus the button row and five margins.
        instructionH = Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<2) - ITEM_OFFSET;
        // Total text height from the line count minus two; compared with instructionH it bounds
        // the scrolling.
        cFontH = (vecInstructions.size()-2) * (smallFontH + cFont.iLineSpacing);

        mode = Defines.MODE_INSTRUCTIONS;
    }

    /**
     * Screen between days: black background, clock image, the current day value (which the play
     * key then increments), and soft keys for the shop on the left and play on the right.
     */
    public void paintClockScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);
        if(Defines.WIDTH != 320 && Defines.HEIGHT != 240)
            g.drawImage(img_clock, Defines.WIDTH >> 1, Defines.HEIGHT >> 2, Graphics.HCENTER | Graphics.VCENTER);

        paintDialog((texts.getHashedString("DEN")) + " " + day, g);

        paintFnButton((texts.getHashedString("OBCHOD")), BTN_LEFT, g);
        paintFnButton((texts.getHashedString("HRAT")), BTN_RIGHT, g);

    }

    /**
     * Draws the game backdrop with the centred result table from modeDayresult; the shop key
     * always shows, the score key only while valueForTable is 1, which is also when
     * keyPressed_Game acts on it.
     */
    public void paintDayResult(Graphics g)
    {
        paintGameBackground(g);
        paintBubblesLayer1(g);

        paintTopBar(g);

        paintTable(ITEM_OFFSET, resultTableY, Defines.WIDTH - (ITEM_OFFSET<<1), resultTableH, 0x29ABE2, g);

        // Clips to the text box so a long result cannot spill over the buttons.
        g.setClip(ITEM_OFFSET<<1, ITEM_OFFSET<<1, Defines.WIDTH - (ITEM_OFFSET<<2), Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<2) - ITEM_OFFSET);
        cFont.drawLineSeparatedText(vecInstructions, 0, ITEM_OFFSET<<1, resultTableY+ITEM_OFFSET, cFontW, 10000, g);
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

        paintFnButton(texts.getHashedString("OBCHOD"), BTN_LEFT, g);

        if(valueForTable == 1)
        {
            paintFnButton(texts.getHashedString("SCORE"), BTN_RIGHT, g);
        }
    }

    /**
     * Places the hand image over the touch zone for the tutorial step, using pointerPressed's grid
     * of thirds: step 0 left zone, 1 right zone, 2 top middle (slow), 3 centre (fire), 4 top left,
     * 5 top right.
     */
    public void paintTutorialTouch(int step, Graphics g)
    {
        // w3 and h3 split the screen into thirds; hand centres sit at w3/2, WIDTH/2 or WIDTH -
        // w3/2 across and at h3/2 or 2 * h3 down.
        int w3 = Defines.WIDTH/3, h3 = Defines.HEIGHT/3;
        g.setColor(0xff0000);
        if(step == 0)
        {
            g.drawImage(hand, w3>>1, h3<<1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(step == 1)
        {
            g.drawImage(hand, Defines.WIDTH - (w3>>1), h3<<1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(step == 2)
        {
            g.drawImage(hand, Defines.WIDTH>>1, h3>>1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(step == 3)
        {
            g.drawImage(hand, Defines.WIDTH>>1, h3<<1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(step == 4)
        {
            g.drawImage(hand, w3>>1, h3>>1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(step == 5)
        {
            g.drawImage(hand,  (w3<<1)+ (w3>>1), h3>>1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
  /**
   * Draws the scene, then a prompt bar for the first unfinished step with the skip key; once step
   * 5 is done, only the play key remains.
   */
  public void paintTutorial(Graphics g)
  {
        paintGameBackground(g);
        paintBubblesLayer1(g);
        paintPlayer(g);
        paintBubblesLayer2(g);

        paintFire(g);


        // first unfinished step
        int step = 0;
        // Stops at the first step still 0; when steps 0 to 5 are all done the loop ends with step
        // 5.
        for(int i = 0; i < 6 ; i++)
        {
            step = i;
            if(tutorialStep[i] == 0)
            {
                break;
            }
        }

        if(tutorialStep[5] != 1)
        {
            paintTable(ITEM_OFFSET, Defines.HEIGHT - (getBtnHeight()<<1) - (ITEM_OFFSET<<1), Defines.WIDTH - (ITEM_OFFSET<<1), getBtnHeight(),  0x29ABE2, g);
            String strTmp = "";
            // Every 15 ticks the prompt switches between the touch hint, which appends "a" and
            // draws the hand, and the keypad digits.
            if(paintTouch)
            {
                strTmp = tutorialStr[step]+"a";
                paintTutorialTouch(step, g);
            }
            else
                strTmp = tutorialStr[step]+tutorialStr2[step];

            // The width test always measures the keypad form, so both hints either scroll or stay
            // still together.
            if(bmpFont_s.GetTextWidth(tutorialStr[step]+tutorialStr2[step]) > (Defines.WIDTH - (ITEM_OFFSET<<2)))
            {
                this.scroll = true;
                g.setClip(ITEM_OFFSET<<1, 0, Defines.WIDTH - (ITEM_OFFSET<<2), Defines.HEIGHT);
                // Draws the prompt twice, three spaces apart, so the second copy moves in as the
                // first leaves; scrollTextX is advanced in runLoop.
                bmpFont_s.DrawText(g, (ITEM_OFFSET<<1) + scrollTextX, (Defines.HEIGHT - (getBtnHeight()<<1) - (ITEM_OFFSET<<1)) + ((getBtnHeight() - smallFontH)>>1), strTmp + "   " + strTmp);
                g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

                // After shifting by one copy plus its gap the view looks like the start, so the
                // offset resets and the pause begins again.
                if(Math.abs(scrollTextX) > bmpFont_s.GetTextWidth(strTmp+"   "))
                {
                    scrollTextDelay = 20;
                    scrollTextX= 0;
                }
            }
            else
            {
                this.scroll = false;
                scrollTextDelay = 20;
                scrollTextX= 0;
                bmpFont_s.DrawText(g, Defines.WIDTH-bmpFont_s.GetTextWidth(strTmp)>>1, (Defines.HEIGHT - (getBtnHeight()<<1) - (ITEM_OFFSET<<1)) + ((getBtnHeight() - smallFontH)>>1), strTmp);
            }

            paintFnButton(texts.getHashedString("PRESKOCIT"), BTN_RIGHT, g);
        }
        else
        {
            paintFnButton(texts.getHashedString("HRAT"), BTN_RIGHT, g);
        }


  }

  /**
   * Loads shop icons and derives the grid layout from the first upgrade icon's size; paintShop and
   * the shop touch handling read the fields set here.
   */
  public void loadShop()
  {
        //Load images
        try
        {
            img_achiev_icon = Image.createImage(resource+"/shop_star.png");
            img_fajka = Image.createImage(resource+"/shop_fajka.png");
            shop_icon= Image.createImage(resource+"/shop_ico.png");
            shop_selector= Image.createImage(resource+"/shop_selector.png");
            shop_unactive= Image.createImage(resource+"/shop_unactive.png");
        }
        catch (Exception ex)
        {
            trace("Nastala chyba pri nacitani shop imgs " + ex);
        }

        // Upgrade icons are named type number then level letter (1a to 5d); achievement icons
        // letter then row number (a1 to b5).
        String[] img_col = {"a", "b", "c", "d"};
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 4; j++)
            {
                try
                {
                    shop_img[(i*4) + j] = Image.createImage(resource+"/" + (i+1) + img_col[j] + ".png");
                }
                catch (Exception ex)
                {
                    trace("Chyba pri nacitani obrazku shop->/" + (i+1) + img_col[j] + ".png");
                }
            }

        }

        // Two achievement icons per row, letters a and b with the row number.
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 2; j++)
            {
                try
                {
                    achiev_img[(i*2) + j] = Image.createImage(resource+"/" + img_col[j] + (i+1) + ".png");
                    trace("ach img " + ((i*2) +j));
                }
                catch (Exception ex)
                {
                    trace("Chyba pri nacitani obrazku achiev->/" +  img_col[j] + (i+1) + ".png");
                }
            }
        }



        icon_space = 2;
        // Layout comes from the first upgrade icon, so it must have loaded; e.g. frame_w 30 with
        // ITEM_OFFSET 5 gives upgradeW 128, achievW 64, shopW 128 + 64 + 1 + 10 = 203 and shopH
        // 180 + 10 + 10 = 200.
        frame_w = shop_img[0].getWidth();
        frame_h = shop_img[0].getHeight();
        upgradeW = ((frame_w + icon_space) << 2);
        upgradeH = ((frame_w * 5) + (icon_space << 2));
        achievW = ((frame_w + icon_space) << 1);
        achievH = ((frame_w * 5) + (icon_space << 2));
        shopW = upgradeW + achievW + 1 + (ITEM_OFFSET << 1);
        shopH = ((frame_w * 6) + (icon_space * 5)) + (ITEM_OFFSET << 1);
        shopX = (Defines.WIDTH - shopW) >> 1;

        // On 128-wide screens the shop sits at the top; otherwise it is centred in the space above
        // two button heights and three margins.
        if (Defines.WIDTH == 128) shopY = 2;
        else  shopY = ((((Defines.HEIGHT - (getBtnHeight() << 1)) - (ITEM_OFFSET * 3))- shopH) >> 1);


        iconX = shopX + ITEM_OFFSET;
        // The icon grid starts one cell below the top, leaving a header row for the shop and
        // achievement icons.
        iconY = shopY + ITEM_OFFSET + (frame_w + icon_space);

  }


  /**
   * Scatters MAX_BUBBLES bubbles across the map width and screen height with sizes 3..8 and speeds
   * 3..7.
   */
  public void generateBubbles()
  {
    bubleX = new int[MAX_BUBBLES];
    bubleY = new int[MAX_BUBBLES];
    bubleSize = new int[MAX_BUBBLES];
    bubleSpeed = new int[MAX_BUBBLES];
    for(int i = 0; i < MAX_BUBBLES; i++)
    {
        // x is a world value from -(MAP_WIDTH - WIDTH)/2 up; with WIDTH 240 and MAP_WIDTH 480,
        // getRandomUInt(470) - 120 spans -120 to 349.
        bubleX[i] = getRandomUInt(MAP_WIDTH - 10) - ((MAP_WIDTH - Defines.WIDTH) >> 1);
        bubleY[i] = (getRandomUInt(Defines.HEIGHT));
        bubleSize[i] = getRandomUInt(6) + 3;
        bubleSpeed[i] = getRandomUInt(5) + 3;
    }

  }

  /**
   * Allocates the object pool and kill counters with every slot free (INT_NULL) and no shot in
   * flight.
   */
  public void initGameObjects()
  {
      objectX = new int[MAX_OBJECTS];
      objectY = new int[MAX_OBJECTS];
      objectW = new int[MAX_OBJECTS];
      objectH = new int[MAX_OBJECTS];
      objectSpeed = new int[MAX_OBJECTS];
      objectOrientation = new int[MAX_OBJECTS];
      objectType = new int[MAX_OBJECTS];
      objectSpec = new int[MAX_OBJECTS];

      // One kill counter per enemy kind, the bomb at index 5.
      enemyKilled = new int[6];
      enemyKilled[0] = 0;enemyKilled[1] = 0;enemyKilled[2] = 0;enemyKilled[3] = 0; enemyKilled[4] = 0; enemyKilled[5] = 0;

      for(int i = 0; i < MAX_OBJECTS; i++)
      {
          objectX[i] = INT_NULL;
          objectY[i] = INT_NULL;
          objectW[i] = INT_NULL;
          objectH[i] = INT_NULL;
          objectSpeed[i] = INT_NULL;
          objectOrientation[i] = INT_NULL;
          objectType[i] = INT_NULL;
          objectSpec[i] = INT_NULL;
      }

      ammo = 50;
      fireX = INT_NULL; fireY = INT_NULL;
  }

  /**
   * Marks upgrade type/lvl as bought, charges its price and applies its effect to the shared
   * limits: type 0 speeds, 1 MAX_HEALTH, 2 MAX_OXY with a new tank image, 3 START_AMMO, 4 LUCK. An
   * already bought level changes nothing.
   */
  public void upgradeDiver(int type, int lvl)
  {

    if(upgrade[type][lvl] == 0)
    {
       // The price is read at the shop cursor, not at type and lvl, so callers pass shop_select_y
       // and shop_select_x as keyPressed_Game does.
       gold -= upgrade_cost[shop_select_y][shop_select_x];
       upgrade[type][lvl] = 1;
       if (type == 0)
       {
           // 480-wide screens other than 480x360 and 480x320 use the faster table; levels
           // alternate between scroll speed and the steering ramp.
           if (Defines.WIDTH == 480 && ( (Defines.HEIGHT != 360 && Defines.HEIGHT != 320)) )
           {
               switch(lvl)
               {
                   case 0: PLAYER_SPEED = 12; break;
                   case 1: max_vel = 12; vel_inc = 4;break;
                   case 2: PLAYER_SPEED = 16; break;
                   case 3: max_vel = 14; vel_inc = 6;break;
               }
           } else
           {
               switch(lvl)
               {
                   case 0: PLAYER_SPEED = 6; break;
                   case 1: max_vel = 6; vel_inc = 2;break;
                   case 2: PLAYER_SPEED = 8; break;
                   case 3: max_vel = 7; vel_inc = 3;break;
               }
           }
       }
       else if (type == 1)
       {
           switch(lvl)
           {
               case 0: MAX_HEALTH = 120; break;
               case 1: MAX_HEALTH = 140; break;
               case 2: MAX_HEALTH = 160; break;
               case 3: MAX_HEALTH = 200; break;
           }
       }
       else if (type == 2)
       {
           switch(lvl)
           {
               // The image and MAX_OXY stay paired: the constructor chooses the image back from
               // MAX_OXY after a save is loaded.
               case 0: try{ img_oxygen= Image.createImage(resource+"/oxy2.png"); }catch(Exception ex){}  MAX_OXY = 115; break;
               case 1: try{ img_oxygen= Image.createImage(resource+"/oxy3.png"); }catch(Exception ex){} MAX_OXY = 145; break;
               case 2: try{ img_oxygen= Image.createImage(resource+"/oxy4.png"); }catch(Exception ex){} MAX_OXY = 160; break;
               case 3: try{ img_oxygen= Image.createImage(resource+"/oxy1.png"); }catch(Exception ex){} MAX_OXY = 180; break;
           }
       }
       else if (type == 3)
       {
           switch(lvl)
           {
               case 0: START_AMMO = 1; break;
               case 1: START_AMMO = 5; break;
               case 2: START_AMMO = 10; break;
               case 3: START_AMMO = 20; break;
           }
       }
       else if (type == 4)
       {
           switch(lvl)
           {
               case 0: LUCK = 2; break;
               case 1: LUCK = 4; break;
               case 2: LUCK = 6; break;
               case 3: LUCK = 8; break;
           }
       }
    }
  }

  /**
   * Puts one enemy into the first free slot below the bottom edge, picking its kind by depth and
   * its speed and direction at random; with every slot taken it does nothing.
   */
  public void addGameObjectEnemy()
  {
      for(int i = 0; i < MAX_OBJECTS; i++)
      {
          if(objectX[i] == INT_NULL)
          {
              // Signed roll in (-WIDTH, WIDTH): the sign picks the side, and the value is pushed
              // outward further down.
              objectX[i] = getRandomInt(Defines.WIDTH);
              // A quarter screen below the bottom edge; objects rise as updateGameObjects
              // subtracts the scroll step.
              objectY[i] = Defines.HEIGHT + (Defines.HEIGHT >> 2);
              objectType[i] = OBJ_ENEMY;
              // A roll of 5 keeps the bomb, so about 1 spawn in 6 is a bomb at any depth; other
              // rolls are replaced by a kind from the depth band below.
              objectSpec[i] = getRandomUInt(6); // 5 enemy kinds + bomb
              if(objectSpec[i] != ENEMY_6)
              {
                  // Depth bands: under 2500 only kind 0, then 0-1, 1-2, 2-3, and from 10000 kinds
                  // 3-4; e.g. playerDeep 6000 yields ENEMY_2 or ENEMY_3.
                  if(playerDeep < 2500) objectSpec[i] = getRandomUInt(1);
                  else if(playerDeep < 5000) objectSpec[i] = getRandomUInt(2);
                  else if(playerDeep < 7500) objectSpec[i] = getRandomUInt(2)+1;
                  else if(playerDeep < 10000) objectSpec[i] = getRandomUInt(2)+2;
                  else objectSpec[i] = getRandomUInt(2)+3;
              }
              // For whales and sharks a non-zero orientation selects the large variant on screens
              // wider than 176.
              objectOrientation[i] = getRandomUInt(2);
              if (Defines.WIDTH == 480 && ( (Defines.HEIGHT != 360 && Defines.HEIGHT != 320)) )
              {
                  if(getRandomUInt(2) == 0)
                      objectSpeed[i] = 4 + getRandomUInt(6);  // L -> R
                  else
                      objectSpeed[i] = -4 - getRandomUInt(6); // R -> L
              }
              else
              {
                  if(getRandomUInt(2) == 0)
                      objectSpeed[i] = 2 + getRandomUInt(3);  // L -> R
                  else
                      objectSpeed[i] = -2 - getRandomUInt(3); // R -> L
              }

              // Shark, raja and octopus sprites load the first time one is needed, before their
              // sizes are read below.
              if(objectSpec[i] == ENEMY_3 && spr_shark_1 == null) loadShark();
            else if(objectSpec[i] == ENEMY_4 && spr_raja_1 == null) loadRaja();
            else if(objectSpec[i] == ENEMY_5 && spr_octopus_1 == null) loadOctopus();

              if(objectSpec[i] == ENEMY_1)
              {
                  objectW[i] = meduza_1w;
                  objectH[i] = meduza_1h;
              }
              else if(objectSpec[i] == ENEMY_2)
              {
                  if(objectOrientation[i] != 0 && Defines.WIDTH > 176)
                  {
                    objectW[i] = whale_3w;
                    objectH[i] = whale_3h;
                  }
                  else
                  {
                    objectW[i] = whale_1w;
                    objectH[i] = whale_1h;
                  }
              }
              else if(objectSpec[i] == ENEMY_3)
              {
                  if(objectOrientation[i] != 0 && Defines.WIDTH > 176)
                  {
                    objectW[i] = shark_3w;
                    objectH[i] = shark_3h;
                  }
                  else
                  {
                    objectW[i] = shark_1w;
                    objectH[i] = shark_1h;
                  }
              }
              else if(objectSpec[i] == ENEMY_4)
              {
                  objectW[i] = raja_1w;
                  objectH[i] = raja_1h;
              }
              else if(objectSpec[i] == ENEMY_5)
              {
                  objectW[i] = octopus_1w;
                  objectH[i] = octopus_1h;
              }
              else if(objectSpec[i] == ENEMY_6)
              {
                  objectSpeed[i] = 0;
                  objectW[i] = bomb_w;
                  objectH[i] = bomb_h;
              }


              // Shifts the roll outward so the object starts near or past a side: WIDTH 240, roll
              // 100, objectW 40 and moveX 0 give 100 + 120 + 20 = 240.
              if(objectX[i] >= 0)
                  objectX[i] += (Defines.WIDTH >> 1) + (objectW[i]>>1) + moveX;
              else if(objectX[i] < 0)
                  objectX[i] -= (Defines.WIDTH >> 1) - (objectW[i]>>1) + moveX;
              else
                  removeObject(i);

              break;
          }
      }
  }

  /**
   * Puts one bonus into the first free slot below the screen, at a random world x kept half a
   * diver width inside the map; its speed is 0, so it only rises with the scroll.
   */
  public void addGameObjectBonus()
  {
      for(int i = 0; i < MAX_OBJECTS; i++)
      {
          if(objectX[i] == INT_NULL)
          {
              objectX[i] = getRandomUInt(MAP_WIDTH - 10 - diver_w) - ((MAP_WIDTH - Defines.WIDTH) >> 1) + (diver_w >> 1) ;
              objectY[i] = Defines.HEIGHT + (Defines.HEIGHT >> 2);
              objectType[i] = OBJ_BONUS;
              objectSpec[i] = getRandomUInt(4); // 4 bonus kinds
              objectSpeed[i] = 0;
              objectH[i] = 20;

              if(objectSpec[i] == BONUS_AMMO)
              {
                  objectW[i] = img_arrow.getWidth();
                  objectH[i] = img_arrow.getHeight();
              }
              else if(objectSpec[i] == BONUS_AID)
              {
                  objectW[i] = health_w;
                  objectH[i] = health_h;
              }
              else if(objectSpec[i] == BONUS_OXY)
              {
                  objectW[i] = img_oxygen_bonus.getWidth();
                  objectH[i] = img_oxygen_bonus.getHeight();
              }
              else if(objectSpec[i] == BONUS_GOLD)
              {
                  objectW[i] = coin_w;
                  objectH[i] = coin_h;
                  // The coin value is picked here and doubles as its sprite frame; applyBonus
                  // turns 0, 1 and 2 into 250, 100 and 50 gold.
                  objectOrientation[i] = getRandomUInt(3);
                  trace("MINCE :" + objectOrientation[i]);
              }
              else objectW[i] = 20;
              // Ammo bonuses are thrown away until the first ammo upgrade is bought, freeing the
              // slot again.
              if(objectSpec[i] == BONUS_AMMO && upgrade[3][0] == 0)
                  removeObject(i);

              break;
          }
      }
  }

  /**
   * Draws the shot centred at its world x shifted by moveX.
   */
  public void paintFire(Graphics g)
  {
    if(fireX != INT_NULL)
    {
        g.drawImage(img_shoot, fireX + moveX, fireY, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Counts the achievement popup down by one tick.
   */
  public void updateAchiev()
  {
      if(showAchiev > 0)
          showAchiev--;
  }

  /**
   * Moves the shot 10 pixels down per tick and frees it 20 pixels below the screen.
   */
  public void updateFire()
  {
      if(fireX != INT_NULL)
      {
          fireY += 10;

          if(fireY > Defines.HEIGHT + 20)
          {
            fireX = INT_NULL;
            fireY = INT_NULL;
          }
      }

  }

  /**
   * Draws every active bonus centred on its position; health animates with the shared counter,
   * coins show the fixed frame of their value.
   */
  public void paintGameObjectsBonus(Graphics g)
  {
      for(int i = 0; i < MAX_OBJECTS; i++)
      {
          if(objectX[i] != INT_NULL && objectType[i] == OBJ_BONUS)
          {
              if(objectSpec[i] == BONUS_AID)
              {
                  spr_health.setFrame(objects_frame % health_frame);
                  spr_health.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
                  spr_health.paint(g);
              }
              else if(objectSpec[i] == BONUS_AMMO)
              {
                  g.drawImage(img_arrow, objectX[i] + moveX, objectY[i], Graphics.HCENTER | Graphics.VCENTER);
              }
              else if(objectSpec[i] == BONUS_GOLD)
              {
                  spr_coin.setFrame(objectOrientation[i]);
                  spr_coin.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
                  spr_coin.paint(g);
              }
              else if(objectSpec[i] == BONUS_OXY)
              {
                  g.drawImage(img_oxygen_bonus, objectX[i] + moveX, objectY[i], Graphics.HCENTER | Graphics.VCENTER);
              }
          }
      }
  }

  /**
   * Picks one of four shark sprites by size variant and direction, spr_shark_1 or spr_shark_3 for
   * positive speed, and animates with the back-and-forth frame table.
   */
  public void paintShark(int i, Graphics g)
  {
      if(objectOrientation[i] != 0 && Defines.WIDTH > 176)
      {
          if(objectSpeed[i] > 0)
          {
              // Frame from the back-and-forth table, e.g. objects_frame 9 gives shark_frames[9] =
              // 3.
              spr_shark_3.setFrame(shark_frames[objects_frame % shark_frame]);
              spr_shark_3.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_shark_3.paint(g);
          }
          else
          {
              spr_shark_4.setFrame(shark_frames[objects_frame % shark_frame]);
              spr_shark_4.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_shark_4.paint(g);
          }
      }
      else
      {
          if(objectSpeed[i] > 0)
          {
              spr_shark_1.setFrame(shark_frames[objects_frame % shark_frame]);
              spr_shark_1.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_shark_1.paint(g);
          }
          else
          {
              spr_shark_2.setFrame(shark_frames[objects_frame % shark_frame]);
              spr_shark_2.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_shark_2.paint(g);
          }
      }
  }

  /**
   * Positive speed plays spr_octopus_1 forward; otherwise spr_octopus_2 plays in reverse frame
   * order.
   */
  public void paintOctopus(int i, Graphics g)
  {
      if(objectSpeed[i] > 0)
      {
          spr_octopus_1.setFrame(objects_frame % octopus_frame);
          spr_octopus_1.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
          spr_octopus_1.paint(g);
      }
      else
      {
          spr_octopus_2.setFrame((octopus_frame -1) - objects_frame % octopus_frame);
          spr_octopus_2.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
          spr_octopus_2.paint(g);
      }
  }

   /**
    * Same pattern as paintOctopus with nine meduza frames.
    */
   public void paintMeduza(int i, Graphics g)
  {
      if(objectSpeed[i] > 0)
      {
          spr_meduza_1.setFrame(objects_frame % meduza_frame);
          spr_meduza_1.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
          spr_meduza_1.paint(g);
      }
      else
      {
          spr_meduza_2.setFrame((meduza_frame -1) - objects_frame % meduza_frame);
          spr_meduza_2.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
          spr_meduza_2.paint(g);
      }
  }

  /**
   * Same pattern as paintOctopus with nine raja frames.
   */
  public void paintRaja(int i, Graphics g)
  {
      if(objectSpeed[i] > 0)
      {
          spr_raja_1.setFrame(objects_frame % raja_frame);
          spr_raja_1.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
          spr_raja_1.paint(g);
      }
      else
      {
          spr_raja_2.setFrame((raja_frame -1) - objects_frame % raja_frame);
          spr_raja_2.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
          spr_raja_2.paint(g);
      }
  }

  /**
   * Picks one of four whale sprites by size variant and direction; unlike the other creatures,
   * both directions play frames in the same forward order.
   */
  public void paintWhale(int i, Graphics g)
  {
      if(objectOrientation[i] != 0 && Defines.WIDTH > 176)
      {
          if(objectSpeed[i] > 0)
          {
              spr_whale_3.setFrame(objects_frame % whale_frame);
              spr_whale_3.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_whale_3.paint(g);
          }
          else
          {
              spr_whale_4.setFrame(objects_frame % whale_frame);
              spr_whale_4.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_whale_4.paint(g);
          }
      }
      else
      {
          if(objectSpeed[i] > 0)
          {
              spr_whale_1.setFrame(objects_frame % whale_frame);
              spr_whale_1.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_whale_1.paint(g);
          }
          else
          {
              spr_whale_2.setFrame((objects_frame % whale_frame));
              spr_whale_2.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
              spr_whale_2.paint(g);
          }
      }

  }

  /**
   * Draws the bomb animation centred on its slot position.
   */
  public void paintBomb(int i, Graphics g)
  {
      spr_bomb.setFrame(objects_frame % bomb_frame);
      spr_bomb.setPosition(objectX[i] - (objectW[i]>>1) + moveX, objectY[i] - (objectH[i]>>1));
      spr_bomb.paint(g);
  }

  /**
   * First releases meduza sprites beyond depth 5000, whale beyond 7500 and shark beyond 10000 once
   * no slot holds that kind, depths past which addGameObjectEnemy no longer picks them; then
   * paints each active enemy by kind.
   */
  public void paintGameObjectsEnemy(Graphics g)
  {
      // release sprites of enemies that no longer appear at this depth
      if (playerDeep > 5000 && spr_meduza_1 != null)
      {
        boolean del = false;
        for(int i = 0; i < MAX_OBJECTS; i++)
        {
            if(objectSpec[i] == ENEMY_1) del = true;
        }
        if (del == false)
        {
            spr_meduza_1 = null;
            spr_meduza_2 = null;
        }


      }
     if (playerDeep > 7500 && spr_whale_1 != null)
      {
        boolean del = false;
        for(int i = 0; i < MAX_OBJECTS; i++)
        {
            if(objectSpec[i] == ENEMY_2) del = true;
        }
        if (del == false)
        {
            spr_whale_1 = null;
            spr_whale_2 = null;
            spr_whale_3 = null;
            spr_whale_4 = null;
        }


      }
      if (playerDeep > 10000 && spr_shark_1 != null)
      {
        boolean del = false;
        for(int i = 0; i < MAX_OBJECTS; i++)
        {
            if(objectSpec[i] == ENEMY_3) del = true;
        }
        if (del == false)
        {
            spr_shark_1 = null;
            spr_shark_2 = null;
            spr_shark_3 = null;
            spr_shark_4 = null;
        }


      }

      for(int i = 0; i < MAX_OBJECTS; i++)
      {
          if(objectX[i] != INT_NULL && objectType[i] == OBJ_ENEMY)
          {
              if(objectSpec[i] == ENEMY_1)
                  paintMeduza(i, g);
              else if(objectSpec[i] == ENEMY_2)
                  paintWhale(i, g);
              else if(objectSpec[i] == ENEMY_3)
                  paintShark(i, g);
              else if(objectSpec[i] == ENEMY_4)
                  paintRaja(i, g);
              else if(objectSpec[i] == ENEMY_5)
                  paintOctopus(i, g);
              else if(objectSpec[i] == ENEMY_6)
                  paintBomb(i, g);

          }
      }
  }

  /**
   * Paints a brown surround wider than the map, the blue map area of MAP_WIDTH centred and shifted
   * by moveX, and two stacked rock tiles on each map edge.
   */
  public void paintGameBackground(Graphics g)
  {
      g.setColor(0x42210B);
      // The surround starts about MAP_WIDTH/2 left of the screen and spans MAP_WIDTH + WIDTH, so
      // it still covers the view while moveX pans up to MAP_WIDTH/4 either way.
      g.fillRect(-(((MAP_WIDTH + Defines.WIDTH)>>1)-(Defines.WIDTH>>1)) + moveX, 0, MAP_WIDTH + Defines.WIDTH, Defines.HEIGHT);


      g.setColor(0x74B5);
      g.fillRect(-((MAP_WIDTH)>>1)+(Defines.WIDTH>>1) + moveX, 0, MAP_WIDTH, Defines.HEIGHT);
      // Frames 0 and 1 stack at skaly_y1 and skaly_y2, centred on the left map edge.
      spr_skaly.setFrame(0);
      spr_skaly.setPosition(-((MAP_WIDTH)>>1)+(Defines.WIDTH>>1) + moveX - (skaly_w>>1), skaly_y1);
      spr_skaly.paint(g);

      spr_skaly.setFrame(1);
      spr_skaly.setPosition(-((MAP_WIDTH)>>1)+(Defines.WIDTH>>1) + moveX - (skaly_w>>1), skaly_y2);
      spr_skaly.paint(g);

      spr_skaly.setFrame(3);
      // Frames 3 and 4 stack the same way on the right map edge.
      spr_skaly.setPosition(((MAP_WIDTH + Defines.WIDTH)>>1) + moveX - (skaly_w>>1), skaly_y1);
      spr_skaly.paint(g);

      spr_skaly.setFrame(4);
      spr_skaly.setPosition(((MAP_WIDTH + Defines.WIDTH)>>1) + moveX - (skaly_w>>1), skaly_y2);
      spr_skaly.paint(g);

  }

  /**
   * Frame 5 - (size - 3): size 3 gives frame 5, size 8 frame 0.
   */
  public void paintBubblesLayer1(Graphics g)
  {
      g.setColor(0xFFFFFF);
      for(int i = 0; i < MAX_BUBBLES; i++)
      {
          spr_bubble.setFrame(5-(bubleSize[i]-3));
          spr_bubble.setPosition(bubleX[i] + moveX, bubleY[i]);
          spr_bubble.paint(g);
      }
  }

  /**
   * Second bubble layer, called above the diver; it draws nothing.
   */
  public void paintBubblesLayer2(Graphics g)
  {

  }

  /**
   * Kept for the callers after health changes; the width itself comes from paintTopBar.
   */
  public void updateHealthBar()
  {
    // the health bar width is computed in paintTopBar
}

/**
 * Scales oxygen to the bar span 2 * barW4 - status_icon_w - 6; e.g. oxygen 25 of MAX_OXY 50 fills
 * half the span.
 */
public void updateOxygenBar()
{
    trace("width " + Defines.WIDTH);
    int barW4 = ((Defines.WIDTH-4)>>2);
    oxygenBarW = ( ((oxygen*( (barW4<<1) - status_icon_w - 6)) / MAX_OXY ) );
    trace("barW :" + oxygenBarW);
}

/**
 * Per-tick oxygen drain of 2 units every oxygenLevel + 1 ticks, ending the day through
 * modeDayresult once oxygen is 0 or below.
 */
public void updateOxygenLevel()
{
    if(oxygenDelay >= oxygenLevel)
    {
        oxygenDelay = 0;
        oxygen-=2;
        updateOxygenBar();
    }
    else oxygenDelay++;

    // The mode switch stops further game ticks; the rest of the current tick still runs.
    if(oxygen <= 0)
        modeDayresult(texts.getHashedString("KONIEC_DNA"));

}

/**
 * Ends the day: calls soundManager.Stop and state.saveGame, then builds the centred result text
 * from the given reason, a new-record line when this run holds the best depth, the depth in metres
 * and the day number.
 */
public void modeDayresult(String result)
{
    X.soundManager.Stop();
    state.saveGame(State.RS_LOADSAVE);
    mode = Defines.MODE_DAY_RESULT;
    cFont.bCentering = true;
    cFont.reset();
    cFont.setFont(fontSN);

    cFontW = Defines.WIDTH - (ITEM_OFFSET<<2);

    String resultTxt = "";
    // playerDeep equals playerBest exactly when this run reached the best, since updateGameObjects
    // copies every new maximum into playerBest.
    if(playerDeep == playerBest)
    {
        // Depth shows in metres as playerDeep / 10, e.g. 5230 shows as 523.
        resultTxt = result + " \n " + (texts.getHashedString("NOVY")) + " " + (texts.getHashedString("REKORD")) + " \n" + (texts.getHashedString("HLBKA")) + " " + (playerDeep/10) + " \n " + (texts.getHashedString("DEN")) + " "+ (day-1);
    }
    else
        resultTxt = result + " \n " + (texts.getHashedString("HLBKA")) + " " + (playerDeep/10) + " \n " + (texts.getHashedString("DEN")) + " "+ (day-1);

    vecInstructions = cFont.preprocessText(resultTxt, cFontW);
    instrY	    = ITEM_OFFSET;
    instructionH = Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<2) - ITEM_OFFSET;
    cFontH = (vecInstructions.size()-2) * (smallFontH + cFont.iLineSpacing);
    // Table height is the text height plus two margins.
    resultTableH  = cFontH + (ITEM_OFFSET<<1);
    // Centres the table in the space above the button row and two margins.
    resultTableY = (Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<1) - resultTableH)>>1;

    mode = Defines.MODE_DAY_RESULT;

}

/**
 * Text and image of the achievement popup, overwritten by whichever unlock happened last and drawn
 * while showAchiev is above 0.
 */
public static String achievementValue;
public static String achievementValue1;
public static String achievementValue2;
public static Image	achievementImage;
public static int achievementW;
/**
 * Draws the popup at the bottom left: the image, then two text lines beside it, in a box at least
 * three image widths wide; imgW 20 with text 30 wide gives 20 * 3 + 4 = 64, text 50 wide gives 20
 * + 4 + 50 = 74.
 */
public void achievementCompleted(Graphics g, String value1, String value2, Image image)
{
    int achievMargin = 2;
    int achievX = ITEM_OFFSET;
    int imgW = image.getWidth();
    int achievY = Defines.HEIGHT - ITEM_OFFSET - imgW - (achievMargin<<1);
    int achievH = image.getWidth() + (achievMargin<<1);
    int textW = 0;
    // The box fits the wider of the two text lines.
    if(bmpFont_s.GetTextWidth(value1) > bmpFont_s.GetTextWidth(value2))
        textW = bmpFont_s.GetTextWidth(value1);
    else
        textW = bmpFont_s.GetTextWidth(value2);
    if(textW < imgW<<1)
        achievementW = (imgW*3) + (achievMargin << 1);
    else
        achievementW = imgW + (achievMargin << 1) + textW;


    paintTable(achievX, achievY, achievementW, achievH, 0x29ABE2, g);

    // Box height and image top both use the image width, so a square image fits the box exactly.
    g.drawImage(image, achievX+achievMargin, Defines.HEIGHT - imgW - achievMargin - ITEM_OFFSET, Graphics.TOP | Graphics.LEFT);

    bmpFont_s.DrawText(g, achievX+ (achievMargin << 1) + imgW, achievY + ((achievH - (smallFontH << 1))>>1), value1);
    bmpFont_s.DrawText(g, achievX+ (achievMargin << 1) + imgW, achievY + ((achievH - (smallFontH << 1))>>1) + smallFontH, value2);
}

/**
 * Draws a white label centred at the top with the value in the system font.
 */
public void achievementProgress(Graphics g, String value)
{
    g.setColor(0xFFFFFF);
    g.fillRect((Defines.WIDTH >> 1) - (fontSN.stringWidth(value) >> 1) - fontSN.getHeight(), 0, fontSN.stringWidth(value) + (fontSN.getHeight()<<1), fontSN.getHeight()<<1);
    g.setColor(0x0);
    g.drawString(value, Defines.WIDTH - fontSN.stringWidth(value) >> 1, fontSN.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
}

   /**
    * Draws the depth gauge in the bottom right with a marker at playerDeep / MAX_DEEP of its
    * height; a 150-pixel gauge at depth 5000 puts it 50 down.
    */
   public void paintDeepBar(Graphics g)
   {
        int y = Defines.HEIGHT- deep_meter.getHeight();
        int x = Defines.WIDTH - deep_meter.getWidth();
        g.drawImage(deep_meter, x,y, Graphics.TOP | Graphics.LEFT);
        int m_y = 0;
        // Depth beyond MAX_DEEP pins the marker at the full gauge height, since (MAX_DEEP * h) /
        // MAX_DEEP = h.
        if (playerDeep > MAX_DEEP)
            m_y = (MAX_DEEP * deep_meter.getHeight()) / MAX_DEEP;
        else
            m_y = (playerDeep * deep_meter.getHeight()) / MAX_DEEP;

        // The red best-depth line shows only while the current depth is still above it on the
        // gauge, in the 6 pixels nearest the right edge.
        if (playerDeep < playerBest)
        {
            // mark of the best depth reached
            int best_y = (playerBest * deep_meter.getHeight()) / MAX_DEEP;
            g.setColor(0xFF0000);
            g.drawLine(Defines.WIDTH - 6, y + best_y, Defines.WIDTH, y + best_y);
        }
        g.drawImage(deep_face, x - deep_face.getWidth(), y + m_y - (deep_face.getHeight()>>1), Graphics.TOP | Graphics.LEFT);
   }


  /**
   * Draws the diver frame with its bob, then each bought equipment layer: upgrade row 0 levels 3,
   * 2 and 1 add sprites, row 2 level 0 the tank and row 0 level 0 the glasses, each with a
   * per-resolution vertical offset.
   */
  public void paintPlayer(Graphics g)
  {
      // All diver layers share one frame and bob, indexed by objects_frame % diver_frame.
      spr_diver.setFrame(diver_frames[objects_frame % diver_frame]);
      spr_diver.setPosition(playerX-(diver_w>>1), playerY - (diver_h>>1) - diver_pos[objects_frame % diver_frame]);
      spr_diver.paint(g);

      if (upgrade[0][3] == 1) // top
      {
          spr_top.setFrame(diver_frames[objects_frame % diver_frame]);
          spr_top.setPosition(playerX-(diver_w>>1), playerY - (diver_h>>1) - diver_pos[objects_frame % diver_frame]);
          spr_top.paint(g);
      }

      if (upgrade[0][2] == 1) // legs
      {
          spr_legs.setFrame(diver_frames[objects_frame % diver_frame]);
          spr_legs.setPosition(playerX-(diver_w>>1), playerY - (diver_h>>1) - diver_pos[objects_frame % diver_frame]);
          spr_legs.paint(g);
      }

      if (upgrade[0][1] == 1) // fins
      {
          spr_plutvy.setFrame(diver_frames[objects_frame % diver_frame]);
          spr_plutvy.setPosition(playerX-(diver_w>>1), playerY - (diver_h>>1) - diver_pos[objects_frame % diver_frame]);
          spr_plutvy.paint(g);
      }
 if (upgrade[2][0] == 1 && img_oxygen != null)
 {
     int offset_y = 0;
     // Tank offset below the diver centre by screen size; sizes not listed use 0.
     if(Defines.WIDTH == 240 || Defines.WIDTH == 320 || ((Defines.WIDTH == 480 && ( (Defines.HEIGHT == 360 || Defines.HEIGHT == 320)))) ) offset_y = 13;
     else if(Defines.WIDTH == 480) offset_y = 20;
     else if(Defines.WIDTH == 176) offset_y = 9;
     else if(Defines.WIDTH == 128) offset_y = 6;
     else if(Defines.WIDTH == 360) offset_y = 15;

     g.drawImage(img_oxygen, playerX, playerY - (diver_pos[objects_frame % diver_frame]) + offset_y, Graphics.HCENTER | Graphics.VCENTER);
 }
      if (upgrade[0][0] == 1 && img_glasses != null)
      {
          int offset_y = 0;
          if (Defines.WIDTH == 240 || Defines.WIDTH == 320 || ((Defines.WIDTH == 480 && ((Defines.HEIGHT == 360 || Defines.HEIGHT == 320)))) )  offset_y = 28;
          else if(Defines.WIDTH == 480 && ( (Defines.HEIGHT != 360 && Defines.HEIGHT != 320)) ) offset_y = 55;
          else if(Defines.WIDTH == 176) offset_y = 22;
          else if(Defines.WIDTH == 128) offset_y = 15;
          else if(Defines.WIDTH == 360) offset_y = 42;
          g.drawImage(img_glasses, playerX + 1, playerY - (diver_pos[objects_frame % diver_frame]) + offset_y, Graphics.HCENTER | Graphics.VCENTER);
      }
  }

    /**
     * Frees every object slot.
     */
    public void resetGame()
    {
        for(int i = 0; i < MAX_OBJECTS; i++)
            this.removeObject(i);
    }

  /**
   * Paints background table with a shadow.
   *
   * @param x horizontal start position.
   * @param y vertical start position.
   */
   public static void paintTable(int x, int y, int width, int height, int color, Graphics g)
   {
            // shadow
            g.setColor(0x0);
            // The shadow is the same rectangle shifted one pixel right and down, painted first so
            // the coloured table covers all but its edge.
            g.fillRect(x+1, y+1, width, height);
            // cap
            g.setColor(color);
            g.fillRect(x, y, width, height);
  }

  /**
   * Shop layout set by loadShop: the grid starts at (iconX, iconY) and cells are frame_w +
   * icon_space apart.
   */
  public int   shopX,shopY, shopW, shopH, iconX, iconY, frame_w, frame_h, icon_space, upgradeW, upgradeH, achievW, achievH;
  public Image  img_fajka, img_achiev_icon;
  public static boolean shopAchiev [];
  public static Image	shop_icon, shop_selector, shop_unactive;
  public static Image[] shop_img;
  public static Image[] achiev_img;
  public static String[] shop_string;

  /**
   * Draws the shop: 5 rows of 4 upgrade levels, a divider, 2 achievement columns, img_fajka over
   * bought or unlocked cells, shop_unactive over unavailable ones, shop_selector on the cursor,
   * the gold total and a caption bar for the selected cell.
   */
  public void paintShop(Graphics g)
  {
      paintGameBackground(g);
      paintBubblesLayer1(g);
      paintBubblesLayer2(g);

      paintTable(shopX, shopY, shopW, shopH, 0x29ABE2, g);


      g.drawImage(shop_icon, shopX + ITEM_OFFSET + (frame_w >> 1), shopY + ITEM_OFFSET + (frame_h >> 1), Graphics.HCENTER | Graphics.VCENTER);


      String goldValue = "> " + gold;
      // Gold total right-aligned above the upgrade grid.
      bmpFont_s.DrawText(g, iconX + upgradeW - (bmpFont_s.GetTextWidth(goldValue)) - (smallFontH >> 1), iconY - smallFontH - (smallFontH >> 1), goldValue);


      for(int i = 0; i < 5; i++)
      {
        for(int j = 0; j < 4; j++)
        {
            g.drawImage(shop_img[ (i*4) + j ], (shop_img[0].getWidth()+ 2) *j + iconX, (shop_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);
            // A level shows as unavailable when gold is short, and for levels above 0 also when
            // the level before it is not bought, the same rule keyPressed_Game applies to a
            // purchase.
            if(upgrade[i][j] == 0)
            {
                if(gold < upgrade_cost[i][j] && j == 0)
                    g.drawImage(shop_unactive, (shop_img[0].getWidth()+ 2) *j + iconX, (shop_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);
                else if((j > 0) && (gold < upgrade_cost[i][j] || upgrade[i][j-1] == 0))
                        g.drawImage(shop_unactive, (shop_img[0].getWidth()+ 2) *j + iconX, (shop_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);
            }

            if(upgrade[i][j] == 1)
                g.drawImage(img_fajka, (shop_img[0].getWidth()+ 2) *j + iconX, (shop_img[0].getHeight() + 2) *i+ iconY, Graphics.TOP | Graphics.LEFT);

            if((shop_select_x == j) && (shop_select_y == i))
                g.drawImage(shop_selector, (shop_img[0].getWidth()+ 2) *j + iconX, (shop_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);
        }
      }

      //Achiev
      for(int i = 0; i < 5; i++)
      {
            // Achievement cells start upgradeW + 3 right of the grid origin and correspond to
            // cursor columns 4 and 5.
            for(int j = 0; j < 2; j++)
            {
                g.drawImage(achiev_img[ (i*2) + j ], (upgradeW + 3) + (achiev_img[0].getWidth()+ 2) *j + iconX, (achiev_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);

                if(shopAchiev[(i*2) + j] == false)
                    g.drawImage(shop_unactive, (upgradeW + 3) + (achiev_img[0].getWidth()+ 2) *j + iconX, (achiev_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);
                if(shopAchiev[(i*2) + j] == true)
                    g.drawImage(img_fajka, (upgradeW + 3) + (achiev_img[0].getWidth()+ 2) *j + iconX, (achiev_img[0].getHeight() + 2) *i+ iconY, Graphics.TOP | Graphics.LEFT);
                if((shop_select_x == j+4) && (shop_select_y == i))
                    g.drawImage(shop_selector, (upgradeW + 3) + (achiev_img[0].getWidth()+ 2) *j + iconX, (achiev_img[0].getHeight() + 2) *i + iconY, Graphics.TOP | Graphics.LEFT);
            }
      }

      g.setColor(0x0);
      // Black divider between the upgrade grid and the achievement columns.
      g.drawLine(iconX + upgradeW, shopY + ITEM_OFFSET, iconX + upgradeW, iconY + upgradeH);
      g.drawImage(img_achiev_icon, ((upgradeW + 3) + (iconX + ITEM_OFFSET)), shopY + ITEM_OFFSET + (frame_h >> 1), Graphics.VCENTER | Graphics.LEFT);


      // Caption bar two small-font lines tall below the shop table.
      paintTable(shopX, shopY + shopH + ITEM_OFFSET, shopW, smallFontH<<1, 0x29ABE2, g);

      String infoStr = "";
      // Upgrade captions carry the price, achievement captions do not; cursor row 2, column 1
      // shows shop_string[13] with price upgrade_cost[2][1] = 850.
      if(shop_select_x < 4)
          infoStr = shop_string[shop_select_y*6 + shop_select_x] + " " + upgrade_cost[shop_select_y][shop_select_x] + " <";
      else
          infoStr = shop_string[shop_select_y*6 + shop_select_x];
      // - binds tighter than >>, so this is (WIDTH - text width) / 2, centring the caption.
      bmpFont_s.DrawText(g, Defines.WIDTH - bmpFont_s.GetTextWidth(infoStr)>>1, shopY + shopH + ITEM_OFFSET + (smallFontH >> 1), infoStr);


       paintFnButton((texts.getHashedString("MENU")), BTN_LEFT, g);
      paintFnButton((texts.getHashedString("DALEJ")), BTN_RIGHT, g);
  }

  /**
   * Draws text in a red box centred on screen, sized to the text plus two spaces.
   */
  public void paintDialog(String text, Graphics g)
  {
    int w = bmpFont.GetTextWidth(text + "  ");
    int h = fontH;
    int x = (Defines.WIDTH - w) >> 1;
    int y = (Defines.HEIGHT - h) >> 1;

  	paintTable(x, y, w, h, 0xFF0000, g);
    bmpFont.DrawText(g, x, y, " "+text);

  }

   /**
    * Draws the selected entry in a red bar near the bottom with arrow frames at both ends; only
    * one entry shows at a time and the left/right keys cycle it.
    */
   public void paintMenuItem(String text, Graphics g)
  {
    int w = Defines.WIDTH - (ITEM_OFFSET<<2);
    int h = fontH;
    int x = (Defines.WIDTH - w) >> 1;
    // One large-font line high, two margins above the bottom edge.
    int y = (Defines.HEIGHT - h - (ITEM_OFFSET<<1));

  	paintTable(x, y, w, h, 0xFF0000, g);


    bmpFont.DrawText(g, (Defines.WIDTH - bmpFont.GetTextWidth(text))>>1, y, text);

    spr_menu_arrow.setFrame(0);
    spr_menu_arrow.setPosition(ITEM_OFFSET + x, ((fontH - menu_arrow_h)>>1) + y);
    spr_menu_arrow.paint(g);

    spr_menu_arrow.setFrame(1);
    spr_menu_arrow.setPosition(Defines.WIDTH - x - menu_arrow_w - ITEM_OFFSET, ((fontH - menu_arrow_h)>>1) + y);
    spr_menu_arrow.paint(g);
  }

   /**
    * Buttons are one large-font line high.
    */
   public int getBtnHeight() {return fontH;}

  /**
   * Draws a soft-key label in a red box at the bottom left or bottom right, sized to the text plus
   * two spaces.
   */
  public void paintFnButton(String text, int button, Graphics g)
  {
    boolean pqKey = false;
    if (pqKey && Defines.WIDTH <= 240)
    {
        if(button == BTN_LEFT)
         paintGameFnButton(text, button, g);
        else
         paintGameFnButton(text, button, g);

    }
    else
    {
        int w = bmpFont.GetTextWidth(text + "  ");
        int h = fontH;

      	if(button == BTN_LEFT)
      	{
          paintTable(ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, w, h, 0xFF0000, g);
        	bmpFont.DrawText(g, bmpFont.GetTextWidth(" ")+ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, text);
        }
        else
        {
       	  paintTable(Defines.WIDTH - w - ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, w, h, 0xFF0000, g);
          bmpFont.DrawText(g, Defines.WIDTH - bmpFont.GetTextWidth(" "+text) - ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, text);
        }
    }

  }

  /**
   * Smaller blue soft key in the small font, used during play.
   */
  public void paintGameFnButton(String text, int button, Graphics g)
  {
    int w = bmpFont_s.GetTextWidth(text + "  ");
    int h = smallFontH;


      	if(button == BTN_LEFT)
         {
          paintTable(ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, w, h, 0x29ABE2, g);
          bmpFont_s.DrawText(g, bmpFont_s.GetTextWidth(" ")+ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, text);
        }
        else
        {
            paintTable(Defines.WIDTH - w - ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, w, h, 0x29ABE2, g);
          bmpFont_s.DrawText(g, Defines.WIDTH - bmpFont_s.GetTextWidth(" "+text) - ITEM_OFFSET, Defines.HEIGHT - h - ITEM_OFFSET, text);
        }
  }



  /** LOGO **/
  public Image logo;
  /**
   * hand marks the touch zone in the tutorial; sipky is held only until sprSipky is built in the
   * constructor.
   */
  public Image hand;
  public Image sipky;
  public Sprite sprSipky;
  public int sipkaH, sipkaW;
  /**
   * Loads the size-named splash image on the first call and draws it centred from the next call
   * on; if it cannot load, nothing is drawn.
   */
  public void paintSplash(Graphics g)
  {
        if(img_splash == null)
        {
            try
            {
                // The file name is the screen size, e.g. /240x320.png.
                img_splash = Image.createImage("/" + Defines.WIDTH + "x" + Defines.HEIGHT + ".png");
            }
            catch (Exception ex)
            {
            }

        }
        else
		{
			g.drawImage(img_splash, (Defines.WIDTH>>1)- (img_splash.getWidth()>>1), (Defines.HEIGHT >> 1) - (img_splash.getHeight()>>1), 0);
		}
  }

  /**
   * Loads the logo on the first call and from the next call on draws it centred on black.
   */
  public void paintLogo(Graphics g)
  {
      if(logo == null)
      {
          try
          {
              logo = Image.createImage("/l.png");
          }
          catch (Exception ex)
          {

          }

      }
      else
      {
          g.setColor(0);
          g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);
          g.drawImage(logo, (Defines.WIDTH >> 1), (Defines.HEIGHT >> 1), Graphics.HCENTER | Graphics.VCENTER);
      }
  }

  /**
   * Sound prompt over the splash; the left soft key turns music on, the right one leaves it off.
   */
  public void paintEnableSounds(Graphics g)
  {
    paintSplash(g);

    paintDialog(texts.getHashedString("ENABLE_SOUNDS"), g);
    paintFnButton(texts.getHashedString("YES"), BTN_LEFT, g);
    paintFnButton(texts.getHashedString("NO"), BTN_RIGHT, g);
  }

    /**
     * Draws the status bar in four columns of barW4: gold and ammo counts, the health and oxygen
     * bars across the middle two, and current and best depth in metres.
     */
    public void paintTopBar(Graphics g)
    {
        // Same scaling as updateOxygenBar: health 25 of MAX_HEALTH 50 fills half of 2 * barW4 -
        // status_icon_w - 6.
        healthBarW = (( ((health* ( (barW4<<1) - status_icon_w - 6)) / MAX_HEALTH ) ));
        if(Defines.WIDTH == 128){
            // Slightly shorter on 128-wide screens.
            paintTable(2, 2, Defines.WIDTH-4, (smallFontH<<1) - 2, 0x29ABE2, g);
        }
        else
            paintTable(2, 2, Defines.WIDTH-4, smallFontH<<1, 0x29ABE2, g);


        spr_status_icon.setFrame(1);
        spr_status_icon.setPosition(4, 4);
        spr_status_icon.paint(g);

        int icon_pos = 4;


        // Counts sit right of the first-column icons, one small-font line apart.
        bmpFont_s.DrawText(g, status_icon_w + icon_pos, icon_pos-2, " " + gold);

        spr_status_icon.setFrame(0);
        spr_status_icon.setPosition(4, smallFontH + 4);
        spr_status_icon.paint(g);

        bmpFont_s.DrawText(g, status_icon_w + icon_pos, smallFontH + icon_pos - 2, " " + ammo);

        g.setColor(0xFFFFFF);
        // White dividers at x = barW4 + 2 and 3 * barW4 + 2 separate the outer columns from the
        // bars.
        g.drawLine(barW4+2, 4, barW4 + 2, (smallFontH<<1) - 2);

        spr_status_icon.setFrame(2);
        spr_status_icon.setPosition(barW4+icon_pos, 4);
        spr_status_icon.paint(g);

        g.setColor(0xFF0000);
        // Bars start after the icon plus 6 pixels, at barW4 + 6 + status_icon_w.
        g.fillRect(barW4+6+status_icon_w, 4, healthBarW, status_icon_h);


        spr_status_icon.setFrame(3);
        spr_status_icon.setPosition(barW4+icon_pos, smallFontH + 4);
        spr_status_icon.paint(g);

        g.setColor(0x0000FF);
        g.fillRect(barW4+6+status_icon_w, smallFontH + 4, oxygenBarW, status_icon_h);


         g.setColor(0xFFFFFF);
        g.drawLine((barW4*3)+2, 4, (barW4*3) + 2, (smallFontH<<1) - 2);



        // 128-wide screens skip the depth icon and centre the numbers in the whole column.
        if(Defines.WIDTH == 128)
        {
            String deepValue = ((playerDeep/10) + "M");
            bmpFont_s.DrawText(g, ((barW4*3) + icon_pos + ((barW4 - bmpFont_s.GetTextWidth(deepValue))>>1)), icon_pos-2, deepValue);

             deepValue = ((playerBest/10) + "M");
            bmpFont_s.DrawText(g, ((barW4*3) + icon_pos + ((barW4 - bmpFont_s.GetTextWidth(deepValue))>>1)), smallFontH + icon_pos-2, deepValue);
        }
        else{
            // Elsewhere the numbers are centred in the part of the last column right of the icon.
            String deepValue = ((playerDeep/10) + "M");
            bmpFont_s.DrawText(g, ((barW4*3) + icon_pos + status_icon_w + ((barW4 - status_icon_w - bmpFont_s.GetTextWidth(deepValue))>>1)), icon_pos-2, deepValue);

             deepValue = ((playerBest/10) + "M");
            bmpFont_s.DrawText(g, ((barW4*3) + icon_pos + status_icon_w + ((barW4 - status_icon_w - bmpFont_s.GetTextWidth(deepValue))>>1)), smallFontH + icon_pos-2, deepValue);

            spr_status_icon.setFrame(4);
            spr_status_icon.setPosition((barW4*3) + icon_pos + 2, smallFontH + 4);
            spr_status_icon.paint(g);
        }
    }

  /**
   * Layers the play screen back to front: background, bubbles, bonuses, diver, enemies, shot,
   * gauge, particles, status bar, menu key and any achievement popup.
   */
  public void paintGame(Graphics g)
  {
        paintGameBackground(g);
        paintBubblesLayer1(g);
        paintGameObjectsBonus(g);
        paintPlayer(g);
        paintGameObjectsEnemy(g);

        paintFire(g);

        paintBubblesLayer2(g);
        paintDeepBar(g);
        Particles.paintParticles(g);
        paintTopBar(g);
        paintGameFnButton(texts.getHashedString("MENU"), BTN_LEFT, g);
        // The popup stays for ACHIEV_DELAY ticks as updateAchiev counts it down.
        if(showAchiev > 0)
        {
            achievementCompleted(g, achievementValue1, achievementValue2, achievementImage);
        }


  }

 /** Painting of the main menu **/

  public void paintMainMenu(Graphics g)
  {
	// The menu screens draw the splash as backdrop and the selected entry on top.
	paintSplash(g);
    paintMenuItem(menuItems[menuSelected], g);
  }

  public void paintContinueMenu(Graphics g)
  {
    paintSplash(g);
    paintMenuItem(continueMenuItems[continueMenuSelected], g);
  }
  /** Painting of the options menu **/

  public void paintOptions(Graphics g)
  {
    // Shows the option name followed by its current on/off text.
    paintSplash(g);
    paintMenuItem(optionItems[optionSelected] + optionValues[optionSelected], g);

  }

   /**
    * The game menu draws only its entry bar, with no backdrop of its own.
    */
   public void paintGameMenu(Graphics g)
  {
    paintMenuItem(gameMenuItems[gameMenuSelected], g);
  }



  /**
   * Compares the canvas width with the stored one: growing wider pauses via hideNotify and sets
   * wrongSize, shrinking back resumes via showNotify; each transition fires once and adopts the
   * new size.
   */
  public void checkOrientation()
  {
	  if(Defines.WIDTH != getWidth())
	  {
		  if(getWidth() > Defines.WIDTH)
		  {
			  if(!wrongSize)
			  {
				  hideNotify();
				  wrongSize=true;
				  Defines.WIDTH = getWidth();
				  Defines.HEIGHT = getHeight();
			  }
		  }
		  else
		  {
			  if(wrongSize)
			  {
				  showNotify();
				  wrongSize = false;
				  Defines.WIDTH = getWidth();
			      Defines.HEIGHT = getHeight();
			  }
		  }
	  }
  }

  /**
   * Re-reads the canvas size on every paint, switches to the landscape warning when width - 3
   * exceeds height (pausing on entry and resuming on exit, once each), and otherwise dispatches to
   * the painter of the current mode; modes without a case here paint nothing.
   */
  public void paint(Graphics g)
  {
    Defines.WIDTH = getWidth();
    Defines.HEIGHT = getHeight();

    trace("WIDTH :" + Defines.WIDTH);
    trace("HEIGHT :" + Defines.HEIGHT);

	if (firstPaint)
        firstPaint=false;

    // Each paint starts with the full-screen clip.
    g.setClip(0,0,Defines.WIDTH, Defines.HEIGHT);

    /** landscape orientation is not supported **/
    if((Defines.WIDTH-3)>Defines.HEIGHT)
    {
        if(!wrongSize) hideNotify();
        wrongSize=true;
    }
    else
    {
        if(wrongSize) showNotify();
	    wrongSize=false;
    }

    if(!wrongSize)
	{
	switch(mode)
	{
		case Defines.MODE_LOGO: paintLogo(g); break;
		case Defines.MODE_SPLASH: paintSplash(g); break;
		case Defines.MODE_SOUNDS: paintEnableSounds(g); break;
		case Defines.MODE_MAIN_MENU: paintMainMenu(g); break;
		case Defines.MODE_OPTIONS: paintOptions(g); break;
                case Defines.MODE_INSTRUCTIONS: paintInstructions(g); break;
                case Defines.MODE_GAME: paintGame(g); break;
                case Defines.MODE_GAME_MENU: paintGameMenu(g); break;
                case Defines.MODE_SHOP: paintShop(g); break;
                case Defines.MODE_NEXT_DAY: paintClockScreen(g); break;
                case Defines.MODE_DAY_RESULT: paintDayResult(g); break;
		case Defines.MODE_CONTINUE: paintContinueMenu(g); break;
                case Defines.MODE_TUTORIAL: paintTutorial(g); break;
	}

    }
	else
    {
            paintWarningLAndscape(g);
    }

  }

  // keyStates bits: 2 up, 4 left, 0x20 right, 0x40 down, 0x100 fire, 0x200 left soft key, 0x400 right soft key
  public void updateKeysForRun()
  {
    // Only direction bits feed the tick; fire and soft keys act at press time in keyPressed_Game.
    playerLeft = (keyStates & 0x4) != 0;
    playerRight = (keyStates & 0x20) != 0;
    playerUp = (keyStates & 0x2) != 0;
    playerDown = (keyStates & 0x40) != 0;
  }

    /**
     * Wall-clock milliseconds for the tick pacing.
     */
    public static long now()
    {
          return System.currentTimeMillis();
    }

   /**
    * Raises each bubble by its size per tick, half while slowing, and moves it back below the
    * bottom once it is fully above the top; size 6 rises 6, or 3 while slowing.
    */
   public void updateBubbles()
   {
        for(int i = 0; i < MAX_BUBBLES; i++)
        {
            if(playerUp)
                bubleY[i] -= (bubleSize[i]>>1);
            else
                bubleY[i] -= bubleSize[i];

            // Wraps once the bubble is its own size above the top, e.g. size 5 when y < -5.
            if(bubleY[i] < -bubleSize[i])
            {
                bubleY[i] = Defines.HEIGHT + bubleSize[i];
            }
        }
   }


   /**
    * Draws the scrollable instructions over the splash, clipped to the box, with arrows while more
    * text lies above or below.
    */
   public void paintInstructions(Graphics g)
   {
    paintSplash(g);


    paintTable(ITEM_OFFSET, ITEM_OFFSET, Defines.WIDTH - (ITEM_OFFSET<<1), Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<1) - ITEM_OFFSET, 0x29ABE2, g);

    g.setClip(ITEM_OFFSET<<1, ITEM_OFFSET<<1, Defines.WIDTH - (ITEM_OFFSET<<2), Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<2) - ITEM_OFFSET);
    cFont.drawLineSeparatedText(vecInstructions, 0, ITEM_OFFSET<<1, (ITEM_OFFSET<<1) + tableMove, cFontW, 10000, g);
    g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

    // scroll arrows
    if(tableMove < 0)
    {
        sprSipky.setFrame(0);
        sprSipky.setPosition((Defines.WIDTH - sipkaW)>> 1, ITEM_OFFSET - (sipkaH>>1));
        sprSipky.paint(g);
    }

          // The down arrow shows while tableMove is still above its lowest value -(cFontH -
          // instructionH).
          if(tableMove > -(cFontH - instructionH))
    {
        sprSipky.setFrame(1);
        sprSipky.setPosition((Defines.WIDTH - sipkaW)>>1, Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<1) - (sipkaH>>1));
        sprSipky.paint(g);
    }

    paintFnButton(texts.getHashedString("BACK"), BTN_LEFT, g);

   }

  /**
   * Frees slot id by writing INT_NULL to all its fields; the add methods reuse any slot whose
   * objectX is INT_NULL.
   */
  public void removeObject(int id)
  {
      objectX[id] = INT_NULL;
      objectY[id] = INT_NULL;
      objectW[id] = INT_NULL;
      objectH[id] = INT_NULL;
      objectSpeed[id] = INT_NULL;
      objectOrientation[id] = INT_NULL;
      objectType[id] = INT_NULL;
      objectSpec[id] = INT_NULL;
  }

  /***********************
  * LOGIC - GAME *
  ************************/

  public void getDamage(int damage)
  {
        // The first damage ever taken unlocks achievement 1 and queues its popup.
        if(shopAchiev[1] == false)
        {
            shopAchiev[1] = true;
            achievementValue1 = texts.getHashedString("PRVA_KRV");
            achievementValue2 = texts.getHashedString("PRVA_KRV2");
            try{ achievementImage= Image.createImage(resource+"/b1.png" ); }catch(Exception ex){}
            showAchiev = ACHIEV_DELAY;
        }
      // One blood particle per point of damage.
      genrateBlood(damage);
      health -= damage;
      updateHealthBar();

      // Health at 0 or below ends the day.
      if(health <= 0)
          modeDayresult(texts.getHashedString("KONIEC_DNA"));
  }

  /**
   * Applies a collected bonus: aid and oxygen add a sixth of their maximum, capped at it; ammo
   * adds one; gold adds by coin value and counts toward the coin achievement.
   */
  public void applyBonus(int type, int bSpec)
  {
      if(type == BONUS_AID)
        {
            // E.g. MAX_HEALTH 120 adds 20, capped at 120.
            health += (MAX_HEALTH/6);
            if(health > MAX_HEALTH)
                health = MAX_HEALTH;
             updateHealthBar();
        }
      else if(type == BONUS_OXY)
        {
            // E.g. MAX_OXY 115 adds 19.
            oxygen += (MAX_OXY/6);
            if(oxygen > MAX_OXY)
                oxygen = MAX_OXY;
             updateOxygenBar();
        }
      else if(type == BONUS_AMMO)
        {
            ammo += 1;
        }
      else if(type == BONUS_GOLD)
        {
            if(bSpec == 2)
            gold += 50;
            else if(bSpec == 1)
            gold += 100;
            else if(bSpec == 0)
            gold += 250;

            // goldCollected counts coins in the current run and is reset in setValuesForStart, so
            // the 20 coins must come in one run.
            if(ACH_GOLD_20 == false)
            {
                goldCollected++;
                if(goldCollected >= 20)
                {
                    ACH_GOLD_20 = true;
                    shopAchiev[3] = true;
                    achievementValue1 = texts.getHashedString("POZBIERAJ");
                    achievementValue2 = texts.getHashedString("20MINCI");
                    try{ achievementImage= Image.createImage(resource+"/b2.png"); }catch(Exception ex){}
                    showAchiev = ACHIEV_DELAY;
                }
            }

        }
  }
        /** ACHIEVMENTS **/
        public boolean ACH_DEEP_500 = false;
        /**
         * Unlock flags for this canvas; shopAchiev holds the flags the shop displays.
         */
        public boolean ACH_DEEP_1000 = false;
        public boolean ACH_DEEP_1500 = false;

        public boolean ACH_GOLD_20 = false;
        /**
         * Coins picked up in the current run.
         */
        public static int goldCollected;

        public boolean ACH_ENEMY1_10 = false;
        public boolean ACH_ENEMY2_10 = false;
        public boolean ACH_ENEMY3_10 = false;

/**
 * Wipes progress back to first-run defaults (best depth, gold, day, limits, speeds, upgrades and
 * achievements), calls state.saveGame with that state and sets the clock screen.
 */
public void resetSavedGame()
{
    playerBest =0;
    gold = 0;
    day = 1;
    MAX_HEALTH = 50;
    MAX_OXY = 50;
    START_AMMO = 0;
    LUCK = 0;
    valueForTable = 0;

    // Speeds follow the same screen-size rule as the constructor.
    if ((Defines.WIDTH == 480 && ( (Defines.HEIGHT != 360 && Defines.HEIGHT != 320)) ))
      {trace("HIGH SPEED");PLAYER_SPEED = 8; max_vel = 10; vel_inc = 2;}
    else
      {trace("NORMAL SPEED");PLAYER_SPEED = 4; max_vel = 5; vel_inc = 1; }

    upgrade = new int[][] { {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    shopAchiev = new boolean [] {false, false, false, false, false, false, false, false, false, false};
    ACH_DEEP_500 = ACH_DEEP_1000 = ACH_DEEP_1500 = ACH_GOLD_20 = false;

    // The wiped state is saved at once.
    state.saveGame(State.RS_LOADSAVE);
    mode = Defines.MODE_NEXT_DAY;
}

        public static int menu_arrow_w, menu_arrow_h;

        /**
         * Continue menu: 0 goes to the clock screen, 1 wipes the save and restarts at the tutorial
         * with its sprites loaded, 2 returns to the main menu.
         */
        public void enterContinueMenuItem(int idx)
        {
            switch(idx)
            {
                case 0: mode = Defines.MODE_NEXT_DAY; break;
                case 1:
                          resetSavedGame();
                          // Set after resetSavedGame, which clears it, so the score key is offered
                          // after the first day.
                          valueForTable = 1;
                          tutorialStep = new int[] {0, 0, 0, 0, 0, 0, 0};
                          tutorialCounter = 0;
                          mode = Defines.MODE_TUTORIAL;
                          freeSplash();
                          loadDiver();
                          loadEnemies();
                break;
                case 2:  menuSelected = 0; mode = Defines.MODE_MAIN_MENU; break;
            }

        }

        /**
         * Main menu: 0 starts a game, through the continue menu when a best depth exists and
         * straight into the tutorial otherwise; 1 options, 2 instructions, 3 score screen, 4 stops
         * music and calls X.quitApp.
         */
        public void enterMainMenuItem(int idx)
        {
            switch(idx)
            {
                case 0:
                    setValuesForStart();
                    // A positive best depth means earlier progress, so the player chooses between
                    // continuing and resetting.
                    if(playerBest > 0)
                    {
                        continueMenuSelected = 0; mode = Defines.MODE_CONTINUE;
                    }
                    else
                    {
                        tutorialStep = new int[] {0, 0, 0, 0, 0, 0, 0};
                        tutorialCounter = 0;
                        mode = Defines.MODE_TUTORIAL;
                        freeSplash();
                        loadDiver();
                        loadEnemies();
                    }

                break;
                case 1:     optionSelected = 0; mode = Defines.MODE_OPTIONS; break;
                case 2:
                    mode = Defines.MODE_INSTRUCTIONS;
                    // modeInstructions lays the text out and sets the mode itself.
                    modeInstructions();
                break;
                case 3:
                    mode = Defines.MODE_TOP_SCORE;
                    X.singleton.startScoreCanvas(true);
                break;
                case 4:
                    if(music) {music = false; X.soundManager.Stop();}
                    X.quitApp();
                break;
            }
        }

        /**
         * Toggles music (0) or vibration (1), updating the option text and the matching game menu
         * entry; track is the sound started when music turns on, and 2 goes back to the main menu.
         */
        public void enterOptionItem(int idx, int track)
        {
            switch(idx)
            {
                case 0:
                    if(music)
                    {

                        optionValues[0] = (" "+texts.getHashedString("OFF"));
                        music = false;
                        X.soundManager.Stop();
                    }
                    else
                    {

                        optionValues[0] = (" "+texts.getHashedString("ON"));
                        music = true;
                        X.soundManager.Play(track, -1);
                    }
                    // Keeps the game menu's music entry showing the same value as the options
                    // screen.
                    gameMenuItems[1] = optionItems[0] + optionValues[0];

                break;
                case 1:
                    if(vibrations)
                    {
                        optionValues[1] = (" "+texts.getHashedString("OFF"));
                        vibrations = false;
                    }
                    else
                    {
                        optionValues[1] = (" "+texts.getHashedString("ON"));
                        vibrations = true;
                        // A short vibration confirms the setting is back on.
                        vibrate(80);

                    }


                    gameMenuItems[2] = optionItems[1] + optionValues[1];
                break;
                case 2: menuSelected = 0; mode = Defines.MODE_MAIN_MENU; break;
            }
        }

        /**
         * Game menu: 0 resumes, 1 and 2 toggle music and vibration, 3 leaves to the main menu with
         * the menu track and frees the play sprites.
         */
        public void enterGameMenuItem(int idx)
        {
            switch(idx)
            {
                case 0:
                    mode = Defines.MODE_GAME;
                break;
                case 1: enterOptionItem(0, X.SND_GAME); break;
                case 2: enterOptionItem(1, X.SND_MENU); break;
                case 3:
                    menuSelected = 0;
                    X.soundManager.Stop();
                    X.soundManager.Play(X.SND_MENU, -1);
                    mode = Defines.MODE_MAIN_MENU;
                    // A later new game or continue loads these sprites again before play.
                    freeGameResources();
                break;
            }
        }

        long  start;
        long end;
        /**
         * One play tick for the world: advances depth and the record, animation counters and rock
         * scroll, moves every object, resolves shot hits with particles, kill counts and
         * achievements, and resolves contact with the diver as a bonus pickup or damage.
         */
        public void updateGameObjects()
        {
            //Remove objects above the display
        for(int i = 0; i < MAX_OBJECTS; i++)
        {

            // Frees objects that have risen fully above the top; empty slots also match, since
            // INT_NULL is far negative, and are simply cleared again.
            if(objectY[i] < - objectH[i])
                removeObject(i);
        }

        //Update objects position
        int step_val = PLAYER_SPEED;
        // Holding up slows the scroll to 3 pixels per tick, 6 on the large screens, whatever the
        // speed upgrades.
        if(playerUp)
        {
            if ((Defines.WIDTH == 480 && ((Defines.HEIGHT != 360 && Defines.HEIGHT != 320)) ))
                step_val = 6;
            else
                step_val = 3;
        }


        // Depth grows by 2 at full speed and 1 while slowing, so speed upgrades move the view
        // faster but not the depth count.
        if(step_val == PLAYER_SPEED) playerDeep += 2;
        else playerDeep += 1;


        // A new best depth shows the record popup once per run and flags the run for the score
        // table.
        if(playerDeep > playerBest)
        {
            if(!showRecord)
            {
                showRecord = true;
                valueForTable = 1;
                achievementValue1 = texts.getHashedString("NOVY");
                achievementValue2 = texts.getHashedString("REKORD");

                try{ achievementImage= Image.createImage(resource+"/record.png"); }catch(Exception ex){}
                showAchiev = ACHIEV_DELAY;
            }


            // From here on playerBest tracks the current depth, so it equals playerDeep for the
            // rest of a record run.
            playerBest = playerDeep;
        }

        /** Animation frame update **/
        if(frame_update == 3)
        {
            // frame_update counts 0..3, so objects_frame advances every fourth tick and wraps to 0
            // after reaching frame_reset.
            if(objects_frame >= frame_reset)
                objects_frame = 0;
            else objects_frame++;


            frame_update = 0;
        }
        else
            frame_update++;

        // Rock tiles scroll with the world; a tile fully above the top jumps down two tile
        // heights, below the other one.
        skaly_y1 -= step_val;
        skaly_y2 -= step_val;
        if(skaly_y1 <= - skaly_h) skaly_y1 += (skaly_h<<1);
        if(skaly_y2 <= - skaly_h) skaly_y2 += (skaly_h<<1);

        for(int i = 0; i < MAX_OBJECTS; i++)
        {
            if(objectX[i] != INT_NULL)
            {
                objectY[i] -= step_val;
                // Octopuses move in pulses of 5 down to 1 pixels as the animation counter
                // advances, in the direction of their speed sign, rather than at a steady speed.
                if(objectSpec[i] == ENEMY_5 && objectType[i] == OBJ_ENEMY)
                {
                    if(objectSpeed[i] > 0)
                    objectX[i] += octopus_frame - (objects_frame % octopus_frame );
                    else
                    objectX[i] -= octopus_frame - (objects_frame % octopus_frame );
                }
                else
                    objectX[i] += objectSpeed[i];

                // shot hits an enemy
                if(fireX != INT_NULL && objectType[i] == OBJ_ENEMY)
                {
                    int difX = Math.abs(fireX - objectX[i]);
                    int difY = Math.abs(fireY - objectY[i]);
                    // + binds tighter than >>, so the hit box is (4 + objectW) / 2 by (10 +
                    // objectH) / 2; a 40-wide enemy is hit within 22 pixels horizontally.
                    if(difX < (4 + objectW[i]>>1) && difY < (10 + objectH[i]>>1))
                    {
                        // Counted by kind; bombs count in slot 5.
                        enemyKilled[objectSpec[i]]++;

                    // Twenty particles burst from the hit: black for a bomb, blood colours
                    // otherwise.
                    for(int p = 0; p < 20; p++)
                    {
                        int part_x_vel = getRandomInt(15);
                        int part_y_vel = getRandomInt(15);
                        int part_x_acc = getRandomInt(4) + 1;
                        int part_y_acc = getRandomInt(4) + 1;

                        if(objectSpec[i] == ENEMY_6)
                            Particles.createParticle(objectX[i] + moveX, objectY[i], Defines.HEIGHT, part_x_vel, part_y_vel, part_x_acc, part_y_acc, getRandomUInt(2) + 2, 0x000000);
                        else
                            Particles.createParticle(objectX[i] + moveX, objectY[i], Defines.HEIGHT, part_x_vel, part_y_vel, part_x_acc, part_y_acc, getRandomUInt(2) + 2, bloodColor[getRandomUInt(4)]);

                    }
                        // Frees the enemy and the shot; the slot's INT_NULL values keep the
                        // contact test below from matching.
                        removeObject(i);
                        fireX = INT_NULL; fireY = INT_NULL;
                        // Each kind reaching 10 kills unlocks its achievement once; if several
                        // unlock in the same hit, the last one's popup is shown.
                        if(shopAchiev[0] == false && enemyKilled[0] >= 10)
                        {
                            ACH_ENEMY1_10 = true;
                            shopAchiev[0] = true;
                            achievementValue1 = texts.getHashedString("ZABI");
                            achievementValue2 = texts.getHashedString("10XMEDUZA");

                            try{ achievementImage= Image.createImage(resource+"/a1.png"); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                        }

                        if(shopAchiev[2] == false && enemyKilled[1] >= 10)
                        {
                            shopAchiev[2] = true;
                            achievementValue1 = texts.getHashedString("ZABI");
                            achievementValue2 = texts.getHashedString("10XKOSATKA");
                             try{ achievementImage= Image.createImage(resource+"/a2.png"); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                            achievementValue = "SHARK KILLER 10/10";
                            showAchiev = ACHIEV_DELAY;
                        }

                        if(shopAchiev[4] == false && enemyKilled[2] >= 10)
                        {
                            shopAchiev[4] = true;
                            achievementValue1 = texts.getHashedString("ZABI");
                            achievementValue2 = texts.getHashedString("10XZRALOK");
                            try{ achievementImage= Image.createImage(resource+"/a3.png"); }catch(Exception ex){}
                             showAchiev = ACHIEV_DELAY;
                        }

                        if(shopAchiev[6] == false && enemyKilled[3] >= 10)
                        {
                            shopAchiev[6] = true;
                            achievementValue1 = texts.getHashedString("ZABI");
                            achievementValue2 = texts.getHashedString("10XRAJA");
                            try{ achievementImage= Image.createImage(resource+"/a4.png"); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                        }

                        if(shopAchiev[8] == false && enemyKilled[4] >= 10)
                        {
                            shopAchiev[8] = true;
                            achievementValue1 = texts.getHashedString("ZABI");
                            achievementValue2 = texts.getHashedString("10XCHOBOTNICA");
                            try{ achievementImage= Image.createImage(resource+"/a5.png"); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                        }

                    }

                }

                // collision of the player with a bonus or an enemy
                int diffX = Math.abs(playerX - (objectX[i] + moveX));
                int diffY = Math.abs(playerY - objectY[i]);
                // Contact box: half the sum of the diver box and the object size on each axis,
                // comparing the diver's screen x with the object's world x plus moveX.
                if(diffX < playerW + objectW[i]>>1 && diffY < playerH + objectH[i]>>1)
                {
                    if(objectType[i] == OBJ_BONUS)
                    {
                        applyBonus(objectSpec[i], objectOrientation[i]);

                        for(int p = 0; p < 20; p++)
                        {
                            int part_x_vel = getRandomInt(15);
                            int part_y_vel = getRandomInt(15);
                            int part_x_acc = getRandomInt(4) + 1;
                            int part_y_acc = getRandomInt(4) + 1;
                            Particles.createParticle(objectX[i] + moveX, objectY[i], Defines.HEIGHT, part_x_vel, part_y_vel, part_x_acc, part_y_acc, getRandomUInt(3) + 2, bonusColor[getRandomUInt(4)]);
                        }
                        // Bonus pickups burst 20 particles in bonus colours and free the slot.
                        removeObject(i);
                    }
                    else if(objectType[i] == OBJ_ENEMY)
                    {
                        // A bomb is consumed and deals a quarter of MAX_HEALTH (12 of 50) with
                        // vibration and an explosion; other enemies stay and deal kind + 2 on
                        // every tick of overlap, 2 for ENEMY_1 up to 6 for ENEMY_5.
                        if(objectSpec[i] == ENEMY_6)
                        {
                            removeObject(i);
                            getDamage(MAX_HEALTH>>2);
                            vibrate(80);

                            genrateBombExplode();
                        }
                        else
                            getDamage(objectSpec[i] + 1 + 1);
                    }
                }
            }
            // A second removal check after movement; only the position fields are cleared here.
            if(objectY[i] < - objectH[i])
            {
                objectX[i] = INT_NULL;
                objectY[i] = INT_NULL;
            }
        }
        }

        /**
         * Tutorial version of the world tick: records the combined steps once the step before is
         * done, slows the scroll after step 1, and advances animation and rocks; no depth,
         * spawning or contact.
         */
        public void updateGameObjectsTutorial()
        {
        int step_val = PLAYER_SPEED;

        // Step 4 needs up and left together after the shot step, step 5 up and right after step 4.
        if(playerUp && playerLeft && tutorialStep[3] == 1)
            tutorialStep[4] = 1;
        if(playerUp && playerRight && tutorialStep[4] == 1)
            tutorialStep[5] = 1;

        // Step 2 counts only after step 1 and slows the rocks to 3 pixels per tick.
        if(playerUp && tutorialStep[1] == 1)
        {
            tutorialStep[2] = 1;
            step_val = 3;
        }



        /** Animation frame update **/
        if(frame_update == 3)
        {
            if(objects_frame >= frame_reset)
                objects_frame = 0;
            else objects_frame++;
            frame_update = 0;
        }
        else
            frame_update++;

        skaly_y1 -= step_val;
        skaly_y2 -= step_val;
        if(skaly_y1 <= - skaly_h) skaly_y1 += (skaly_h<<1);
        if(skaly_y2 <= - skaly_h) skaly_y2 += (skaly_h<<1);
        }

        /**
         * Spawns intenzitaKrvi particles at the diver's lower half with random sideways speed;
         * part_direction follows the sign of that speed.
         */
        static void genrateBlood(int intenzitaKrvi)
        {
            for(int i = 0; i < (intenzitaKrvi); i++)
            {
                int part_x_vel = getRandomInt(11);
                int part_y_vel = getRandomInt(3);
                int part_direction = part_x_vel < 0 ? -1 :1;
                int part_y_acc = getRandomInt(3) + 1;
                // Start x varies by up to 3 pixels either side of the diver centre.
                Particles.createParticle(playerX + getRandomInt(4), playerY + (playerH >> 1), Defines.HEIGHT, part_x_vel, part_y_vel, part_direction, part_y_acc, getRandomUInt(3) + 1, bloodColor[getRandomUInt(4)]);

            }
        }
        /**
         * Spawns twenty particles at the diver in blood colours for a bomb hit.
         */
        static void genrateBombExplode()
        {
            for(int i = 0; i < (20); i++)
            {
                int part_x_vel = getRandomInt(15);
                int part_y_vel = getRandomInt(15);
                int part_x_acc = getRandomInt(4) + 1;
                int part_y_acc = getRandomInt(4) + 1;

                Particles.createParticle(playerX, playerY + (playerH >> 1), Defines.HEIGHT, part_x_vel, part_y_vel, part_x_acc, part_y_acc, getRandomUInt(3) + 2, bloodColor[ getRandomUInt(4) ]);

            }
        }


        /**
         * Prepares a fresh run from the current limits: refills health and oxygen, sets ammo to
         * START_AMMO, zeroes depth, coins and the shot, recentres view and diver, clears particles
         * and frees every slot.
         */
        public void setValuesForStart()
        {
            // No best depth yet suppresses the record popup for this run.
            if (playerBest > 0)
                showRecord = false;
            else
                showRecord = true;

            // Kill counts for kinds 0 to 4 restart each run.
            enemyKilled[0] = 0;enemyKilled[1] = 0;enemyKilled[2] = 0;
            enemyKilled[3] = 0;
            enemyKilled[4] = 0;
            health = MAX_HEALTH;
            oxygen = MAX_OXY;
            ammo = START_AMMO;
            playerDeep = 0;
            goldCollected = 0;
            fireX = INT_NULL;
            fireY = INT_NULL;
            showAchiev = 0;
            moveX = 0;
            playerX = Defines.WIDTH >> 1;
            Particles.resetParticles();
            updateHealthBar();
            updateOxygenBar();
            resetGame();

        }

        /**
         * Game loop on mainThread: at most one tick per 25 ms; each tick reads the direction keys,
         * advances the current mode, requests a repaint and sleeps iSleep ms. It ends once
         * mainThread no longer refers to the running thread.
         */
        public void runLoop()
        {

		  while(Thread.currentThread() == mainThread)
		  {
              runStart = now();

              // Spins without sleeping until 25 ms have passed since the end of the last tick;
              // runEnd starts at 0, so the first tick runs at once.
              if (runStart - runEnd < 25L) continue;

              Thread.yield();
			  updateKeysForRun();

              if(tilt)
              {
              }

		  switch(mode)
		  {
                    case Defines.MODE_LOGO:
                        // Logo and splash each last splashDelay ticks; the logo image is dropped
                        // on leaving.
                        splashCounter++; if(splashCounter > splashDelay) {mode = Defines.MODE_SPLASH; logo = null; System.gc(); splashCounter = 0;}
                    break;
                    case Defines.MODE_SPLASH:

                        splashCounter++; if(splashCounter > splashDelay) {mode = Defines.MODE_SOUNDS; splashCounter = 0;}
                    break;
                    case Defines.MODE_INSTRUCTIONS:
                        runInstruction();
                    break;
                    case Defines.MODE_GAME:
                        // depth achievements: 500, 1000, 1500 M
                        if(ACH_DEEP_500 == false && playerDeep >= 5000)
                        {
                            // The else-if chain unlocks at most one depth achievement per tick, in
                            // depth order.
                            ACH_DEEP_500 = true;
                            shopAchiev[5] = true;
                            achievementValue1 = texts.getHashedString("DOSIAHNI");
                            achievementValue2 = "500M";
                             try{  achievementImage= Image.createImage(resource+"/b3.png" ); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                        }
                        else if(ACH_DEEP_1000 == false && playerDeep >= 10000)
                        {

                            ACH_DEEP_1000=true;
                            shopAchiev[7] = true;
                            achievementValue1 = texts.getHashedString("DOSIAHNI");
                            achievementValue2 = "1000M";
                            try{ achievementImage= Image.createImage(resource+"/b4.png"); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                        }
                        else if(ACH_DEEP_1500 == false && playerDeep >= 15000)
                        {
                            ACH_DEEP_1500=true;
                            shopAchiev[9] = true;
                            achievementValue1 = texts.getHashedString("DOSIAHNI");
                            achievementValue2 = "1500M";
                            try{ achievementImage= Image.createImage(resource+"/b5.png" ); }catch(Exception ex){}
                            showAchiev = ACHIEV_DELAY;
                        }


                        // Objects move and collide first, then bubbles, oxygen, shot, popup and
                        // particles update, and only then may new objects spawn below the screen.
                        updateGameObjects();

                        updateBubbles();
                        updateOxygenLevel();
                        updateFire();
                        updateAchiev();
                        Particles.updateParticles();

                        // Each tick spawns an enemy with a chance of 1 in 12 and a bonus with 1 in
                        // (40 - LUCK).
                        if(getRandomUInt(12) == 0)
                            addGameObjectEnemy();
                        if(getRandomUInt(40 - LUCK) == 0)
                            addGameObjectBonus();

                        //PLAYER & MOVEX
                        if(playerLeft)
                        {
                            // Left ramps x_vel up by vel_inc to max_vel; a diver right of centre
                            // walks back first, then the view pans until moveX reaches
                            // MAP_WIDTH/4, and only then the diver moves, stopping half a diver
                            // width from the edge. max_vel 5 with vel_inc 1 reaches full speed in
                            // 5 ticks.
                            if((x_vel + vel_inc) <= max_vel)
                            x_vel += vel_inc;
                            else x_vel = max_vel;

                            if(playerX > Defines.WIDTH>>1)
                                playerX -= x_vel;
                            else if(moveX < MAP_WIDTH>>2)
                            {
                                moveX += x_vel;
                            }
                            else
                            {
                                if(playerX > (diver_w >> 1) + 0) playerX -= x_vel;
                            }

                        }
                        else if(playerRight)
                        {
                            // Right mirrors left with a negative x_vel, so playerX -= x_vel moves
                            // the diver right.
                            if((x_vel - vel_inc) >= -max_vel)
                            x_vel -= vel_inc;
                            else x_vel = -max_vel;

                            if(playerX < Defines.WIDTH>>1)
                                playerX -= x_vel;
                            else if(moveX > -(MAP_WIDTH>>2))
                            {
                                moveX += x_vel;
                            }
                            else
                            {
                                if(playerX < Defines.WIDTH - (diver_w >> 1)) playerX -= x_vel;
                            }
                        }
                        else
                        {
                            // With no direction held, x_vel decays by 1 toward 0 each tick.
                            if(x_vel > 0)
                                x_vel--;
                            else if(x_vel < 0)
                                x_vel++;

                                if(playerX > Defines.WIDTH>>1 && playerX < Defines.WIDTH>>1) playerX -= x_vel;
                        }
                    break;

                    case Defines.MODE_SHOP:
                        updateBubbles();
                    break;
                    case Defines.MODE_DAY_RESULT:
                        updateBubbles();
                    break;

                    case Defines.MODE_TUTORIAL:
                        // The prompt marquee waits scrollTextDelay ticks, then scrolls.
                        if(scrollTextDelay > 0)
                        scrollTextDelay--;
                    else
                        scrollTextX--;

                    // Switches between touch and key hints every 15 ticks.
                    tutorialCounter++;
                    if(tutorialCounter >= 15)
                    {
                        if(paintTouch)
                            paintTouch = false;
                        else
                            paintTouch = true;
                        tutorialCounter = 0;
                    }
                    updateBubbles();
		            updateFire();
                    updateGameObjectsTutorial();

                        if(playerLeft)
                        {
                            // Any left press marks step 0; right only works, and marks step 1,
                            // once step 0 is done.
                            tutorialStep[0] = 1;

                            if((x_vel + vel_inc) <= max_vel)
                            x_vel += vel_inc;
                            else x_vel = max_vel;

                            if(playerX > Defines.WIDTH>>1)
                                playerX -= x_vel;
                            else if(moveX < MAP_WIDTH>>2)
                            {
                                moveX += x_vel;
                            }
                            else
                            {
                                if(playerX > (diver_w >> 1) + 0) playerX -= x_vel;
                            }

                        }
                        else if(playerRight && tutorialStep[0] == 1)
                        {
                            tutorialStep[1] = 1;
                            if((x_vel - vel_inc) >= -max_vel)
                            x_vel -= vel_inc;
                            else x_vel = -max_vel;

                            if(playerX < Defines.WIDTH>>1)
                                playerX -= x_vel;
                            else if(moveX > -(MAP_WIDTH>>2))
                            {
                                moveX += x_vel;
                            }
                            else
                            {
                                if(playerX < Defines.WIDTH - (diver_w >> 1)) playerX -= x_vel;
                            }
                        }
                        else
                        {
                            if(x_vel > 0)
                                x_vel--;
                            else if(x_vel < 0)
                                x_vel++;

                                if(playerX > Defines.WIDTH>>1 && playerX < Defines.WIDTH>>1) playerX -= x_vel;
                        }
                    break;
                  }
	            repaint();

	            try
	            {
	                // Sleeps iSleep ms; any Throwable from the sleep is ignored.
	                Thread.sleep(iSleep);
	            }
	            catch (Throwable anyError)
	            {
                }
                // Marks the end of this tick for the 25 ms pacing test.
                runEnd = now();

            }
	}

  /**
   * Recomputes every key flag from the given code, gameKey and keyDown; with keyDown false, or a
   * code and action matching nothing such as 9999, every flag becomes false.
   */
  static final void updateKeys(int keyCode)
  {
    // Soft keys compare raw codes; the other flags also accept the matching game action, so arrow
    // keys and keypad digits both count.
    key_fn1 = keyDown && iLeftKey == keyCode;
    key_fn2 = keyDown && iRightKey == keyCode;
    key_fire = keyDown && (keyCode == KEY_NUM5 || gameKey == FIRE);
    key_left = keyDown && (keyCode == KEY_NUM4 || gameKey == LEFT);
    key_right = keyDown && (keyCode == KEY_NUM6 || gameKey == RIGHT);
    key_up = keyDown && (keyCode == KEY_NUM2 || gameKey == UP);
    key_down = keyDown && (keyCode == KEY_NUM8 || gameKey == DOWN);
    key_num0 = keyDown && keyCode == KEY_NUM0;
    key_num1 = keyDown && keyCode == KEY_NUM1;
    key_num2 = keyDown && keyCode == KEY_NUM2;
    key_num3 = keyDown && keyCode == KEY_NUM3;
    key_num4 = keyDown && keyCode == KEY_NUM4;
    key_num5 = keyDown && keyCode == KEY_NUM5;
    key_num6 = keyDown && keyCode == KEY_NUM6;
    key_num7 = keyDown && keyCode == KEY_NUM7;
    key_num8 = keyDown && keyCode == KEY_NUM8;
    key_num9 = keyDown && keyCode == KEY_NUM9;
  }

  /**
   * Ends a touch: in the instructions it clamps the scroll into range, in play and tutorial it
   * releases the touched zone's key, then releases every touch-mapped and soft key and clears the
   * key state, so no held direction survives.
   */
  protected void pointerReleased(int x, int y)
  {
    switch(mode)
    {
        case Defines.MODE_INSTRUCTIONS:
            instructionReleased = true;
            // Clamps overscroll from dragging into 0 .. -(cFontH - instructionH) and stops the
            // fling.
            if(tableMove > 0)
            {
                tableMove = 0;
                moveTableAcc = 0;
            }
            if(tableMove < -(cFontH - instructionH))
            {
                tableMove = -(cFontH - instructionH);
                moveTableAcc = 0;
            }
        break;
        case Defines.MODE_GAME:
        case Defines.MODE_TUTORIAL:
        {
            // Same grid as pointerPressed; releasing the zone's key clears its direction bits.
            int w3 = Defines.WIDTH/3, h3 = Defines.HEIGHT/3;
            if(y < h3)
            {
                if(x < w3) keyReleased(KEY_NUM1);
                else if(x < w3*3) keyReleased(KEY_NUM2);
                else keyReleased(KEY_NUM3);
            }
            else if(y >= h3)
            {
                if(x < w3) keyReleased(KEY_NUM4);
                else if(x > Defines.WIDTH - w3) keyReleased(KEY_NUM6);
                else keyReleased(KEY_NUM5);
            }
        }
        break;
    }

    // release all touch-mapped keys
    keyReleased(KEY_NUM1);
    keyReleased(KEY_NUM2);
    keyReleased(KEY_NUM3);
    keyReleased(KEY_NUM4);
    keyReleased(KEY_NUM5);
    keyReleased(KEY_NUM6);
    keyReleased(KEY_NUM7);
    keyReleased(KEY_NUM8);
    keyReleased(KEY_NUM9);
    keyReleased(KEY_NUM0);
    keyReleased(iLeftKey);
    keyReleased(iRightKey);
    // Drops keyDown, then clears the current key, action and flags.
    keyDown = false;
    invalidateKeys();
  }

  /**
   * Scrolls the instructions by the drag delta inside the text box and keeps that delta in
   * moveTableAcc as the fling speed for runInstruction.
   */
  protected void pointerDragged(int x, int y)
  {
    switch(mode)
    {
        case Defines.MODE_INSTRUCTIONS:
            if(x > ITEM_OFFSET<<1 && x < Defines.WIDTH - (ITEM_OFFSET<<1) && y > ITEM_OFFSET<<1 && y < Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<2))
            {
                // Delta since the last event; dragging down gives a positive value and moves the
                // text down.
                if(y < moveTableY)
                    moveTableAcc = -(moveTableY - y);
                else
                    moveTableAcc = y - moveTableY;
                tableMove += moveTableAcc;
                trace("ACC : " + moveTableAcc);
                moveTableY = y;
                instructionReleased = false;
            }
        break;
    }
  }

  /**
   * Splits the button row into thirds mapped to keys 4 (previous), 5 (select) and 6 (next).
   */
  public void menuTouch(int x, int y)
  {
    int w3 = Defines.WIDTH/3;
    // Only touches in the bottom button row count.
    if(y > Defines.HEIGHT - getBtnHeight() - ITEM_OFFSET)
    {
        if(x < w3) keyPressed_Game(KEY_NUM4);
        else if(x < w3<<1) keyPressed_Game(KEY_NUM5);
        else keyPressed_Game(KEY_NUM6);
    }
  }

  /**
   * Maps a touch in the button row to the left or right soft key when it lies within the label
   * width plus three margins from that side; a 40-wide label with ITEM_OFFSET 5 accepts x below 55
   * on the left.
   */
  public void fnkTouch(int x, int y, String str1, String str2)
  {
    if(y > Defines.HEIGHT - getBtnHeight() - ITEM_OFFSET)
    {
        if(x < bmpFont.GetTextWidth(str1) + ITEM_OFFSET*3) keyPressed_Game(iLeftKey);
        else if(x > Defines.WIDTH - bmpFont.GetTextWidth(str2) - ITEM_OFFSET*3) keyPressed_Game(iRightKey);
    }
  }

  /**
   * Turns touches into the keypad codes that keyPressed_Game handles, per mode: soft keys via
   * fnkTouch, menus via menuTouch, play and tutorial via a grid whose top third maps to keys 1, 2,
   * 3 and the rest to 4, 5, 6 by column; shop cells select on the first touch and buy on the
   * second.
   */
  protected void pointerPressed(int x, int y)
  {
    switch(mode)
    {
        case Defines.MODE_SOUNDS:
            fnkTouch(x, y, texts.getHashedString("YES"), texts.getHashedString("NO"));
        break;
        case Defines.MODE_MAIN_MENU:
            menuTouch(x, y);
        break;
        case Defines.MODE_OPTIONS:
            menuTouch(x, y);
        break;
        case Defines.MODE_INSTRUCTIONS:
            fnkTouch(x, y, texts.getHashedString("BACK"), "");
            // A touch inside the text box starts a drag and holds off the fling.
            if(x > ITEM_OFFSET<<1 && x < Defines.WIDTH - (ITEM_OFFSET<<1) && y > ITEM_OFFSET<<1 && y < Defines.HEIGHT - getBtnHeight() - (ITEM_OFFSET<<2))
            {
                moveTableY = y;
                instructionReleased = false;
            }
        break;
        case Defines.MODE_GAME:
        {
            int w3 = Defines.WIDTH/3, h3 = Defines.HEIGHT/3;
            // Checks the menu button area first; the grid mapping below runs for the same touch as
            // well.
            fnkTouch(x, y, texts.getHashedString("MENU"), "");
            if(y < h3)
            {
                // The top row combines slowing with steering: keys 1 and 3 set up plus left or
                // right.
                if(x < w3) keyPressed_Game(KEY_NUM1);
                else if(x < w3<<1) keyPressed_Game(KEY_NUM2);
                else keyPressed_Game(KEY_NUM3);
            }
            else if(y > h3)
            {
                if(x < w3) keyPressed_Game(KEY_NUM4);
                else if(x > Defines.WIDTH - w3) keyPressed_Game(KEY_NUM6);
                else keyPressed_Game(KEY_NUM5);
            }
        }
        break;
        case Defines.MODE_GAME_MENU:
            menuTouch(x, y);
        break;
        case Defines.MODE_SHOP:
        {
            fnkTouch(x, y, texts.getHashedString("MENU"), texts.getHashedString("DALEJ"));
            for(int i = 0; i < 5; i++)
            {
                for(int j = 0; j < 4; j++)
                {
                    // Hit test against each upgrade cell's rectangle; cells sit one icon size plus
                    // 2 apart.
                    if(x > (shop_img[0].getWidth()+ 2) *j + iconX && x < (shop_img[0].getWidth()+ 2) *j + iconX + shop_img[0].getWidth()
                            && y > (shop_img[0].getHeight() + 2) *i + iconY && y < (shop_img[0].getHeight() + 2) *i + iconY + shop_img[0].getHeight())
                    {
                        // Touching the already selected cell acts as fire, which buys it.
                        if(shop_select_x == j && shop_select_y == i)
                            keyPressed_Game(KEY_NUM5);
                        else
                        {
                            shop_select_x = j;
                            shop_select_y = i;
                        }
                    }
                }
            }
            for(int i = 0; i < 5; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    // Same test for the achievement cells, offset upgradeW + 3 to the right; they
                    // map to cursor columns 4 and 5.
                    if(x > (upgradeW + 3) + (achiev_img[0].getWidth()+ 2) *j + iconX && x < (upgradeW + 3) + (achiev_img[0].getWidth()+ 2) *j + iconX + achiev_img[0].getWidth()
                            && y > (achiev_img[0].getHeight() + 2) *i + iconY && y < (achiev_img[0].getHeight() + 2) *i + iconY + achiev_img[0].getHeight())
                    {
                        if(shop_select_x == j+4 && shop_select_y == i)
                            keyPressed_Game(KEY_NUM5);
                        else
                        {
                            shop_select_x = j+4;
                            shop_select_y = i;
                        }
                    }
                }
            }
        }
        break;
        case Defines.MODE_NEXT_DAY:
            fnkTouch(x, y, texts.getHashedString("OBCHOD"), texts.getHashedString("HRAT"));
        break;
        case Defines.MODE_DAY_RESULT:
            fnkTouch(x, y, texts.getHashedString("OBCHOD"), texts.getHashedString("SCORE"));
        break;
        case Defines.MODE_CONTINUE:
            menuTouch(x, y);
        break;
        case Defines.MODE_TUTORIAL:
        {
            int w3 = Defines.WIDTH/3, h3 = Defines.HEIGHT/3;
            // Only the right soft key (skip or play) matters here; the left label is empty.
            fnkTouch(x, y, "", texts.getHashedString("PRESKOCIT"));
            if(y < h3)
            {
                if(x < w3) keyPressed_Game(KEY_NUM1);
                else if(x < w3<<1) keyPressed_Game(KEY_NUM2);
                else keyPressed_Game(KEY_NUM3);
            }
            else if(y > h3)
            {
                if(x < w3) keyPressed_Game(KEY_NUM4);
                else if(x > Defines.WIDTH - w3) keyPressed_Game(KEY_NUM6);
                else keyPressed_Game(KEY_NUM5);
            }
        }
        break;
    }
  }

  /**
   * Per tick of the instructions screen: up and down keys set a speed of plus or minus 4; after
   * release the speed is added to tableMove and cut by tableAccDec toward 0, clamping at both
   * ends. With room to scroll, a last drag delta of 9 adds 9, 7, 5, 3 and 1, 25 pixels in all.
   */
  public void runInstruction()
  {
    if(playerUp)
        moveTableAcc = 4;
    else if(playerDown)
        moveTableAcc = -4;

    // scrolling with deceleration
    if(instructionReleased)
    {
        if(moveTableAcc > 0)
        {
            tableMove += moveTableAcc;
            moveTableAcc -= tableAccDec;
            if(moveTableAcc < 0)
                moveTableAcc = 0;
            if(tableMove > 0)
            {
                tableMove = 0;
                moveTableAcc = 0;
            }
        }
        else if(moveTableAcc < 0)
        {
            tableMove += moveTableAcc;
            moveTableAcc += tableAccDec;
            if(moveTableAcc > 0)
                moveTableAcc = 0;
            if(tableMove < -(cFontH - instructionH))
            {
                tableMove = -(cFontH - instructionH);
                moveTableAcc = 0;
            }
        }
    }
  }

  /**
   * Hardware key entry: records the code, resolves its game action except for soft keys, and
   * forwards to keyPressed_Game, which touch handlers also call directly.
   */
  protected void keyPressed(int keyCode)
  {
    keyDown = true;
    actualKeyCode = keyCode;
    gameKey = 9999;
    // Soft keys are matched by code only; getGameAction is not asked about them.
    if(actualKeyCode != iLeftKey && actualKeyCode != iRightKey)
        gameKey = getGameAction(actualKeyCode);
    keyPressed_Game(keyCode);
  }

  /**
   * Central input handler: diagonals 1, 3, 7 and 9 set two direction bits and clear the opposing
   * ones; single directions, fire and soft keys set their bit and perform the current mode's
   * action, such as menu cycling, shop cursor moves, shooting, buying and screen changes.
   */
  void keyPressed_Game(int keyCode)
  {
    updateKeys(keyCode);
    trace("KEY PRESSED : " + keyCode);
    trace("gameKey : " + gameKey);

    if(keyCode == KEY_NUM9)
    {
        // 9 is down plus right: sets 0x40 and 0x20 and clears up (2) and left (4).
        keyStates = keyStates | 0x40 | 0x20;
        keyStates &= ~6;
        trace("PRESSED 9");
    }
    else if(keyCode == KEY_NUM3)
    {
        // 3 is up plus right: sets 2 and 0x20 and clears left and down.
        keyStates = keyStates | 2 | 0x20;
        keyStates &= ~0x44;
        trace("PRESSED 3");
    }
    else if(keyCode == KEY_NUM7)
    {
        // 7 is down plus left: sets 0x40 and 4 and clears up and right.
        keyStates = keyStates | 0x40 | 4;
        keyStates &= ~0x22;
        trace("PRESSED 7");
    }
    else if(keyCode == KEY_NUM1)
    {
        // 1 is up plus left: sets 2 and 4 and clears right and down.
        keyStates = keyStates | 2 | 4;
        keyStates &= ~0x60;
        trace("PRESSED 1");
    }
    else if(keyCode == KEY_NUM8 || gameKey == DOWN)
    {
        keyStates |= 0x40;
        trace("PRESSED 8");
        // In the instructions, down scrolls the text up by setting speed -4.
        switch(mode)
        {
            case Defines.MODE_INSTRUCTIONS:
                moveTableAcc = -4;
            break;
            case Defines.MODE_SHOP:
                // The shop cursor row wraps between 0 and UPGRADE_COUNT - 1.
                if(shop_select_y < UPGRADE_COUNT - 1) shop_select_y++;
                else shop_select_y = 0;
            break;
        }
    }
    else if(keyCode == KEY_NUM2 || gameKey == UP)
    {
        keyStates |= 2;
        trace("PRESSED 2");
        switch(mode)
        {
            case Defines.MODE_INSTRUCTIONS:
                moveTableAcc = 4;
            break;
            case Defines.MODE_SHOP:
                if(shop_select_y > 0) shop_select_y--;
                else shop_select_y = UPGRADE_COUNT - 1;
            break;
        }
    }
    else if(keyCode == KEY_NUM6 || gameKey == RIGHT)
    {
        keyStates |= 0x20;
        keyStates &= ~4;
        trace("RIGHT");
        switch(mode)
        {
            case Defines.MODE_MAIN_MENU:
                if(menuSelected == menuCount - 1) menuSelected = 0;
                else menuSelected++;
            break;
            case Defines.MODE_OPTIONS:
                if(optionSelected == optionCount - 1) optionSelected = 0;
                else optionSelected++;
            break;
            case Defines.MODE_GAME_MENU:
                if(gameMenuSelected == gameMenuCount - 1) gameMenuSelected = 0;
                else gameMenuSelected++;
            break;
            case Defines.MODE_SHOP:
                // Columns wrap over 0..5: four upgrade levels and two achievement columns.
                if(shop_select_x < MAX_UPGRADE_LVL + 2 - 1) shop_select_x++;
                else shop_select_x = 0;
            break;
            case Defines.MODE_CONTINUE:
                if(continueMenuSelected == continueMenuCount - 1) continueMenuSelected = 0;
                else continueMenuSelected++;
            break;
        }
    }
    else if(keyCode == KEY_NUM5 || gameKey == FIRE)
    {
        keyStates += 256;
        switch(mode)
        {
            case Defines.MODE_MAIN_MENU:
                enterMainMenuItem(menuSelected);
            break;
            case Defines.MODE_OPTIONS:
                enterOptionItem(optionSelected, X.SND_MENU);
            break;
            case Defines.MODE_GAME:
                // A shot needs the first ammo upgrade, no shot in flight and ammo left; it starts
                // at the diver, converted to world x.
                if(upgrade[3][0] == 1 && fireX == INT_NULL && ammo > 0)
                {
                    ammo--;
                    fireX = playerX - moveX;
                    fireY = playerY;
                }
            break;
            case Defines.MODE_GAME_MENU:
                enterGameMenuItem(gameMenuSelected);
            break;
            case Defines.MODE_SHOP:
                // Only upgrade columns can be bought: level 0 needs enough gold, higher levels
                // also the level before; each purchase is followed by state.saveGame.
                if(shop_select_x < 4)
                {
                    if(shop_select_x > 0)
                    {
                        if(upgrade[shop_select_y][shop_select_x - 1] == 1 && gold >= upgrade_cost[shop_select_y][shop_select_x])
                        {
                            upgradeDiver(shop_select_y, shop_select_x);
                            state.saveGame(State.RS_LOADSAVE);
                        }
                    }
                    else if(gold >= upgrade_cost[shop_select_y][shop_select_x])
                    {
                        upgradeDiver(shop_select_y, shop_select_x);
                        state.saveGame(State.RS_LOADSAVE);
                    }
                }
            break;
            case Defines.MODE_CONTINUE:
                enterContinueMenuItem(continueMenuSelected);
            break;
            case Defines.MODE_TUTORIAL:
                // In the tutorial firing is free and counts as step 3 once the slow step is done.
                if(fireX == INT_NULL && tutorialStep[2] == 1)
                {
                    tutorialStep[3] = 1;
                    fireX = playerX - moveX;
                    fireY = playerY;
                }
            break;
        }
    }
    else if(keyCode == iLeftKey)
    {
        keyStates |= 0x200;
        switch(mode)
        {
            // The left soft key on the sound prompt turns music on and starts the menu track.
            case Defines.MODE_SOUNDS:
                optionValues[0] = (" "+texts.getHashedString("ON"));
                music = true;
                X.soundManager.Play(X.SND_MENU, -1);
                gameMenuItems[1] = optionItems[0] + optionValues[0];
                menuSelected = 0;
                mode = Defines.MODE_MAIN_MENU;
            break;
            case Defines.MODE_INSTRUCTIONS:
                menuSelected = 0;
                mode = Defines.MODE_MAIN_MENU;
            break;
            case Defines.MODE_GAME:
                mode = Defines.MODE_GAME_MENU;
            break;
            case Defines.MODE_SHOP:
                menuSelected = 0;
                mode = Defines.MODE_MAIN_MENU;
                freeShopResources();
                X.soundManager.Stop();
                X.soundManager.Play(X.SND_MENU, -1);
            break;
            // From the clock screen the left key opens the shop; from the day result it first
            // frees the play sprites.
            case Defines.MODE_NEXT_DAY:
                loadShop();
                mode = Defines.MODE_SHOP;
            break;
            case Defines.MODE_DAY_RESULT:
                freeGameResources();
                loadShop();
                mode = Defines.MODE_SHOP;
            break;
        }
    }
    else if(keyCode == iRightKey)
    {
        keyStates |= 0x400;
        switch(mode)
        {
            case Defines.MODE_SOUNDS:
                menuSelected = 0;
                mode = Defines.MODE_MAIN_MENU;
            break;
            case Defines.MODE_SHOP:
                // Going from the shop to the clock screen resets the run values and frees the shop
                // images; play sprites load when play starts there.
                setValuesForStart();
                mode = Defines.MODE_NEXT_DAY;
                freeShopResources();
            break;
            case Defines.MODE_NEXT_DAY:
                // Starting a day increments the day counter and loads the diver and enemy sprites
                // before the mode becomes play.
                day++;
                loadDiver();
                loadEnemies();
                mode = Defines.MODE_GAME;
                if(music)
                {
                    X.soundManager.Stop();
                    X.soundManager.Play(X.SND_GAME, -1);
                }
            break;
            case Defines.MODE_DAY_RESULT:
                // The score key acts only after a new record: if the best depth in metres
                // (playerBest / 10) qualifies, the name entry opens, otherwise the flag is cleared
                // and saved.
                if(valueForTable == 1)
                {
                    X.singleton.startScoreCanvas(false);
                    if(X.scoreCanvas.isScoreForTable(playerBest/10))
                    {
                        X.scoreCanvas.prepareForGetNewName(playerBest/10);
                        X.singleton.startScoreCanvas(true);
                    }
                    else
                    {
                        valueForTable = 0;
                        state.saveGame(State.RS_LOADSAVE);
                    }
                    backToGame = true;
                }
            break;
            // Skipping or finishing the tutorial resets the run, frees its sprites and goes to the
            // clock screen.
            case Defines.MODE_TUTORIAL:
                setValuesForStart();
                mode = Defines.MODE_NEXT_DAY;
                freeGameResources();
            break;
        }
    }
    else if(keyCode == KEY_NUM4 || gameKey == LEFT)
    {
        // Left sets its bit and clears right, so the two are never held together.
        keyStates |= 4;
        keyStates &= ~0x20;
        trace("LEFT");
        switch(mode)
        {
            case Defines.MODE_MAIN_MENU:
                if(menuSelected == 0) menuSelected = menuCount - 1;
                else menuSelected--;
            break;
            case Defines.MODE_OPTIONS:
                if(optionSelected == 0) optionSelected = optionCount - 1;
                else optionSelected--;
            break;
            case Defines.MODE_GAME_MENU:
                if(gameMenuSelected == 0) gameMenuSelected = gameMenuCount - 1;
                else gameMenuSelected--;
            break;
            case Defines.MODE_SHOP:
                if(shop_select_x > 0) shop_select_x--;
                else shop_select_x = MAX_UPGRADE_LVL + 2 - 1;
            break;
            case Defines.MODE_CONTINUE:
                if(continueMenuSelected == 0) continueMenuSelected = continueMenuCount - 1;
                else continueMenuSelected--;
            break;
        }
    }
  }

  /**
   * Clears the current key, its action and every key flag; 9999 matches no key code or game
   * action.
   */
  static final void invalidateKeys()
  {
    actualKeyCode = 9999;
    gameKey = 9999;
    updateKeys(9999);
  }

  /**
   * Clears the key flags and requests a repaint.
   */
  void keyReleasedHandled()
  {
    invalidateKeys();
    repaint();
  }

  /**
   * Clears the bits of the released key, diagonals clearing both of theirs, and drops keyDown; any
   * other key only drops keyDown. lastKeyStates keeps the bits from before this release.
   */
  protected void keyReleased(int keyCode)
  {
    trace("RELEASE");
    try
    {
        gameKey = 9999;
        lastKeyStates = keyStates;
        // The game action is resolved again for this release, except for soft keys.
        if(iLeftKey != keyCode && iRightKey != keyCode)
            gameKey = getGameAction(keyCode);

        if(keyCode == KEY_NUM9)
        {
            // Diagonal releases clear both bits: 9 clears 0x60, 3 clears 0x22, 7 clears 0x44 and 1
            // clears 6.
            keyStates &= ~0x60;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM3)
        {
            keyStates &= ~0x22;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM7)
        {
            keyStates &= ~0x44;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM1)
        {
            keyStates &= ~6;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM8 || gameKey == DOWN)
        {
            keyStates &= ~0x40;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM2 || gameKey == UP)
        {
            keyStates &= ~2;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM4 || gameKey == LEFT)
        {
            keyStates &= ~4;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM6 || gameKey == RIGHT)
        {
            keyStates &= ~0x20;
            keyDown = false;
        }
        else if(keyCode == KEY_NUM0)
        {
            keyDown = false;
        }
        else if(keyCode == KEY_NUM5 || gameKey == FIRE)
        {
            keyStates &= ~0x100;
            keyDown = false;
        }
        else
        {
            keyDown = false;
        }
        // the released key's game action must not stay for a press fed in by hideNotify or touch
        gameKey = 9999;
        updateKeys(keyCode);
    }
    catch(Exception e)
    {
        trace("keys released error: " + e);
    }
  }

  /**
   * Thread entry: runs the game loop and passes any Throwable that escapes it to
   * CrashReporter.crashReport, after which the thread ends.
   */
  public void run()
  {
    try
    {
        runLoop();
    }
    catch(Throwable e)
    {
        CrashReporter.crashReport(e);
    }
  }

  /**
   * The running game thread; runLoop continues only while it is the current thread.
   */
  Thread       mainThread;


}
