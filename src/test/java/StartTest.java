/*
 * Starts the MIDlet and answers YES to sounds with the left soft key. That leads to the main menu
 * with music on and the menu player started, and the logo image is already released at the sound
 * question.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoSplashThenYesPlaysTheMenuTrack() throws Exception {
        Game.start();
        assertNull("the logo is dropped after its screen", X.game.logo);
        assertSame(X.game, Game.current());
        Game.press(Game.LEFT_SOFT);
        assertEquals(Defines.MODE_MAIN_MENU, MainCanvas.mode);
        assertTrue(MainCanvas.music);
        assertEquals(Player.STARTED, Game.soundState());
    }
}
