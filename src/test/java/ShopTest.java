/*
 * Buys the first upgrade in the shop and checks that it is paid for, applied as player speed 6 and
 * written to store B at once.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
    @Test
    public void aPurchaseIsPaidAppliedAndSavedAtOnce() {
        Game.toMainMenu();
        Game.toDayScreen();
        Game.press(Game.LEFT_SOFT);
        assertEquals(Defines.MODE_SHOP, MainCanvas.mode);

        MainCanvas.gold = 1000;
        Game.press(Canvas.KEY_NUM5);
        assertEquals(1, MainCanvas.upgrade[0][0]);
        assertEquals(500, MainCanvas.gold);
        assertEquals(6, MainCanvas.PLAYER_SPEED);

        // The values are cleared first, so only the saved store can restore them.
        MainCanvas.upgrade[0][0] = 0;
        MainCanvas.gold = 0;
        X.game.state.loadGame("B");
        assertEquals(1, MainCanvas.upgrade[0][0]);
        assertEquals(500, MainCanvas.gold);
    }
}
