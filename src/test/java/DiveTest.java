/*
 * Drives one game session end to end through the game's static state. The test starts a dive from
 * the main menu and skips the tutorial. It then forces gold, enemy, harpoon, oxygen and health
 * situations by writing MainCanvas fields, and waits for the game loop to react. place pauses
 * through the game menu before it fills an object slot, then resumes with key 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DiveTest {
    /**
     * Puts an object of the given kind at (x, y) in map coordinates, as the spawner would, while
     * the dive is paused in its menu, then goes on diving.
     */
    static void place(int x, int y, int type, int spec, int w, int h) throws InterruptedException {
        Game.press(Game.LEFT_SOFT);
        // Gives the game thread time to switch to the menu before the slot is written.
        Thread.sleep(100);
        // With the first entry selected, key 5 resumes the dive, as the later mode checks show.
        MainCanvas.gameMenuSelected = 0;
        for (int i = 0; i < MainCanvas.MAX_OBJECTS; i++) {
            // A slot is free while its objectX is INT_NULL, so objectX is written last, after the
            // slot's other fields.
            if (MainCanvas.objectX[i] == MainCanvas.INT_NULL) {
                MainCanvas.objectType[i] = type;
                MainCanvas.objectSpec[i] = spec;
                MainCanvas.objectOrientation[i] = 0;
                MainCanvas.objectSpeed[i] = 0;
                MainCanvas.objectW[i] = w;
                MainCanvas.objectH[i] = h;
                MainCanvas.objectY[i] = y;
                MainCanvas.objectX[i] = x;
                break;
            }
        }
        Game.press(Canvas.KEY_NUM5);
    }

    static void placeAtDiver(int type, int spec, int w, int h) throws InterruptedException {
        // Subtracts moveX from the diver's x, since place takes map coordinates.
        place(MainCanvas.playerX - MainCanvas.moveX, MainCanvas.playerY, type, spec, w, h);
    }

    @Test
    public void divesEndWhenOxygenOrHealthRunsOut() throws Exception {
        Game.toMainMenu();
        Game.press(Canvas.KEY_NUM5);
        Game.waitFor(() -> MainCanvas.mode == Defines.MODE_TUTORIAL);
        // A low best score, so the day's result shows "NEW RECORD" below.
        MainCanvas.playerBest = 10;
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(Defines.MODE_GAME, MainCanvas.mode);
        assertEquals(2, MainCanvas.day);
        Game.press(X.game.getKeyCode(Canvas.RIGHT));
        X.game.hideNotify();
        assertEquals("hiding pauses the dive after an arrow key", Defines.MODE_GAME_MENU, MainCanvas.mode);
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_GAME, MainCanvas.mode);

        // Waits for the first achievement banner and for any object to be spawned.
        Game.waitFor(() -> "NEW".equals(MainCanvas.achievementValue1) && MainCanvas.showAchiev > 0);
        Game.waitFor(() -> {
            for (int i = 0; i < MainCanvas.MAX_OBJECTS; i++)
                if (MainCanvas.objectX[i] != MainCanvas.INT_NULL) return true;
            return false;
        });
        // Keeps 4 held until moveX turns positive.
        Game.hold(Canvas.KEY_NUM4, () -> MainCanvas.moveX > 0);

        int gold = MainCanvas.gold;
        placeAtDiver(MainCanvas.OBJ_BONUS, MainCanvas.BONUS_GOLD, MainCanvas.coin_w, MainCanvas.coin_h);
        // A coin is worth 250 gold.
        Game.waitFor(() -> MainCanvas.gold == gold + 250);
        placeAtDiver(MainCanvas.OBJ_ENEMY, MainCanvas.ENEMY_1, MainCanvas.meduza_1w, MainCanvas.meduza_1h);
        Game.waitFor(() -> MainCanvas.health < MainCanvas.MAX_HEALTH && MainCanvas.shopAchiev[1]);

        // the harpoon, once bought
        MainCanvas.upgrade[3][0] = 1;
        MainCanvas.ammo = 3;
        Game.press(Canvas.KEY_NUM5);
        assertTrue(MainCanvas.fireX != MainCanvas.INT_NULL);
        assertEquals(2, MainCanvas.ammo);
        // Nine earlier kills make the harpoon's hit the tenth.
        MainCanvas.enemyKilled[MainCanvas.ENEMY_1] = 9;
        // Puts a jellyfish 40 pixels below the shot.
        place(MainCanvas.fireX, MainCanvas.fireY + 40, MainCanvas.OBJ_ENEMY, MainCanvas.ENEMY_1,
                MainCanvas.meduza_1w, MainCanvas.meduza_1h);
        Game.waitFor(() -> MainCanvas.enemyKilled[MainCanvas.ENEMY_1] == 10);
        assertTrue("the tenth kill's achievement", MainCanvas.shopAchiev[0]);
        assertEquals("10X JELLYFISH", MainCanvas.achievementValue2);

        // Low oxygen ends the dive soon.
        MainCanvas.oxygen = 2;
        Game.waitFor(() -> MainCanvas.mode == Defines.MODE_DAY_RESULT && MainCanvas.vecInstructions != null
                && "END OF THE DAY".equals(MainCanvas.vecInstructions.elementAt(0)));
        assertEquals("NEW RECORD", MainCanvas.vecInstructions.elementAt(1));
        assertTrue(X.game.cFont.bCentering);

        // Goes to the shop, then back into a new dive.
        Game.press(Game.LEFT_SOFT);
        assertEquals(Defines.MODE_SHOP, MainCanvas.mode);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(Defines.MODE_GAME, MainCanvas.mode);
        // Low health lets one jellyfish end the dive.
        MainCanvas.health = 2;
        placeAtDiver(MainCanvas.OBJ_ENEMY, MainCanvas.ENEMY_1, MainCanvas.meduza_1w, MainCanvas.meduza_1h);
        Game.waitFor(() -> MainCanvas.mode == Defines.MODE_DAY_RESULT);
    }
}
