/*
 * Opens the instructions from the main menu's third item, whose text is taller than its box, and
 * scrolls it with held keys and then by dragging the pointer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InstructionsTest {
    @Test
    public void theWrappedTextScrollsByKeysAndDragging() {
        Game.toMainMenu();
        MainCanvas.menuSelected = 2;
        Game.press(Canvas.KEY_NUM5);
        assertEquals(Defines.MODE_INSTRUCTIONS, MainCanvas.mode);
        assertTrue("the text is taller than its box", X.game.cFontH > X.game.instructionH);

        // tableMove is 0 at the top and negative further down. The lowest offset is minus the
        // height by which the text overflows its box.
        int bottom = -(X.game.cFontH - X.game.instructionH);
        Game.hold(Canvas.KEY_NUM8, () -> MainCanvas.tableMove == bottom);
        Game.hold(Canvas.KEY_NUM2, () -> MainCanvas.tableMove == 0);

        X.game.pointerPressed(80, 150);
        X.game.pointerDragged(80, 110);
        // A drag from y 150 up to y 110 moves the text 40 pixels, and dragging back to y 130 gives
        // -20.
        assertEquals(-40, MainCanvas.tableMove);
        X.game.pointerDragged(80, 130);
        assertEquals(-20, MainCanvas.tableMove);
        X.game.pointerReleased(80, 130);

        Game.press(Game.LEFT_SOFT);
        assertEquals(Defines.MODE_MAIN_MENU, MainCanvas.mode);
    }
}
