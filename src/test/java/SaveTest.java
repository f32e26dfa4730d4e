/*
 * Buys an upgrade in the shop so the game is saved, then builds a new canvas as on the next start
 * and checks that the progress is loaded. It then walks the continue menu's CONTINUE, BACK and
 * RESET entries.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
    @Test
    public void progressIsLoadedAtTheNextStartAndTheContinueMenuOffersIt() {
        Game.toMainMenu();
        Game.toDayScreen();
        Game.press(Game.LEFT_SOFT);
        MainCanvas.gold = 900;
        MainCanvas.playerBest = 2500;
        // Buying level 0 of the first upgrade for 500 saves store B with 900 - 500 = 400 gold and
        // the best depth set above.
        Game.press(Canvas.KEY_NUM5);

        // the next start: the MIDlet builds a new canvas, which loads store "B"
        MainCanvas.gold = 0;
        MainCanvas.playerBest = 0;
        MainCanvas.upgrade[0][0] = 0;
        X.game.mainThread = null;
        X.game = null;
        X.singleton.startApp();
        assertEquals(400, MainCanvas.gold);
        assertEquals(2500, MainCanvas.playerBest);
        assertEquals(1, MainCanvas.upgrade[0][0]);

        MainCanvas.mode = Defines.MODE_MAIN_MENU;
        MainCanvas.menuSelected = 0;
        Game.press(Canvas.KEY_NUM5);
        assertEquals("the continue menu", Defines.MODE_CONTINUE, MainCanvas.mode);
        Game.press(Canvas.KEY_NUM5);
        assertEquals("CONTINUE goes to the day screen", Defines.MODE_NEXT_DAY, MainCanvas.mode);

        MainCanvas.mode = Defines.MODE_CONTINUE;
        Game.press(Canvas.KEY_NUM4);
        Game.press(Canvas.KEY_NUM5);
        assertEquals("BACK", Defines.MODE_MAIN_MENU, MainCanvas.mode);

        // From the main menu, 5 opens the continue menu and 6 moves to RESET. RESET empties store
        // B, so loading it afterwards gives zeros.
        Game.press(Canvas.KEY_NUM5);
        Game.press(Canvas.KEY_NUM6);
        Game.press(Canvas.KEY_NUM5);
        assertEquals("RESET starts over with the tutorial", Defines.MODE_TUTORIAL, MainCanvas.mode);
        assertEquals("the next result offers the score table", 1, MainCanvas.valueForTable);
        MainCanvas.playerBest = 7;
        X.game.state.loadGame("B");
        assertEquals(0, MainCanvas.playerBest);
        assertEquals(0, MainCanvas.gold);
        assertEquals(0, MainCanvas.upgrade[0][0]);
    }
}
