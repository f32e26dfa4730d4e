/*
 * Records microphone audio for the capture player. realize creates the .amr file and configures a
 * MediaRecorder, and prefetch prepares it. AndroidPlayer's start and stop reach startDevice and
 * stopDevice. mRecording marks that the recorder has been started once, so later starts resume the
 * same recording and close knows to stop it before release.
 */
package com.lannonia.droidbridge.device.android.media;

import android.media.MediaRecorder;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.File;
import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * The capture://audio player: records the microphone as AMR on android.media.MediaRecorder into
 * a temporary file. start records, stop pauses, close ends the recording and releases the
 * recorder.
 */
public class AndroidAudioRecorder extends AndroidPlayer {
    private MediaRecorder mRecorder;
    private File mFile;
    /**
     * Set on the first start and never cleared.
     */
    private boolean mRecording;

    /**
     * The locator may name the encoding, which must be amr.
     */
    public AndroidAudioRecorder(MIDLetManager mgr, AndroidLocatorParser locator) throws MediaException {
        // A null format means the locator named no encoding, which is accepted.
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
        // MediaRecorder needs the source, then the output format, then the encoder and file, all
        // before prepare.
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

    protected void startDevice() {
        // A recording is started once; each later start resumes after a pause.
        if (mRecording)
            mRecorder.resume();
        else
            mRecorder.start();
        mRecording = true;
    }

    protected void stopDevice() {
        mRecorder.pause();
    }

    protected void closeDevice() {
        if (mRecorder != null) {
            // stop is called only on a recorder that was started.
            if (mRecording)
                mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        // The recording file is deleted with the player.
        if (mFile != null)
            mFile.delete();
    }

    public String getContentType() {
        verifyOpen();
        return AndroidMediaManager.CONTENT_AMR;
    }
}
