/*
 * Toggles music and vibration on the options screen and checks the menu labels and the sound
 * player. It then turns music on from a dive's pause menu, resumes the dive, and quits it to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void optionsAndTheDiveMenuToggleMusicAndVibration() throws Exception {
        Game.toMainMenu();
        Game.press(Canvas.KEY_NUM6);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_OPTIONS, MainCanvas.mode);

        // Music is off after NO, so the first 5 turns it on and starts the player. The second 5
        // turns it off and releases the player, which reads as -1.
        Game.press(Canvas.KEY_NUM5);
        assertTrue(MainCanvas.music);
        assertEquals(Player.STARTED, Game.soundState());
        assertEquals("MUSIC ON", MainCanvas.gameMenuItems[1]);
        Game.press(Canvas.KEY_NUM5);
        assertFalse(MainCanvas.music);
        assertEquals(-1, Game.soundState());

        // Vibration starts on, so the first press on the second entry turns it off.
        Game.press(Canvas.KEY_NUM6);
        Game.press(Canvas.KEY_NUM5);
        assertFalse(MainCanvas.vibrations);
        assertEquals("VIBRATION OFF", MainCanvas.gameMenuItems[2]);
        Game.press(Canvas.KEY_NUM5);
        assertTrue(MainCanvas.vibrations);

        Game.press(Canvas.KEY_NUM6);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_MAIN_MENU, MainCanvas.mode);

        Game.toDayScreen();
        Game.press(Game.RIGHT_SOFT);
        assertEquals(Defines.MODE_GAME, MainCanvas.mode);
        Game.press(Game.LEFT_SOFT);
        assertEquals("the dive is paused in its menu", Defines.MODE_GAME_MENU, MainCanvas.mode);
        Game.press(Canvas.KEY_NUM6);
        Game.press(Canvas.KEY_NUM5);
        assertTrue(MainCanvas.music);
        assertEquals(Player.STARTED, Game.soundState());
        Game.press(Canvas.KEY_NUM4);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_GAME, MainCanvas.mode);

        Game.press(Game.LEFT_SOFT);
        // Item 3 of the dive menu leaves the dive for the main menu and frees the dive's sprites.
        MainCanvas.gameMenuSelected = 3;
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_MAIN_MENU, MainCanvas.mode);
        assertNull("the dive's sprites are freed", MainCanvas.spr_diver);
    }
}
