/*
 * Checks single rules directly on the running game's static state: text wrapping, the font width
 * tables, a missing text, the save round trip, buying in the shop, bonuses and the letter picker.
 * The class setup reaches the main menu once, and the tests share the static fields, so each test
 * sets the values it relies on first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, in the running MIDlet. */
public class RulesTest {
    @BeforeClass
    public static void startTheGame() {
        Game.toMainMenu();
    }

    @Test
    public void cFontWrapsAtSpacesAndNewLinesWithinTheWidth() {
        BmpFont font = X.game.bmpFont_s;
        int width = font.GetTextWidth("HARPOON ARROWS");
        // The width of exactly "HARPOON ARROWS" makes those two words the widest line that fits.
        // Spaces at line ends are dropped, and the newline forces a break before DAY 2.
        Vector lines = X.game.cFont.preprocessText(" HARPOON ARROWS AND GOLD \n DAY 2", width);
        assertEquals("HARPOON ARROWS", lines.elementAt(0));
        assertEquals("AND GOLD", lines.elementAt(1));
        assertEquals("DAY 2", lines.elementAt(2));
        // The wrapped lines are followed by two more entries, and the first of them is the width
        // that was passed in.
        assertEquals("two trailing entries", 5, lines.size());
        assertEquals(String.valueOf(width), lines.elementAt(3));

        // OCTOPU's width is too narrow for OCTOPUSES, yet the word is not split. It stands on its
        // own line between A and B, which gives three lines.
        lines = X.game.cFont.preprocessText("A OCTOPUSES B", font.GetTextWidth("OCTOPU"));
        assertEquals("a longer word stands alone", "OCTOPUSES", lines.elementAt(1));
        assertEquals(3, lines.size() - 2);
    }

    @Test
    public void everyFontSizeHasAWidthForEachCharacter() {
        // Each screen size's width table must have one entry for each character of its character
        // set.
        for (byte[] widths : new byte[][] { Fnt.KFontCharWidth360, Fnt.KFontCharWidth176, Fnt.KFontCharWidth128, Fnt.KFontCharWidth480 })
            assertEquals(Fnt.KFontChar.length, widths.length);
        for (byte[] widths : new byte[][] { Fnt.KFontCharWidth2360, Fnt.KFontCharWidth2176, Fnt.KFontCharWidth2128, Fnt.KFontCharWidth2480 })
            assertEquals(Fnt.KFontChar2.length, widths.length);
    }

    @Test
    public void aTextMissingFromTheResourceIsNull() {
        assertNull(MainCanvas.texts.getHashedString("NO_SUCH_TEXT"));
    }

    @Test
    public void stateRoundTripsEveryField() {
        MainCanvas.playerBest = 1234;
        MainCanvas.gold = 77;
        MainCanvas.day = 5;
        MainCanvas.MAX_OXY = 145;
        MainCanvas.LUCK = 4;
        MainCanvas.vel_inc = 3;
        MainCanvas.upgrade[4][2] = 1;
        MainCanvas.shopAchiev[9] = true;
        // Every field set above is saved to the RS_LOADSAVE store and then zeroed, so the load has
        // to restore each one.
        X.game.state.saveGame(State.RS_LOADSAVE);

        MainCanvas.playerBest = MainCanvas.gold = MainCanvas.day = MainCanvas.MAX_OXY = 0;
        MainCanvas.LUCK = MainCanvas.vel_inc = MainCanvas.upgrade[4][2] = 0;
        MainCanvas.shopAchiev[9] = false;
        X.game.state.loadGame(State.RS_LOADSAVE);
        assertEquals(1234, MainCanvas.playerBest);
        assertEquals(77, MainCanvas.gold);
        assertEquals(5, MainCanvas.day);
        assertEquals(145, MainCanvas.MAX_OXY);
        assertEquals(4, MainCanvas.LUCK);
        assertEquals(3, MainCanvas.vel_inc);
        assertEquals(1, MainCanvas.upgrade[4][2]);
        assertTrue(MainCanvas.shopAchiev[9]);

        X.game.state.deleteSavedGame();
        assertFalse(State.canLoadGame(State.RS_LOADSAVE));
    }

    @Test
    public void theShopSellsLevelsInOrderForEnoughGold() {
        MainCanvas.upgrade = new int[5][4];
        X.game.loadShop();
        MainCanvas.mode = Defines.MODE_SHOP;
        MainCanvas.shop_select_x = 0;
        MainCanvas.shop_select_y = 0;
        Game.press(Canvas.KEY_NUM2);
        // From row 0, up wraps to row 4, the last of five rows. From column 0, left wraps to
        // column 5.
        assertEquals("up wraps to the last row", 4, MainCanvas.shop_select_y);
        Game.press(Canvas.KEY_NUM4);
        assertEquals("left wraps to the last achievement", 5, MainCanvas.shop_select_x);

        MainCanvas.gold = 5000;
        Game.press(Canvas.KEY_NUM5);
        assertEquals("achievements are not sold", 5000, MainCanvas.gold);
        MainCanvas.shop_select_x = 1;
        Game.press(Canvas.KEY_NUM5);
        assertEquals("level 1 needs level 0", 0, MainCanvas.upgrade[4][1]);
        MainCanvas.shop_select_x = 0;
        // Level 0 of row 4 costs 500 and level 1 costs 850, and buying level 1 raises LUCK to 4:
        // 5000 - 500 - 850 = 3650 gold left.
        Game.press(Canvas.KEY_NUM5);
        MainCanvas.shop_select_x = 1;
        Game.press(Canvas.KEY_NUM5);
        assertEquals(4, MainCanvas.LUCK);
        assertEquals(5000 - 500 - 850, MainCanvas.gold);

        MainCanvas.gold = 1499;
        MainCanvas.shop_select_x = 2;
        Game.press(Canvas.KEY_NUM5);
        assertEquals("not enough gold", 0, MainCanvas.upgrade[4][2]);
        assertEquals(1499, MainCanvas.gold);
    }

    @Test
    public void bonusesRestoreASixthUpToTheMaximumAndCoinsPayByKind() {
        // First aid adds a sixth of the maximum. With a maximum of 120 that is 20, so 10 becomes
        // 30 and 110 is capped at 120. Oxygen caps the same way: 45 plus a sixth of 50 stops at
        // 50.
        MainCanvas.MAX_HEALTH = 120;
        MainCanvas.health = 10;
        X.game.applyBonus(MainCanvas.BONUS_AID, 0);
        assertEquals(30, MainCanvas.health);
        MainCanvas.health = 110;
        X.game.applyBonus(MainCanvas.BONUS_AID, 0);
        assertEquals(120, MainCanvas.health);
        MainCanvas.MAX_OXY = 50;
        MainCanvas.oxygen = 45;
        X.game.applyBonus(MainCanvas.BONUS_OXY, 0);
        assertEquals(50, MainCanvas.oxygen);
        MainCanvas.ammo = 0;
        X.game.applyBonus(MainCanvas.BONUS_AMMO, 0);
        assertEquals(1, MainCanvas.ammo);

        MainCanvas.gold = 0;
        // With 17 coins already collected, gold bonuses of kinds 0, 1 and 2 pay 250, 100 and 50.
        // The third of them is the twentieth coin, which unlocks achievement 3.
        MainCanvas.goldCollected = 17;
        X.game.applyBonus(MainCanvas.BONUS_GOLD, 0);
        X.game.applyBonus(MainCanvas.BONUS_GOLD, 1);
        assertFalse(MainCanvas.shopAchiev[3]);
        X.game.applyBonus(MainCanvas.BONUS_GOLD, 2);
        assertEquals(250 + 100 + 50, MainCanvas.gold);
        assertTrue("the twentieth coin's achievement", MainCanvas.shopAchiev[3]);
    }

    @Test
    public void theLetterPickerStepsOneLetterAKeyAndWraps() {
        // The picker starts on E. Each press and release with 20 updates of the first flag moves
        // one letter back, so five steps go from E past A to Z. One step with the second flag
        // returns to A.
        VKey.initVkey(Defines.WIDTH, X.defaultFont);
        assertEquals('E', VKey.getChar());
        for (int step = 0; step < 5; step++) {
            VKey.keyPressed();
            VKey.keyReleased();
            for (int i = 0; i < 20; i++)
                VKey.updateKeyboard(true, false);
        }
        assertEquals("E, 5 letters left, wrapped past A", 'Z', VKey.getChar());
        VKey.keyPressed();
        VKey.keyReleased();
        for (int i = 0; i < 20; i++)
            VKey.updateKeyboard(false, true);
        assertEquals('A', VKey.getChar());
        assertEquals("A", VKey.getString());
    }
}
