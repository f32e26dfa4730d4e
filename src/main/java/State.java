/*
 * Saves and restores game progress through MIDP record stores. saveGame(String) deletes the named
 * store, recreates it and adds one record built by writing X.game fields through a
 * DataOutputStream; loadGame(String) opens the existing store, takes the first enumerated record
 * and reads the fields back in the same order. canLoadGame tells whether a store holds any record.
 * All three share the static handle rsobj_loadsave, which each opens and closes within one call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class State {

    /**
     * saveGame and loadGame compare the passed name with these constants using ==, so only these
     * constants or identical string literals select a branch.
     */
    static final String RS_SETTINGS = "A";
    static final String RS_LOADSAVE = "B";
    static final String RS_TMPSAVE = "C";

    public static int INT_NULL = -9999;

    static RecordStore rsobj_settings = null;
    /**
     * Shared by saveGame, loadGame and canLoadGame; each call opens, uses and closes it itself.
     */
    static RecordStore rsobj_loadsave = null;

    /**
     * The write order is the record format and must match loadGame(DataInputStream): 11 ints, 20
     * upgrade ints and 10 booleans, 31*4 + 10 = 134 bytes.
     */
    private void saveGame(DataOutputStream data) throws IOException {
        System.out.println("saveGame(data) - in");

        try {
            data.writeInt(X.game.playerBest);
            data.writeInt(X.game.gold);
            data.writeInt(X.game.day);

            data.writeInt(X.game.MAX_HEALTH);
            data.writeInt(X.game.MAX_OXY);
            data.writeInt(X.game.START_AMMO);
            data.writeInt(X.game.LUCK);
            data.writeInt(X.game.PLAYER_SPEED);
            
            data.writeInt(X.game.max_vel);
            data.writeInt(X.game.vel_inc);
            data.writeInt(X.game.valueForTable);
            
            // The 5 by 4 upgrade table is written row by row.
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 4; j++) {
                    data.writeInt(X.game.upgrade[i][j]);
                }
            }
            
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    // Flattened index i*2 + j covers shopAchiev 0 to 9; for example i = 3, j = 1
                    // gives 7.
                    data.writeBoolean(X.game.shopAchiev[i*2 + j]);
                }
            }
           

        } catch (Exception e) {
            // The exception is caught here, so whatever bytes were written before it are still
            // stored by the caller.
            System.out.println("Error saveGame: " + e);
        }

        System.out.println("saveGame(data) - out");

    }

    private void saveSettings(DataOutputStream data) throws IOException {
        System.out.println("saveGame(data) - in");

        System.out.println("saveGame(data) - out");

    }

    public void saveGame(String rstoreName) {

        System.out.println("saveGame() - in");

        // Deleting first leaves the store with a single record, the one loadGame reads.
        deleteSavedGame(rstoreName);

        try {
            rsobj_loadsave = RecordStore.openRecordStore(rstoreName, true);

            ByteArrayOutputStream array = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(array);

            if (rstoreName == RS_LOADSAVE) {
                saveGame(data);
            } else if (rstoreName == RS_SETTINGS) {
                saveSettings(data);
            }

            rsobj_loadsave.addRecord(array.toByteArray(), 0, array.toByteArray().length);
            rsobj_loadsave.closeRecordStore();

        } catch (Exception ex) {
            System.out.println(ex.toString());
            // On failure the store is removed so no partial record remains and canLoadGame reports
            // false.
            deleteSavedGame(rstoreName);

        } finally {
            if (rsobj_loadsave != null) {
                try {
                    // After a normal close this second close throws, and the exception is
                    // swallowed.
                    rsobj_loadsave.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        System.out.println("saveGame() - out");
    }

    /**
     * Deleting a store that does not exist throws; the exception is printed and ignored, so this
     * may be called before anything was saved.
     */
    public void deleteSavedGame(String rstoreName) {
        System.out.println("deleteSavedGame(boolean) - in");

        try {
            RecordStore.deleteRecordStore(rstoreName);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        System.out.println("deleteSavedGame(boolean) - out");
    }

    public void deleteSavedGame() {
        System.out.println("deleteSavedGame(boolean) - in");

        try {
            RecordStore.deleteRecordStore(RS_LOADSAVE);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        System.out.println("deleteSavedGame(boolean) - out");
    }

    /**
     * Reads the same sequence saveGame writes; a shorter record ends in an exception that is
     * caught, leaving the fields read so far updated and the rest unchanged.
     */
    private void loadGame(DataInputStream data) throws IOException {
        System.out.println("loadGame(data) - in");

        try {
            X.game.playerBest = data.readInt();
            X.game.gold = data.readInt();
            X.game.day = data.readInt();
            
            X.game.MAX_HEALTH = data.readInt();
            X.game.MAX_OXY = data.readInt();
            X.game.START_AMMO = data.readInt();
            X.game.LUCK = data.readInt();
            X.game.PLAYER_SPEED = data.readInt();
            X.game.max_vel = data.readInt();
            X.game.vel_inc = data.readInt();
            System.out.println("load bool 1");
            X.game.valueForTable = data.readInt();
            System.out.println("load bool 2");
            
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 4; j++) {
                    X.game.upgrade[i][j] = data.readInt();
                }
            }
            
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 2; j++) {
                    X.game.shopAchiev[i*2+ j] = data.readBoolean();
                }
            }
        } catch (Exception e) {
            System.out.println("error loadGame: " + e);
        }

        System.out.println("loadGame(data) - out");
    }

    private void loadSettings(DataInputStream data) throws IOException {
        System.out.println("loadGame(data) - in");

        System.out.println("loadGame(data) - out");
    }

    public void loadGame(String rstoreName) {
        System.out.println("loadGame() - in");

        try {
            // Opened without create, so a missing store throws, is caught, and the game state is
            // left as it was.
            rsobj_loadsave = RecordStore.openRecordStore(rstoreName, false);
            RecordEnumeration renum = rsobj_loadsave.enumerateRecords(null, null, false);
            // The first id from the enumeration is used; saveGame leaves only one record, so that
            // is the saved one.
            int i = renum.nextRecordId();

            byte[] record = rsobj_loadsave.getRecord(i);
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));

            if (rstoreName == RS_LOADSAVE) {
                loadGame(data);
            } else if (rstoreName == RS_SETTINGS) {
                loadSettings(data);
            }

            rsobj_loadsave.closeRecordStore();

        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            if (rsobj_loadsave != null) {
                try {
                    rsobj_loadsave.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }

        System.out.println("loadGame() - out");
    }

    /**
     * Returns true only when the store exists and has at least one record; the counter is only
     * ever 0 or 1.
     */
    public static boolean canLoadGame(String rstoreName) {
        System.out.println("canLoadGame() - in");

        boolean RetVal;
        try {
            rsobj_loadsave = RecordStore.openRecordStore(rstoreName, false);
            RecordEnumeration enums = rsobj_loadsave.enumerateRecords(null, null, false);
            int counter = 0;
            if (enums.numRecords() > 0) {
                counter++;
            }
            if (counter > 0) {
                RetVal = true;
            } else {
                RetVal = false;
            }
            rsobj_loadsave.closeRecordStore();
            rsobj_loadsave = null;
            System.gc();
        } catch (Exception e) {
            RetVal = false;
        }
        // Reached with the handle set only when an exception came after opening; it is closed
        // here.
        if (rsobj_loadsave != null) {
            try {
                rsobj_loadsave.closeRecordStore();
            } catch (Exception e) {
            }
        }

        rsobj_loadsave = null;
        System.gc();
        System.out.println("canLoadGame() - out");
        return RetVal;
    }
}
