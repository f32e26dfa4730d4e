/*
 * Plays one sound effect at a time from a play list of resource names, types and flags that
 * LoadPlayList installs. Play builds an MMAPI Player for the requested id from its resource, or
 * rewinds the current one when the same id is asked for again, then sets the loop count and volume
 * and starts it. The per-channel arrays iPlayer, iLastPlayed and iVolume are shared by Play, Stop
 * and SetVolume. Stop closes the player and forgets the last id, so the next Play reloads from the
 * resource.
 */
import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {

    /**
     * Starting level of each channel, on the 0 to 100 scale that SetVolume clamps to.
     */
    public static final int KDefVolume = 100;

    public static final byte KSfxFlgPlayIn2ndChannel = 0x01;
    public static final byte KSfxFlgPlayIn3rdChannel = 0x02;
    public static final byte KSfxFlgResumeAfterInterrupt = 0x04;

    public static final byte KSTMIDI = 0;
    public static final byte KSTWAV = 1;

    /**
     * Sizes every per-channel array; with a count of 1, index 0 is the only valid channel for
     * Stop, SetVolume and GetVolume.
     */
    private static final int iChannelCnt = 1;
    /**
     * Indexed by KSTMIDI (0) and KSTWAV (1); any other type throws inside InitializePlayer, which
     * is caught there and gives a null player.
     */
    private static final String[] KMIMETypes = { "audio/midi", "audio/x-wav" };

    private boolean iIsInitialized;
    private boolean iIsSoundOn = true;

    private String[] iSfxNameList;
    private byte[] iSfxTypeList;
    private byte[] iSfxFlagList;

    private int[] iVolume;
    private Player[] iPlayer;
    /**
     * Sfx id whose player currently sits in each channel, or -1 when none; Play compares against
     * it to choose between rewinding and reloading.
     */
    private int[] iLastPlayed;

    // The channel count argument is ignored; a single channel is always used.
    public SoundManager(int aChannelCnt) {
        iVolume = new int[iChannelCnt];
        iPlayer = new Player[iChannelCnt];
        iLastPlayed = new int[iChannelCnt];
        for (int i = iChannelCnt; i-- != 0;) {
            iVolume[i] = KDefVolume;
            iLastPlayed[i] = -1;
        }
    }

    //------------------------------------------------------------------------------

    private Player InitializePlayer(Player aPlayer, String aFileName, int aType) {
        try {
            InputStream istr = MIDLetManager.getResourceAsStream(getClass(), aFileName);
            aPlayer = Manager.createPlayer(istr, KMIMETypes[aType]);
            aPlayer.realize();
        } catch (Throwable e) {
            if (aPlayer != null) aPlayer.close();
            aPlayer = null;
        }
        return aPlayer;
    }

    /**
     * Only records name and type; no player is built until Play asks for this id.
     */
    private boolean InitializeSfx(int aSfxId, String aFileName, int aType) {
        iSfxNameList[aSfxId] = aFileName;
        iSfxTypeList[aSfxId] = (byte) aType;

        return true;
    }

    private void ReleaseSfx(int aSfxId) {
        // In case if the sound is being played at the moment, stop it.
        if (iLastPlayed[0] == aSfxId) {
            iLastPlayed[0] = -1;
            Stop(0);
        }
    }

    //------------------------------------------------------------------------------

    public void Release() {
        if (iIsInitialized) {
            // The flag array's length decides how many ids are visited.
            for (int i = 0; i < iSfxFlagList.length; i++) ReleaseSfx(i);
            iSfxFlagList = null;
            iIsInitialized = false;
        }
    }

    public boolean LoadPlayList(String[] aFileNames, byte[] aTypes, byte[] aFlags) {
        // Stops any sound from the previous list before the arrays are replaced.
        Release();

        // The arrays are kept as given and indexed by sfx id, so the name and type arrays need at
        // least as many entries as the flags.
        iSfxFlagList = aFlags;
        iSfxNameList = aFileNames;
        iSfxTypeList = aTypes;
        iIsInitialized = true;

        return true;
    }

    public boolean ChangeSfxInPlayList(int aSfxId, String aFileName, byte aType, byte aFlags) {
        if (!iIsInitialized) return false;

        ReleaseSfx(aSfxId);

        iSfxFlagList[aSfxId] = aFlags;
        return InitializeSfx(aSfxId, aFileName, aType);
    }

    public boolean Play(int aSfxId, int aRepeat) {
        if(!MainCanvas.music) return true;
        // Muted or not yet loaded counts as success, so callers see no error when sound is off.
        if (!iIsSoundOn || !iIsInitialized) return true;

        int channel = 0;

        // Verify volume
        if (iVolume[channel] == 0) return true;

        // Stop previous sound, or rewind the same one
        if (iLastPlayed[channel] != aSfxId) {
            Stop(channel);
            // Example: with id 1 loaded and id 3 requested, Stop closes id 1's player and a new
            // one is built from the name at index 3.
            iPlayer[channel] = InitializePlayer(iPlayer[channel], iSfxNameList[aSfxId], iSfxTypeList[aSfxId]);
        } else {
            try {
                iPlayer[channel].stop();
                // The MMAPI sets a negative media time to zero, so this rewinds to the start;
                // failures here are ignored.
                iPlayer[channel].setMediaTime(-1);
            } catch (Throwable e) {
            }
        }
        if (iPlayer[channel] == null) return false;

        // Set loop count
        iPlayer[channel].setLoopCount(aRepeat);

        try {
            // Prefetching first lets the VolumeControl level take effect before start.
            iPlayer[channel].prefetch();
            VolumeControl vc = (VolumeControl) iPlayer[channel].getControl("VolumeControl");
            if (vc != null) vc.setLevel(iVolume[channel]);

            iPlayer[channel].start();
        } catch (Throwable e) {
            // The player stays in the slot, but with -1 here the next Play of any id goes through
            // Stop and reloads.
            iLastPlayed[channel] = -1;
            return false;
        }

        iLastPlayed[channel] = aSfxId;

        return true;
    }

    public void Stop() {
        for (int i = 0; i < iChannelCnt; i++) Stop(i);
    }

    public void Stop(int aChannelId) {
        if (iPlayer[aChannelId] != null) {
            try {
                int state = iPlayer[aChannelId].getState();
                // Only a prefetched or started player is stopped; close runs in every case and
                // releases it.
                if (state == Player.PREFETCHED || state == Player.STARTED) iPlayer[aChannelId].stop();
            } catch (Throwable e) {}
            iPlayer[aChannelId].close();
            iPlayer[aChannelId] = null;
            iLastPlayed[aChannelId] = -1;
        }
    }

    public void SetSoundOn(boolean aOn) {
        iIsSoundOn = aOn;
        // Turning sound back on does not resume anything.
        if (!aOn) Stop();
    }

    public boolean IsSoundOn() {
        return iIsSoundOn;
    }

    //------------------------------------------------------------------------------

    public void SetVolume(int aChannelId, int aLevel) {
        // Example: 150 becomes 100 and -5 becomes 0.
        if (aLevel < 0) aLevel = 0;
        else if (aLevel > 100) aLevel = 100;

        iVolume[aChannelId] = aLevel;

        Player player = iPlayer[aChannelId];

        // Only a started player is adjusted; a level of 0 stops and closes it, and Play then
        // returns early until the level rises.
        if ((player != null) && (player.getState() == Player.STARTED)) {
            if (aLevel != 0) {
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                if (vc != null) vc.setLevel(iVolume[aChannelId]);
            } else
                Stop(aChannelId);
        }
    }

    public int GetVolume(int aChannel) {
        return iVolume[aChannel];
    }
}
