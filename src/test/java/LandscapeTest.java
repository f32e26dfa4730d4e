/*
 * Swaps the emulated display's width and height and tells the MIDlet that its size changed. The
 * test expects the canvas to flag the wrong size and release the sound player, and turning the
 * display back to clear the flag and start the menu track again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class LandscapeTest {
    /** Turns the emulated display a quarter round, as the emulator's resize does. */
    static void turnDisplay(J2SEDeviceDisplay display) {
        Rectangle r = display.getDisplayRectangle();
        // Width and height trade places at the same origin, which is a quarter turn. A second call
        // restores the portrait size.
        display.setDisplayRectangle(new Rectangle(r.x, r.y, r.height, r.width));
        MIDletBridge.getMIDletAccess(X.singleton).getDisplayAccess().sizeChanged();
        X.game.repaint();
    }

    @Test
    public void aLandscapeCanvasShowsTheWarningAndHidingStopsTheSound() throws Exception {
        Game.start();
        Game.press(Game.LEFT_SOFT);
        assertEquals(Player.STARTED, Game.soundState());

        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        turnDisplay(display);
        Game.waitFor(() -> MainCanvas.wrongSize);
        assertEquals(-1, Game.soundState());

        turnDisplay(display);
        Game.waitFor(() -> !MainCanvas.wrongSize);
        assertEquals("the menu track plays again", Player.STARTED, Game.soundState());
    }
}
