package com.lannonia.droidbridge.device.android.media;

import android.media.MediaRecorder;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.File;
import java.io.IOException;

import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

/**
 * The capture://audio player: records the microphone as AMR on android.media.MediaRecorder into
 * a temporary file. start records, stop pauses, close ends the recording and releases the
 * recorder.
 */
public class AndroidAudioRecorder extends AndroidPlayer {
    private MediaRecorder mRecorder;
    private File mFile;
    private boolean mRecording;

    /**
     * The locator may name the encoding, which must be amr.
     */
    public AndroidAudioRecorder(MIDLetManager mgr, AndroidLocatorParser locator) throws MediaException {
        String format = AndroidMediaManager.parseAudioEncoding(locator).format;
        if (format != null && !format.equals("amr"))
            throw new MediaException("unsupported audio encoding: " + format);
    }

    public synchronized void realize() throws MediaException {
        verifyOpen();
        if (mState >= REALIZED)
            return;
        try {
            mFile = File.createTempFile("capture", ".amr");
        } catch (IOException e) {
            throw new MediaException("cannot create the recording file: " + e);
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mFile.getPath());
        mState = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (mState >= PREFETCHED)
            return;
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            throw new MediaException("cannot prepare the recorder: " + e);
        }
        mState = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (mState == STARTED)
            return;
        if (mRecording)
            mRecorder.resume();
        else
            mRecorder.start();
        mRecording = true;
        mState = STARTED;
        notifyListeners(PlayerListener.STARTED, new Long(TIME_UNKNOWN));
    }

    public synchronized void stop() throws MediaException {
        verifyOpen();
        if (mState != STARTED)
            return;
        mRecorder.pause();
        mState = PREFETCHED;
        notifyListeners(PlayerListener.STOPPED, new Long(TIME_UNKNOWN));
    }

    public synchronized void close() {
        if (mState == CLOSED)
            return;
        if (mRecorder != null) {
            if (mRecording)
                mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        if (mFile != null)
            mFile.delete();
        mState = CLOSED;
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public String getContentType() {
        verifyOpen();
        return AndroidMediaManager.CONTENT_AMR;
    }
}
