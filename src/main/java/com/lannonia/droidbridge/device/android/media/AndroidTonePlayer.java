package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Tone player that holds its loop count, media time and level locally until setSequence builds an
 * AndroidAudioPlayer for MIDI. From then on most calls are forwarded to that player.
 */
public class AndroidTonePlayer implements Player, ToneControl, VolumeControl {
    private static final String TAG = "AndroidTonePlayer";

    private AndroidAudioPlayer    mPlayer;
    private int         mPlayerState;
    private int         mLoopCount;
    private long        mMediaTime;
    private long        mDuration;
    private boolean     mMuted;
    private int         mVolume;

    public static final String CONTENT_TYPE = "audio/x-tone-seq";

    // lazy creation: will only create if needed.
    private Vector<PlayerListener> mListeners;

    public AndroidTonePlayer(MIDLetManager mgr, AndroidLocatorParser locator) {
        // the level stays unset (-1) until a level or a sequence is set
        mPlayerState = Player.UNREALIZED;
        mVolume = -1;
    }

    /**
     * Listeners are kept here as well as on the inner player, because setSequence can replace that
     * player.
     */
    public synchronized void addPlayerListener(PlayerListener player) {
        verifyPlayerOpen();
        if (mListeners == null)
            mListeners = new Vector<PlayerListener>();
        mListeners.add(player);
        if (mPlayer != null)
            mPlayer.addPlayerListener(player);
    }

    /**
     * Closing is final. After this, every method that calls verifyPlayerOpen throws
     * IllegalStateException.
     */
    public synchronized void close() {
        if (mPlayer != null) {
            mPlayer.close();
            mPlayer = null;
        }
        mPlayerState = CLOSED;
    }

    public synchronized void deallocate() {
        if (mPlayer != null)
            mPlayer.deallocate();
    }

    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Duration is 0 until setSequence has computed it.
     */
    public synchronized long getDuration() {
        verifyPlayerOpen();
        return mDuration;
    }

    public synchronized long getMediaTime() {
        verifyPlayerOpen();
        if (mPlayer != null)
            return mPlayer.getMediaTime();
        return mMediaTime;
    }

    /**
     * Once an inner player exists, its state is reported instead of the locally tracked one.
     */
    public synchronized int getState() {
        if (mPlayer != null)
            return mPlayer.getState();
        return mPlayerState;
    }

    public TimeBase getTimeBase() {
        return null;
    }

    public synchronized void prefetch()
      throws MediaException
    {
        verifyPlayerOpen();
        if (mPlayer != null)
            mPlayer.prefetch();
    }

    public synchronized void realize()
      throws MediaException
    {
        verifyPlayerOpen();
        // With no inner player this only marks the state. An existing inner player was already
        // realized by setSequence.
        if (mPlayer == null)
            mPlayerState = Player.REALIZED;
    }

    public synchronized void removePlayerListener(PlayerListener player) {
        if (mListeners != null)
            mListeners.remove(player);
        if (mPlayer != null)
            mPlayer.removePlayerListener(player);
    }

    public synchronized void setLoopCount(int count) {
        verifyPlayerOpen();
        if (mPlayer != null) {
            mPlayer.setLoopCount(count);
            mLoopCount = count;
            return;
        }
        // no player set, remember the loop count for later
        if (count == 0 || count < -1) {
            throw new IllegalArgumentException("setLoopCount, invalid value");
        }
        mLoopCount = count;
    }

    public synchronized long setMediaTime(long now)
      throws MediaException
    {
        verifyPlayerRealized();
        long ret = 0L;
        if (mPlayer != null) {
            // The stored time has been applied only to a new inner player, so it is cleared once a
            // player handles seeking itself.
            mMediaTime = 0L;
            ret = mPlayer.setMediaTime(now);
        } else {
            mMediaTime = now;
        }
        return ret;
    }

    public void setTimeBase(TimeBase master) {
    }

    public synchronized void start()
      throws MediaException
    {
        // Without a sequence there is nothing to play, so start and stop do nothing.
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public synchronized void stop()
      throws MediaException
    {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Controllable method getControl()
     */
    public Control getControl(String name) {
        String pref = AndroidMediaManager.CONTROL_PREFIX;
        // A short name gets the standard package prefix, so "VolumeControl" matches
        // "javax.microedition.media.control.VolumeControl".
        if (name.indexOf('.') < 0)
            name = pref + name;
        return name.equals(ToneControl.class.getName()) ? this :
               name.equals(VolumeControl.class.getName()) ? this :
                null;
    }

    /**
     * Controllable method getControls()
     */
    public Control[] getControls() {
        // One object serves as both the tone control and the volume control.
        return new Control[] { this };
    }

    /**
     * ToneControl method setSequence()
     * what we need to do:
     * 1) convert the tone sequence into a MIDI sequence using the ToneSequenceParser.
     * 2) Create a byte stream with the midi sequence.
     * 3) create a MIDI player with the stream
     * 4) realize it and copy the stored settings to it
     * Note: an existing AudioPlayer is closed and replaced; this function
     * fails if its state is >= PREFETCHED
     */
    public synchronized void setSequence(byte[] sequence) {
        // this will throw an exception if player state is < realized
        verifyPlayerRealized();

        // Replacing the player drops its current position and state. Only the settings stored in
        // this class carry over to the new one.
        if (mPlayer != null) {
            // a prefetched or started player cannot be replaced
            if (mPlayer.getState() >= Player.PREFETCHED)
                throw new IllegalStateException("cannot setSequence when player is prefetched or started");
            mPlayer.close();
            mPlayer = null;
        }

        // convert the tone sequence into a MIDI sequence
        ToneSequenceParser parser = new ToneSequenceParser();
        byte[] toneBits = parser.convertToneSequence(sequence);
        // Scaled by 1000, for example a total length of 2500 gives 2500000.
        mDuration = parser.getTotalLength() * 1000;

        ByteArrayInputStream bin = new ByteArrayInputStream(toneBits);
        // The converted sequence is played as ordinary MIDI content.
        mPlayer = new AndroidAudioPlayer(bin, AndroidMediaManager.CONTENT_MIDI);

        // realize it to make sure there are no errors when converting the
        // tone.
        mPlayer.realize();

        // copy my internal settings to the tone sequence player.
        if (mLoopCount != 0)
            mPlayer.setLoopCount(mLoopCount);

        // set the current media time
        if (mMediaTime != 0) {
            try {
                // A seek failure is only printed, so the sequence still loads and starts from the
                // beginning.
                mPlayer.setMediaTime(mMediaTime);
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }

        // set the current level
        if (mVolume < 0)
            mVolume = 100;
        mPlayer.setLevel(mVolume);
        if (mMuted)
            mPlayer.setMute(true);

        // hand the listeners on to the new player
        if (mListeners != null)
            for (PlayerListener listener : mListeners)
                mPlayer.addPlayerListener(listener);
    }

    /**
     * VolumeControl method getLevel()
     */
    public int getLevel() {
        return mVolume;
    }

    /**
     * VolumeControl method isMuted()
     */
    public boolean isMuted() {
        return mMuted;
    }

    /**
     * VolumeControl method setLevel()
     * if there is an AudioPLayer set, then set it through there.
     * otherwise set it locally.
     */
    public synchronized int setLevel(int level) {
        if (mPlayer != null) {
            // The stored level is whatever the inner player reports back, which may differ from
            // the requested value.
            mVolume = mPlayer.setLevel(level);
            return mVolume;
        }

        // Clamped to 0..100 locally, for example 150 becomes 100 and -5 becomes 0.
        if (level < 0)
            level = 0;
        else if (level > 100)
            level = 100;

        return mVolume = level;
    }

    /**
     * VolumeControl method setMute()
     */
    public synchronized void setMute(boolean mute) {
        if (mPlayer != null) {
            mPlayer.setMute(mute);
        }

        // save the mute state
        mMuted = mute;
    }

    private void verifyPlayerOpen() {
        if (mPlayerState == Player.CLOSED)
            throw new IllegalStateException("The Android Player is closed");
    }

    private void verifyPlayerRealized() {
        verifyPlayerOpen();
        // Depends on the Player state constants ordering UNREALIZED below REALIZED. CLOSED was
        // already rejected above.
        if (mPlayerState < Player.REALIZED)
            throw new IllegalStateException("The Android player is not realized");
    }
}
