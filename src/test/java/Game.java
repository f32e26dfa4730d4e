import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window (RMS in memory) and drives it the way
 * the emulator does, through the canvas' key and pointer handlers.
 */
class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet and waits for the sound question. */
    static void start() {
        Headless.main(new String[] { "--appclassloader", "system", "X" });
        waitFor(() -> X.game != null && MainCanvas.mode == Defines.MODE_SOUNDS);
    }

    /** Starts the MIDlet, answers NO to sounds and waits for the main menu. */
    static void toMainMenu() {
        start();
        press(RIGHT_SOFT);
        assertTrue(MainCanvas.mode == Defines.MODE_MAIN_MENU);
    }

    static void press(int key) {
        X.game.keyPressed(key);
        X.game.keyReleased(key);
    }

    static void pressScore(int key) {
        ScoreCanvas canvas = X.scoreCanvas;
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Holds a key down until the condition holds. */
    static void hold(int key, BooleanSupplier condition) {
        X.game.keyPressed(key);
        waitFor(condition);
        X.game.keyReleased(key);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The displayable MicroEmulator shows. */
    static Object current() {
        return Display.getDisplay(X.singleton).getCurrent();
    }

    /** State of the sound manager's player, or -1 when it holds none. */
    static int soundState() throws Exception {
        Field field = SoundManager.class.getDeclaredField("iPlayer");
        field.setAccessible(true);
        Player player = ((Player[]) field.get(X.soundManager))[0];
        return player == null ? -1 : player.getState();
    }

    /** The rows of the high-score table as saved in RMS "HS0": "id,name,score,local,sent". */
    static List<String> savedScores() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HS0", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < ScoreCanvas.TABLE_COUNT; i++) {
            int id = in.readInt();
            in.readInt();
            String name = in.readUTF();
            in.readUTF();
            rows.add(id + "," + name + "," + in.readInt() + "," + in.readBoolean() + "," + in.readBoolean());
        }
        store.closeRecordStore();
        return rows;
    }

    /**
     * From the main menu through a dive that beats an earlier best depth to the day's result with
     * the score table offered. Returns the score that goes into the table.
     */
    static int diveToARecord() {
        MainCanvas.menuSelected = 0;
        press(Canvas.KEY_NUM5);
        waitFor(() -> MainCanvas.mode == Defines.MODE_TUTORIAL);
        MainCanvas.playerBest = 1;
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitFor(() -> MainCanvas.playerBest >= 100);
        MainCanvas.oxygen = 2;
        waitFor(() -> MainCanvas.mode == Defines.MODE_DAY_RESULT);
        assertTrue(MainCanvas.valueForTable == 1);
        return MainCanvas.playerBest / 10;
    }

    /** From the main menu through the tutorial (skipped) to the day screen. */
    static void toDayScreen() {
        press(Canvas.KEY_NUM5);
        waitFor(() -> MainCanvas.mode == Defines.MODE_TUTORIAL);
        press(RIGHT_SOFT);
        assertTrue(MainCanvas.mode == Defines.MODE_NEXT_DAY);
    }
}
