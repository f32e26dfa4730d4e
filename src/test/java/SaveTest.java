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

        MainCanvas.mode = 4;
        MainCanvas.menuSelected = 0;
        Game.press(Canvas.KEY_NUM5);
        assertEquals("the continue menu", 19, MainCanvas.mode);
        Game.press(Canvas.KEY_NUM5);
        assertEquals("CONTINUE goes to the day screen", 17, MainCanvas.mode);

        MainCanvas.mode = 19;
        Game.press(Canvas.KEY_NUM4);
        Game.press(Canvas.KEY_NUM5);
        assertEquals("BACK", 4, MainCanvas.mode);

        Game.press(Canvas.KEY_NUM5);
        Game.press(Canvas.KEY_NUM6);
        Game.press(Canvas.KEY_NUM5);
        assertEquals("RESET starts over with the tutorial", 20, MainCanvas.mode);
        assertEquals("the next result offers the score table", 1, MainCanvas.valueForTable);
        MainCanvas.playerBest = 7;
        X.game.state.loadGame("B");
        assertEquals(0, MainCanvas.playerBest);
        assertEquals(0, MainCanvas.gold);
        assertEquals(0, MainCanvas.upgrade[0][0]);
    }
}
