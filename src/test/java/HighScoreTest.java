/*
 * Opens the score table from the main menu's fourth item, checks that its two buttons fit side by
 * side and that keys 8 and 2 move the selection, then leaves it. A record dive follows, and the
 * letter picker spells FE as the name. The test expects that name and the dive's score to be saved
 * in RMS, marked local and not sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void browseTheTableThenEnterANameAfterARecord() throws Exception {
        Game.toMainMenu();
        MainCanvas.menuSelected = 3;
        Game.press(Canvas.KEY_NUM5);
        Game.waitFor(() -> Game.current() == X.scoreCanvas);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, X.scoreCanvas.mode);
        String[] labels = X.game.scoreStr;
        // Each label is measured with two trailing spaces, and four item offsets of margin are
        // added, so both buttons have to fit together within one screen width.
        int buttons = X.game.bmpFont.GetTextWidth(labels[ScoreCanvas.STRING_BACK] + "  ")
                + X.game.bmpFont.GetTextWidth(labels[ScoreCanvas.STRING_SYNCHRONIZE] + "  ");
        assertTrue("BACK and SYNCH side by side", buttons + 4 * MainCanvas.ITEM_OFFSET <= Defines.WIDTH);
        Game.pressScore(Canvas.KEY_NUM8);
        Game.pressScore(Canvas.KEY_NUM8);
        assertEquals(2, X.scoreCanvas.activeItem);
        Game.pressScore(Canvas.KEY_NUM2);
        assertEquals(1, X.scoreCanvas.activeItem);
        Game.pressScore(Game.LEFT_SOFT);
        assertEquals(Defines.MODE_MAIN_MENU, MainCanvas.mode);

        int score = Game.diveToARecord();
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current() == X.scoreCanvas);
        assertEquals(ScoreCanvas.MODE_GET_NAME, X.scoreCanvas.mode);
        assertEquals('E', VKey.getChar());
        Game.pressScore(Canvas.KEY_NUM6);
        // Key 6 steps the picker from E to F, and key 4 below steps it back to E. The wait also
        // needs allKeysReleased, so each following press starts from a settled picker.
        Game.waitFor(() -> VKey.getChar() == 'F' && VKey.allKeysReleased);
        Game.pressScore(Canvas.KEY_NUM5);
        Game.pressScore(Canvas.KEY_NUM4);
        Game.waitFor(() -> VKey.getChar() == 'E' && VKey.allKeysReleased);
        Game.pressScore(Canvas.KEY_NUM5);
        Game.pressScore(Game.LEFT_SOFT);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, X.scoreCanvas.mode);
        // The row format is id,name,score,local,sent, and the entered row is the one the table
        // selects after saving.
        assertTrue(Game.savedScores().get(X.scoreCanvas.activeItem).equals("-1,FE," + score + ",true,false"));
        // Saving the name clears the pending offer of the table.
        assertEquals(0, MainCanvas.valueForTable);

        // Leaving the table after a name entry returns to the game in the shop, not to the main
        // menu.
        Game.pressScore(Game.LEFT_SOFT);
        assertEquals("back to the game, in the shop", Defines.MODE_SHOP, MainCanvas.mode);
    }
}
