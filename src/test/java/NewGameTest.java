/*
 * Starts a new game from the first menu item and holds each direction key until its tutorial step
 * counter reaches 1. It then skips to the first day's screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void theTutorialStepsThenTheDayScreen() {
        Game.toMainMenu();
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_TUTORIAL, MainCanvas.mode);

        Game.hold(Canvas.KEY_NUM4, () -> MainCanvas.tutorialStep[0] == 1);
        Game.hold(Canvas.KEY_NUM6, () -> MainCanvas.tutorialStep[1] == 1);
        Game.hold(Canvas.KEY_NUM2, () -> MainCanvas.tutorialStep[2] == 1);
        // Key 5 completes its step with a single press rather than a hold.
        Game.press(Canvas.KEY_NUM5);
        assertEquals(1, MainCanvas.tutorialStep[3]);
        Game.hold(Canvas.KEY_NUM1, () -> MainCanvas.tutorialStep[4] == 1);
        Game.hold(Canvas.KEY_NUM3, () -> MainCanvas.tutorialStep[5] == 1);

        Game.press(Game.RIGHT_SOFT);
        assertEquals(Defines.MODE_NEXT_DAY, MainCanvas.mode);
        assertEquals(1, MainCanvas.day);
    }
}
