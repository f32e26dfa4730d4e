/**
 * Holds shared integer constants: eight movement directions plus DIR_NONE, key-state bit masks,
 * screen mode ids, timing delays, and the mutable screen size fields.
 */
public class Defines
{
	/**
	 * DIR_NONE comes after the eight real directions 0 to 7.
	 */
	public static final int DIR_DOWN     = 0;
	public static final int DIR_UP       = 1;
	public static final int DIR_RIGHT    = 2;
	public static final int DIR_LEFT     = 3;
	public static final int DIR_UPLEFT   = 4;
	public static final int DIR_UPRIGHT  = 5;
	public static final int DIR_DOWNLEFT = 6;
	public static final int DIR_DOWNRIGHT= 7;
	public static final int DIR_NONE = 8;
	
	/**
	 * Each mask is a single bit, as the trailing shift comments show, so several can be OR-ed into
	 * one key state and tested with &.
	 */
	public static final int UP_PRESSED    = 2   ; // 1 << 1;
	public static final int DOWN_PRESSED  = 64  ; // 1 << 6;		
	public static final int LEFT_PRESSED  = 4   ; // 1 << 2;
	public static final int RIGHT_PRESSED = 32  ; // 1 << 5;
	public static final int FIRE_PRESSED  = 256 ; // 1 << 8;
	
	public static final int GAME_A_PRESSED = 512 ;// 1 << 9;
	public static final int GAME_B_PRESSED = 1024;// 1 << 10;
	public static final int GAME_D_PRESSED = 4096;// 1 << 12;	

	/**
	 * Mode ids run from 0 to 20 without gaps and must stay distinct.
	 */
	public static final int MODE_LOGO               = 0;
	public static final int MODE_POW                = 1;
	public static final int MODE_SPLASH             = 2;
	public static final int MODE_SOUNDS             = 3;
	public static final int MODE_MAIN_MENU          = 4;
	public static final int MODE_OPTIONS            = 5;
	public static final int MODE_INSTRUCTIONS       = 6;
	public static final int MODE_GAME               = 7;
	public static final int MODE_SELECT_PLAYER      = 8;
	public static final int MODE_LEAGUE_STATUS      = 9;
	public static final int MODE_GAME_OVER          = 10;
	public static final int MODE_GAME_INSTRUCTIONS  = 11;
	public static final int MODE_COMPETITION        = 12;
	public static final int MODE_ROUND              = 13;
	public static final int MODE_GAME_MENU          = 14;
	public static final int MODE_SHOP               = 15;
	public static final int MODE_TOP_SCORE          = 16;
	public static final int MODE_NEXT_DAY           = 17;
	public static final int MODE_DAY_RESULT         = 18;	
	public static final int MODE_CONTINUE           = 19;	
	public static final int MODE_TUTORIAL           = 20;	

	
	/**
	 * Delays are in milliseconds: 2, 7 and 3 seconds.
	 */
	public final static int DELAY_LOGO_IN_MS     = 2000;
	public final static int DELAY_SPLASH_IN_MS   = 7000;
	public final static int DELAY_GAMEOVER_IN_MS = 3000;
	
	public final static int RUN_LENGTH          = 25;
	
	/**
	 * Not final and package-visible, so any class in the package can assign the screen size; until
	 * then both read -9999.
	 */
	static int WIDTH  = -9999;
	static int HEIGHT = -9999;	
}
