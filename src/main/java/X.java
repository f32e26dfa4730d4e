/*
 * Runs the game as a MIDlet and is the single shared entry point: the constructor stores itself as
 * singleton, loads the sound playlist and picks a default font. startApp builds the MainCanvas
 * once and shows it, and pauseApp and later startApp calls pass hide and show notices to that
 * canvas. The score screen is a ScoreCanvas built lazily with a layout computed from the screen
 * size. It calls back into the renderer methods here, which hand most drawing to MainCanvas.
 * hideScoreCanvas returns to the shop or main menu and drops the score canvas so it is rebuilt
 * next time.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class X extends MIDlet implements ScoreCanvasRendererInterface{

    /**
     * Negative key codes, passed to ScoreCanvas as their positive values.
     */
    static int FN_KEY_LEFT = -6;
    static int FN_KEY_RIGHT = -7;
    
    public static X singleton = null;

    /*
     * *****************************************************************************
     * GAME OPTIONS START
     * *****************************************************************************
    */
    public static final String POW_GAME_NAME = "danny_danger";

    /**
     * Parallel to GAME_SOUND_TYPES and GAME_SOUND_FLAGS and indexed by the SND_ constants below,
     * so all four must keep the same order and length.
     */
    private static final String[] GAME_SOUND_FILES = { "/menu.mid", "/game.mid", "/bonus1.wav", "/day_over1.wav", "/enemy1.wav", "/shot.wav"};
    public static final int SND_MENU = 0;
    public static final int SND_GAME = 1;
    public static final int SND_BONUS = 2;
    public static final int SND_DAY = 3;
    public static final int SND_ENEMY = 4;
    public static final int SND_SHOT = 5;

    public static int BG_C            = 0xf3f5c0; //ScoreTable Background Color
    public static int LINE_C          = 0x623400; //Line Colors
    public static int FONT_C          = 0xffffff; //ScoreTable Font Color
    
    
    
    /**
     * The two .mid entries get type 0 and the four .wav entries get type 1.
     */
    private static final byte[] GAME_SOUND_TYPES = { 0, 0, 1, 1, 1, 1 };
    private static final byte[] GAME_SOUND_FLAGS = { 0, 1, 2, 3, 4, 5 };

    /*
     * *****************************************************************************
     * GAME OPTIONS END
     * *****************************************************************************
     */
    static MainCanvas game = null;
    
	public static SoundManager soundManager = null;
	
    /** The Default Font **/
    public static Font defaultFont;
    
    public static ScoreCanvas scoreCanvas = null;
    
    public X()
    {
        singleton = this;
        soundManager = new SoundManager(1);
        soundManager.LoadPlayList(GAME_SOUND_FILES, GAME_SOUND_TYPES,
                GAME_SOUND_FLAGS);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public void startApp()
    {
        // A null canvas means the first start; later starts after a pause reuse the canvas and
        // repaint it.
        if ( game == null)
            game = new MainCanvas();
        else
        {
            game.repaint();
            game.showNotify();
        }
        Display display_s = Display.getDisplay(this.getInstance());
        display_s.setCurrent(game);
    }
    
    public static X getInstance()
    {
        return singleton;
    }

    
    public void pauseApp()
    {
        game.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
        // Music is stopped only when its flag is on, and the flag is cleared first.
        if ( game.music )
        {
            game.music = false;
            soundManager.Stop();
        }
    }

    static void quitApp()
    {
        // destroyApp runs before notifyDestroyed because the MIDlet must not be used once it has
        // signalled destruction.
        singleton.destroyApp(true);
        singleton.notifyDestroyed();
    }

     public void startScoreCanvas(boolean run)
     {
        
        // Recorded before creation, so the canvas is set current only when it is new.
        boolean shown = scoreCanvas != null;
        if ( scoreCanvas == null )
        {
            //create score canvas
            final int border = 10;
            int spacing = 10;
            int x = border;
            // Vertically centres ten score rows, each two item borders plus one font height, above
            // the button bar.
            int y = (Defines.HEIGHT - (getBorderScoreItemSize() * 2 + defaultFont.getHeight()) * 10 - game.getBtnHeight() - MainCanvas.ITEM_OFFSET) >> 1;
            int w = Defines.WIDTH - (border << 1);
            int h = Defines.HEIGHT - MainCanvas.ITEM_OFFSET - game.getBtnHeight();
            int eY = 0;
            int eX = 28;

            // 128-pixel-wide screens use the whole width with a tighter margin and a height left
            // after two bitmap-font lines.
            if ( Defines.WIDTH == 128) {
                spacing = 5;
                x = 0;
                y = 0;
                h = Defines.HEIGHT - game.bmpFont.getHeight() * 2;
                w = Defines.WIDTH;
                eX = 0;
            }

            

            // The box gets spacing on every side; at 176 wide it starts at x = 20 and is 176 - 20
            // - 20 = 136 wide, and at 128 wide it is x = 5, 118 wide.
            scoreCanvas = new ScoreCanvas(POW_GAME_NAME, singleton,
                    X.defaultFont,
                    Math.abs(FN_KEY_LEFT), Math.abs(FN_KEY_RIGHT),
                    1,
                    x + spacing, y + spacing, w - spacing * 2, h - spacing * 2,
                    Defines.WIDTH, Defines.HEIGHT);

            scoreCanvas.setNameTextX(eX+9);
            scoreCanvas.setNameTextY(scoreCanvas.editNameTextY+eY);
            scoreCanvas.setPassTextX(eX+9);
            // The password line sits below the name box: box top, plus both edit borders (2 * 3),
            // plus one small-font height, plus 2.
            scoreCanvas.setPassTextY(scoreCanvas.editNameBoxY + (2*getBorderEditSize()) + game.bmpFont_s.getHeight() + 2);
            scoreCanvas.editNameColor = FONT_C;
            scoreCanvas.editPassColor = FONT_C;


        }

        game.repaint();

        Display display = Display.getDisplay(this);
        
        // Only a new canvas is set: setting the shown one again hides it after its showNotify,
        // which stops its cursor and letter picker thread.
        if (!shown) display.setCurrent(scoreCanvas);
        scoreCanvas.repaintX();
    }

    public void hideScoreCanvas() {
        // backToGame sends the player to the shop and clears the flag; otherwise the main menu is
        // shown.
        if ( game.backToGame )
        {
            game.loadShop();
            singleton.game.mode = Defines.MODE_SHOP;
            game.backToGame = false;
        }
        else
            singleton.game.mode = Defines.MODE_MAIN_MENU;
        // Both timers restart at the current time before the game canvas is shown again.
        game.lastRun  = System.currentTimeMillis();
        game.runLen = System.currentTimeMillis();
        Display.getDisplay(singleton).setCurrent(game);
        stopScoreCanvas();
    }

    public void stopScoreCanvas(){
        // Dropping the reference makes the next startScoreCanvas build and show a fresh canvas.
        scoreCanvas = null;
        System.gc();
    }

    /*
     * ScoreCanvasRendererInterface
     */
    public void paintBorderEdit(Graphics g, int x, int y, int w, int h, ScoreCanvas scoreCanvas) {
        g.setColor(0xffffff);
        g.drawRect(x, y, w, h);

        g.setColor(0xffffff);
    }

    public void paintRightButton(Graphics g, String fn, ScoreCanvas scoreCanvas) {
        game.paintFnButton(fn, MainCanvas.BTN_RIGHT,g);
    }

    public int getBorderEditSize() {
        return 3;
    }

    public int getBorderScoreItemSize() {
        return 3;
    }

    public void paintDialogBackground(Graphics g){
        // Two ITEM_OFFSETs in from the top-left corner, and it ends above two button heights.
        game.paintTable(MainCanvas.ITEM_OFFSET<<1, MainCanvas.ITEM_OFFSET<<1,
                   Defines.WIDTH - (MainCanvas.ITEM_OFFSET << 2)  ,
                   (Defines.HEIGHT - (game.getBtnHeight() << 1)) - (MainCanvas.ITEM_OFFSET << 2) - (MainCanvas.ITEM_OFFSET << 1),
                   0x29abe2, g);
    }

    public void paintScoreBackground(Graphics g, ScoreCanvas scoreCanvas) {
        final int border = 10;
        int y;
        int h = Defines.HEIGHT / 2;

        y = (Defines.HEIGHT - h - (border << 1) - game.bmpFont_s.getHeight() * 2) / 2;

        if (Defines.WIDTH == 128) {
            h = Defines.HEIGHT - game.bmpFont_s.getHeight() * 2;
        }


        // The clip is reset to the full screen first, so the splash is not cut by a clip left from
        // earlier drawing.
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
        game.paintSplash(g);
    }

    public void paintLeftButton(Graphics g, String fn, ScoreCanvas scoreCanvas) {
        game.paintFnButton(fn, MainCanvas.BTN_LEFT,g);
    }

    public void paintBorderScoreItem(Graphics g, int x, int y, int w, int h, int index, boolean local, boolean active, ScoreCanvas scoreCanvas) {
        g.setColor(0xffffff);
        // The active row is filled red and others in the dialog blue, inset 1 pixel on each side
        // and 2 pixels top and bottom.
        if(active)
            game.paintTable(x+1,  y+2, w-2, h-4, 0xff0000, g);
        else
            game.paintTable(x+1,  y+2, w-2, h-4, 0x29abe2, g);

        g.setColor(0xffffff);
    }
}
