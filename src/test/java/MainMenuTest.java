/*
 * After NO to sounds, moves the main menu selection right through all five items and wraps it both
 * ways. It then opens the options, instructions and score screens and returns from each one, and
 * finally ends the MIDlet through QUIT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @Test
    public void noLeavesMusicOffAndEachItemOpensItsScreen() throws Exception {
        Game.toMainMenu();
        assertFalse(MainCanvas.music);
        assertEquals(-1, Game.soundState());

        for (int i = 1; i <= 5; i++) {
            Game.press(Canvas.KEY_NUM6);
            // The five items wrap, so the fifth press to the right lands on item 0 again (5 % 5 =
            // 0).
            assertEquals(i % 5, MainCanvas.menuSelected);
        }
        Game.press(Canvas.KEY_NUM4);
        assertEquals("QUIT, wrapped from the first item", 4, MainCanvas.menuSelected);

        int[] modes = { Defines.MODE_CONTINUE, Defines.MODE_OPTIONS, Defines.MODE_INSTRUCTIONS, Defines.MODE_TOP_SCORE };
        for (int item = 1; item <= 3; item++) {
            MainCanvas.menuSelected = item;
            Game.press(Canvas.KEY_NUM5);
            assertEquals(modes[item], MainCanvas.mode);
            // Options is left by moving with 4 to its last entry and choosing it, and instructions
            // by the left soft key. The score screen is a separate displayable, so the test waits
            // for it and presses its own keys.
            if (item == 1) {
                Game.press(Canvas.KEY_NUM4);
                Game.press(Canvas.KEY_NUM5);
            } else if (item == 2) {
                Game.press(Game.LEFT_SOFT);
            } else {
                Game.waitFor(() -> Game.current() == X.scoreCanvas);
                Game.pressScore(Game.LEFT_SOFT);
            }
            assertEquals(Defines.MODE_MAIN_MENU, MainCanvas.mode);
            Game.waitFor(() -> Game.current() == X.game);
        }

        MainCanvas.menuSelected = 4;
        Game.press(Canvas.KEY_NUM5);
        assertNotSame("the MIDlet has ended", X.singleton, MIDletBridge.getCurrentMIDlet());
    }
}
