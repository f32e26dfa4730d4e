/*
 * Plays buffered audio content on an android.media.MediaPlayer through the Player life cycle. The
 * content is read into memory once and written to a new temporary file on each prefetch. While no
 * MediaPlayer exists, the media time lives in mStartTime and is applied by a seek on the next
 * prefetch. Volume and mute live in fields and are pushed to whichever MediaPlayer exists. Loop
 * count -1 uses the MediaPlayer's own looping, while larger counts are counted down in
 * onCompletion.
 */
package com.lannonia.droidbridge.device.android.media;

import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Player for audio content on android.media.MediaPlayer. realize reads the content, prefetch
 * writes it to a temporary file and prepares a MediaPlayer on it, deallocate and close release
 * them again. Times are in microseconds, MediaPlayer's in milliseconds.
 */
public class AndroidAudioPlayer extends AndroidPlayer implements VolumeControl, MediaPlayer.OnCompletionListener {
    /**
     * Only held until realize has read it; null afterwards.
     */
    private InputStream mStream;
    private final String mContentType;
    /**
     * Kept across deallocate so the next prefetch can write the file again; dropped only by close.
     */
    private byte[] mContent;
    private File mFile;
    /**
     * Exists, together with mFile, only between prefetch and deallocate or close.
     */
    private MediaPlayer mMediaPlayer;
    private int mLoopCount = 1;
    /**
     * Plays still owed in the current run; reset to mLoopCount when a run ends or a count is set.
     */
    private int mLoopsLeft = 1;
    /**
     * Microseconds to seek to at the next prefetch; only read while mMediaPlayer is null.
     */
    private long mStartTime;
    private int mLevel = 100;
    private boolean mMuted;

    public AndroidAudioPlayer(InputStream stream, String contentType) {
        mStream = stream;
        mContentType = contentType;
    }

    /**
     * Reads the whole content. A stream that cannot be read gives IllegalArgumentException.
     */
    public synchronized void realize() {
        verifyOpen();
        if (mState >= REALIZED)
            return;
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at the first read that returns 0 or -1.
            for (int n; (n = mStream.read(buffer)) > 0;)
                content.write(buffer, 0, n);
            mStream.close();
            mContent = content.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read the media: " + e);
        }
        mStream = null;
        mState = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        // Realizing first lets prefetch be called on an unrealized player and guarantees that
        // mContent is filled.
        realize();
        if (mState >= PREFETCHED)
            return;
        try {
            // The MediaPlayer is given a file path, so the buffered bytes are written to a
            // temporary file first.
            mFile = File.createTempFile("player", null);
            FileOutputStream out = new FileOutputStream(mFile);
            out.write(mContent);
            out.close();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mFile.getPath());
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            // Frees whatever part of the player and file was made, so the state stays REALIZED
            // with nothing held.
            release();
            throw new MediaException("cannot prefetch " + mContentType + ": " + e);
        }
        mMediaPlayer.setLooping(mLoopCount == -1);
        applyVolume();
        // Converts microseconds to milliseconds, e.g. a kept 2500000 seeks to 2500.
        if (mStartTime != 0)
            mMediaPlayer.seekTo((int) (mStartTime / 1000));
        // Cleared so that getMediaTime and setMediaTime now go to the MediaPlayer.
        mStartTime = 0;
        mState = PREFETCHED;
    }

    /**
     * A started player is stopped first. The MediaPlayer and its file are released, and the media
     * time is kept for the next prefetch to seek back to.
     */
    public synchronized void deallocate() {
        verifyOpen();
        if (mState < PREFETCHED)
            return;
        // Stopping first pauses the device and posts STOPPED before the device is released.
        if (mState == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // stopping a MediaPlayer throws none
            }
        }
        // Must be read before release, since getMediaTime asks the MediaPlayer while one exists.
        mStartTime = getMediaTime();
        release();
        mState = REALIZED;
    }

    protected void startDevice() {
        mMediaPlayer.start();
    }

    protected void stopDevice() {
        mMediaPlayer.pause();
    }

    protected void closeDevice() {
        release();
        mContent = null;
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        verifyOpen();
        if (mState == UNREALIZED)
            throw new IllegalStateException("The player is not realized");
        if (now < 0)
            now = 0;
        // MediaPlayer seeks to whole milliseconds, and in the background
        now = now / 1000 * 1000;
        // While realized or deallocated, the time is only stored for prefetch to seek to.
        if (mMediaPlayer == null)
            mStartTime = now;
        else
            mMediaPlayer.seekTo((int) (now / 1000));
        return now;
    }

    public synchronized long getMediaTime() {
        verifyOpen();
        // Milliseconds to microseconds, e.g. position 1500 gives 1500000.
        return mMediaPlayer == null ? mStartTime : mMediaPlayer.getCurrentPosition() * 1000L;
    }

    public synchronized long getDuration() {
        verifyOpen();
        return mMediaPlayer == null ? TIME_UNKNOWN : mMediaPlayer.getDuration() * 1000L;
    }

    public String getContentType() {
        verifyOpen();
        return mContentType;
    }

    public synchronized void setLoopCount(int count) {
        // The superclass check runs first, so a bad count throws IllegalArgumentException even on
        // a started player.
        super.setLoopCount(count);
        if (mState == STARTED)
            throw new IllegalStateException("cannot set the loop count of a started player");
        mLoopCount = count;
        mLoopsLeft = count;
        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(count == -1);
    }

    /**
     * MediaPlayer calls this at the end of the content. END_OF_MEDIA is posted each time, and the
     * content plays again while loops are left.
     */
    public synchronized void onCompletion(MediaPlayer mp) {
        // Only a started player counts loops and posts the event.
        if (mState != STARTED)
            return;
        // Read before any seek, so END_OF_MEDIA carries the end position.
        long end = getMediaTime();
        // With count 3: the first completion leaves 2 and replays, the second leaves 1 and
        // replays, the third leaves 0 and ends. Counts 1 and -1 go straight to the else branch.
        if (mLoopCount > 1 && --mLoopsLeft > 0) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        } else {
            mLoopsLeft = mLoopCount;
            // Going to PREFETCHED without stop() posts no STOPPED event and keeps the MediaPlayer.
            mState = PREFETCHED;
        }
        notifyListeners(PlayerListener.END_OF_MEDIA, new Long(end));
    }

    public Control getControl(String name) {
        verifyOpen();
        // A name without a dot gets AndroidMediaManager.CONTROL_PREFIX in front before it is
        // compared with VolumeControl's full name; any other name gives null.
        if (name.indexOf('.') < 0)
            name = AndroidMediaManager.CONTROL_PREFIX + name;
        return name.equals(VolumeControl.class.getName()) ? this : null;
    }

    public Control[] getControls() {
        verifyOpen();
        return new Control[] { this };
    }

    public synchronized int setLevel(int level) {
        // Clamped to 0..100, e.g. 150 gives 100. Listeners hear VOLUME_CHANGED only when the value
        // really changes.
        if (level < 0)
            level = 0;
        else if (level > 100)
            level = 100;
        if (level != mLevel) {
            mLevel = level;
            applyVolume();
            notifyListeners(PlayerListener.VOLUME_CHANGED, this);
        }
        return mLevel;
    }

    public int getLevel() {
        return mLevel;
    }

    public synchronized void setMute(boolean mute) {
        if (mute != mMuted) {
            mMuted = mute;
            applyVolume();
            notifyListeners(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public boolean isMuted() {
        return mMuted;
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            // Muting sends 0 but keeps mLevel, so unmuting restores it; level 40 sends 0.4 to both
            // channels.
            float volume = mMuted ? 0f : mLevel / 100f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Each part is nulled once released, so a second call does nothing.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mFile != null) {
            mFile.delete();
            mFile = null;
        }
    }
}
