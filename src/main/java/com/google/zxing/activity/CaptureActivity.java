/*
 * Drives a portrait camera preview, passes it frame by frame to a separate decode thread, and
 * returns the first decoded text to the caller. The camera opens in initCamera once a preview
 * surface exists, either from onResume or from surfaceCreated. onPause tears down the camera and
 * the decode thread so the next onResume starts fresh. Frames are requested with one-shot
 * callbacks, so only one frame is ever being decoded, and a 301 reply asks for the next.
 */
package com.google.zxing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import android.support.v4.media.h_2;

import app.common.Logger;
import app.dialog.ToastHelper;
import app.scan.ResultPointListener;
import app.scan.ViewfinderView;
import app.ui.misc.ViewUtils;
import app.worker.ActivityFinisher;
import app.worker.BackgroundTask;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.BaseActivity;

import java.util.List;

/**
 * The scan screen. Camera preview frames go one at a time to the decode thread (BackgroundTask
 * mode 0), and a picture picked from the album is decoded by h_2 task 4. Both answer through the
 * handler m: 200 with the decoded text, 300 when the picture holds no code, 301 when the frame
 * holds none, so the next frame is asked for. The decoded text goes back to the caller as
 * "qrcode_result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback, View.OnClickListener {
    /**
     * A main-looper handler with this activity as its callback, so every reply from the decode
     * thread and the album task is handled on the UI thread.
     */
    public Handler m;
    public Camera camera;
    public Camera.Size previewSize;
    public BackgroundTask decodeThread;
    public ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed; it decides whether onResume may open the
     * camera at once or must wait for the surface.
     */
    public boolean hasSurface;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.capture);
        super.onCreate(savedInstanceState);
        m = new Handler(Looper.getMainLooper(), this);
        viewfinderView = findViewById(R.id.capture_viewfinder_view);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_gallery).setOnClickListener(this);
        findViewById(R.id.tv_album_hint).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // The surface is not ready yet, so surfaceCreated will open the camera later.
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        // Clearing the one-shot callback first drops any pending frame request before the camera
        // stops and is released.
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            // Message 2 makes the decode thread quit its looper; the join waits at most 500 ms,
            // and an interrupt during the wait is ignored.
            Message.obtain(decodeThread.awaitHandler(), 2).sendToTarget();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException e) {
            }
            decodeThread = null;
        }
        // With no surface, the callback added in onResume is still registered and is removed here;
        // with a surface it stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    public void initCamera(SurfaceHolder holder) {
        // Stops a second open when both onResume and surfaceCreated reach this method.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera and returns null if there is none,
            // and the next line sends that case to the failure path.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back-facing camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when the device lists it; otherwise the
            // camera's default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters, so this is the size the camera delivers; the width and
            // height sent with each frame come from here.
            previewSize = camera.getParameters().getPreviewSize();
            // Rotates only the on-screen preview for portrait; the frame bytes still arrive in
            // sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.error("error", "打开相机失败", e);
            // A half-opened camera is released, and then the dialog finishes the activity whether
            // it is closed by OK or by cancel.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("无法打开相机");
            builder.setPositiveButton(android.R.string.ok, new ActivityFinisher(this));
            builder.setOnCancelListener(new ActivityFinisher(this));
            builder.show();
            return;
        }
        // The decode thread starts only once the camera is ready, and the one-shot callback then
        // asks for the first frame.
        viewfinderView.setFrameSize(previewSize.width, previewSize.height);
        decodeThread = new BackgroundTask(this, null, null, new ResultPointListener(viewfinderView));
        decodeThread.start();
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame that arrives after onPause has set decodeThread to null is dropped.
        if (decodeThread != null && data != null) {
            // arg1 and arg2 carry the width and height, in the layout DecodeHandler reads for
            // message 1.
            decodeThread.awaitHandler().obtainMessage(1, previewSize.width, previewSize.height, data).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                Intent intent = new Intent();
                intent.putExtra("qrcode_result", (String) msg.obj);
                // The first success returns the text with RESULT_OK and closes the screen.
                setResult(RESULT_OK, intent);
                finish();
                return true;
            case 300:
                // The album picture held no code; the camera loop is left as it was.
                ToastHelper.showToast("未识别到二维码");
                return true;
            // A reply that arrives after onPause finds camera null, so no new frame is requested.
            case 301:
                // No code in that frame: ask the camera for the next one.
                if (camera != null) {
                    camera.setOneShotPreviewCallback(this);
                }
                return true;
            default:
                // Other codes are reported as unhandled.
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_gallery || id == R.id.tv_album_hint) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Logger.error("error", "无法打开相册", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and empty results are ignored.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在识别...");
        // The dialog cannot be cancelled, so it stays until the decode task dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The picture is copied to a file off the UI thread, then h_2 task 4 decodes it and
        // dismisses the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = ViewUtils.saveUriToDir(uri, ViewUtils.getExternalFilesSubDir("tmp").getAbsolutePath());
                new h_2(CaptureActivity.this, path, progressDialog, 4).run();
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated can repeat, and the flag keeps initCamera from running again for the same
        // surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next onResume waits for a new surface instead of opening the camera at
        // once.
        hasSurface = false;
    }
}
