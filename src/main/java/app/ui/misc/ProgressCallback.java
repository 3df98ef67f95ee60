/*
 * Download callback that reports the end of a download through a CountDownLatch shared with
 * waiting code. Success only counts down. Failure first decodes the player's thumbnail at screen
 * size and adds that bitmap to the shared results list. The latch is released on both paths, so a
 * failed download does not leave a waiter blocked.
 */
package app.ui.misc;

import android.graphics.Bitmap;

import app.common.DownloadCallback;

import com.obvetro.memoir.ui.PlayVidActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ProgressCallback implements DownloadCallback {
    public final android.support.v4.media.i_2 activity;
    public final List results;
    public final CountDownLatch latch;

    public ProgressCallback(android.support.v4.media.i_2 activity, ArrayList results, CountDownLatch latch) {
        this.activity = activity;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public final void onStart() {}
    @Override
    public final void onProgress(long total, long written) {}

    @Override
    public final void onSuccess(String url, String filePath) {
        latch.countDown();
    }

    @Override
    public final void onFailure(String url, String errorMessage) {
        String thumbPath = ((PlayVidActivity) activity.c).thumbPath;
        int screenWidth = ViewUtils.getScreenWidth();
        int screenHeight = ViewUtils.getScreenHeight();
        Bitmap bitmap = ViewUtils.decodeBitmapSized(screenWidth, screenHeight, thumbPath);
        // The bitmap is added before countDown, so a thread released by await sees it in results.
        results.add(bitmap);
        latch.countDown();
    }

}
