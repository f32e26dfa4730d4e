package com.lannonia.droidbridge.device.android.media;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * What the bridge's players share: their state, their listeners and the events posted to them,
 * and start and stop around the device's own. The other defaults are a capture's: no media time,
 * no duration, no loops and no controls, and the device is kept until close.
 */
public abstract class AndroidPlayer implements Player {
    protected int mState = UNREALIZED;
    private final Vector<PlayerListener> mListeners = new Vector<PlayerListener>();

    /** Starts or resumes the prefetched device. */
    protected abstract void startDevice();

    /** Pauses the started device. */
    protected abstract void stopDevice();

    /** Releases the device and whatever it holds. */
    protected abstract void closeDevice();

    public synchronized void start() throws MediaException {
        prefetch();
        if (mState == STARTED)
            return;
        startDevice();
        mState = STARTED;
        notifyListeners(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public synchronized void stop() throws MediaException {
        verifyOpen();
        if (mState != STARTED)
            return;
        stopDevice();
        mState = PREFETCHED;
        notifyListeners(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    public synchronized void close() {
        if (mState == CLOSED)
            return;
        closeDevice();
        mState = CLOSED;
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        verifyOpen();
        if (listener != null)
            mListeners.addElement(listener);
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        verifyOpen();
        mListeners.removeElement(listener);
    }

    public void deallocate() {
        verifyOpen();
    }

    public long setMediaTime(long now) throws MediaException {
        verifyOpen();
        throw new MediaException("cannot set the media time of a capture");
    }

    public long getMediaTime() {
        verifyOpen();
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        verifyOpen();
        return TIME_UNKNOWN;
    }

    /**
     * -1 loops for ever, n plays n times; 0 and values below -1 are refused.
     */
    public synchronized void setLoopCount(int count) {
        verifyOpen();
        if (count == 0 || count < -1)
            throw new IllegalArgumentException("setLoopCount, invalid value");
    }

    public Control getControl(String name) {
        verifyOpen();
        return null;
    }

    public Control[] getControls() {
        verifyOpen();
        return new Control[0];
    }

    protected void notifyListeners(String event, Object data) {
        for (int i = 0; i < mListeners.size(); i++)
            mListeners.elementAt(i).playerUpdate(this, event, data);
    }

    protected void verifyOpen() {
        if (mState == CLOSED)
            throw new IllegalStateException("The Android Player is closed");
    }
}
