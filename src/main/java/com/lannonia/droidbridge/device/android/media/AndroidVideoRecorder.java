package com.lannonia.droidbridge.device.android.media;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.lannonia.droidbridge.app.MIDLetManager;

import javax.microedition.media.MediaException;

/**
 * The capture://video player on the device camera. Video itself is not recorded: the camera
 * serves JPEG snapshots, in the size the locator gives. realize opens the camera, start and stop
 * run its preview, close releases it.
 */
public class AndroidVideoRecorder extends AndroidPlayer {
    private final AndroidMediaManager.ImageEncodingParameters mParams;
    private Camera mCamera;

    /**
     * The encodings a snapshot can be taken in, as video.snapshot.encodings lists them.
     */
    public static String getSnapshotEncodings() {
        return "encoding=jpeg";
    }

    /**
     * The locator may give the encoding, which must be jpeg, and a width and height together.
     */
    public AndroidVideoRecorder(MIDLetManager mgr, AndroidLocatorParser locator) throws MediaException {
        mParams = AndroidMediaManager.parseImageEncoding(locator);
        if (mParams.type != null && !mParams.type.equals("jpeg"))
            throw new MediaException("unsupported image encoding: " + mParams.type);
    }

    public synchronized void realize() throws MediaException {
        verifyOpen();
        if (mState >= REALIZED)
            return;
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            throw new MediaException("cannot open the camera: " + e);
        }
        if (mCamera == null)
            throw new MediaException("no camera");
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        if (mParams.width != -1)
            parameters.setPictureSize(mParams.width, mParams.height);
        mCamera.setParameters(parameters);
        mState = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (mState < PREFETCHED)
            mState = PREFETCHED;
    }

    protected void startDevice() {
        mCamera.startPreview();
    }

    protected void stopDevice() {
        mCamera.stopPreview();
    }

    protected void closeDevice() {
        if (mCamera != null) {
            if (mState == STARTED)
                mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public String getContentType() {
        verifyOpen();
        return AndroidMediaManager.CONTENT_3GPP;
    }
}
