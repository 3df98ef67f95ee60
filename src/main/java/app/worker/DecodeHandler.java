/*
 * Runs on the decode thread's looper and turns each frame message into exactly one reply to the
 * scanner's main-thread handler. The reader and its hints are made once in the constructor and
 * reused for every frame. A stop message ends the loop.
 */
package app.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes camera preview frames on the decode thread. Message 1 carries one frame (obj: the YUV
 * bytes, arg1: width, arg2: height); message 2 stops the thread. Each frame's outcome goes to the
 * scanner's handler: 200 with the decoded text, or 301 when the frame held no readable code, so
 * the scanner asks for the next frame.
 */
public final class DecodeHandler extends Handler {
    public final CaptureActivity activity;
    public final MultiFormatReader reader;
    /**
     * Cleared by the stop message; after that every message, including frames still queued, is
     * ignored.
     */
    public boolean running = true;

    public DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        this.reader = new MultiFormatReader();
        this.reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == 1) {
            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        } else if (msg.what == 2) {
            running = false;
            // Quits this thread's looper, so the decode thread's loop ends and the scanner's join
            // can return.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop covers the whole frame (left 0, top 0, full width and height) with no
            // mirroring; for example, a 1280 by 720 frame uses its first 921600 bytes as the
            // luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Reset runs after success and failure alike, so no reader state carries into the next
            // frame.
            reader.reset();
        }
        // The reply goes to the scanner's main-thread handler whether or not a code was found, so
        // each frame gets one answer.
        Message message = activity.m.obtainMessage();
        if (result != null) {
            message.what = 200;
            message.obj = ResultParser.parseResult(result).toString();
        } else {
            message.what = 301;
        }
        activity.m.sendMessage(message);
    }
}
