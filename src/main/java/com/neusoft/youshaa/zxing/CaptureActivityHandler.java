package com.neusoft.youshaa.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.neusoft.youshaa.activity.MipcaActivityCapture;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for capture: it asks
 * the camera for preview frames, has them decoded on the decode thread and hands a found code
 * to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    // Message ids (what) of this package.
    /** To the decode thread: obj is a preview frame, arg1/arg2 its width and height. */
    static final int DECODE = 1;
    /** To the decode thread: stop its looper. */
    static final int QUIT = 2;
    /** From the decode thread: obj is the Result, data holds BARCODE_BITMAP. */
    static final int DECODE_SUCCEEDED = 3;
    /** From the decode thread: no code in the frame. */
    static final int DECODE_FAILED = 4;
    /** From the camera: one focus pass has ended. */
    static final int AUTO_FOCUS = 5;
    /** Scan again after a code was handled. */
    static final int RESTART_PREVIEW = 6;

    /** Bundle key of the decoded part of the frame. */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * How long the decoded picture stays in the box before scanning resumes, when the activity
     * stays open (e.g. the code was not one it handles).
     */
    private static final long RESTART_DELAY_MS = 2000L;

    private final MipcaActivityCapture activity;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * Starts the decode thread and the camera preview and asks for the first frame. The camera
     * driver must be open.
     *
     * @param decodeFormats the formats to look for; null means QR codes
     * @param characterSet  the character set of the codes' text; null lets zxing guess
     */
    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        // Start ourselves capturing previews and decoding.
        CameraManager.get().startPreview();
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // When one auto focus pass finishes, start another. This is the closest thing to
                // continuous AF.
                if (state != State.DONE) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
                activity.getViewfinderView().drawResultBitmap(barcode);
                activity.handleDecode((Result) message.obj, barcode);
                // The activity either closes or stays for another scan (handleDecode).
                if (!activity.isFinishing()) {
                    sendEmptyMessageDelayed(RESTART_PREVIEW, RESTART_DELAY_MS);
                }
                break;
            case DECODE_FAILED:
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, waiting for the thread to end, and drops the
     * messages still queued. The camera driver stays open.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
        quit.sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
        removeMessages(RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            activity.drawViewfinder();
        }
    }
}
