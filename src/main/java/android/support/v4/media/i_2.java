package android.support.v4.media;

import misc.AlbumPreviewAdapter;
import misc.AlbumViewHolder2;
import app.ui.misc.ArticleUploadTask;
import app.ui.misc.AudioLoadThread;
import app.ui.misc.ErrorDialogRunnable;
import app.ui.misc.ImageLoadThread;
import app.ui.misc.MainThreadCallback;
import app.ui.misc.PaymentUrlLoader;
import app.ui.misc.PictureViewHolder;
import app.ui.misc.ProfileLoadThread;
import app.ui.misc.ProgressCallback;
import app.ui.misc.ProgressListener;
import app.ui.misc.ThumbnailLoader;
import app.ui.misc.ThumbnailLoaderThread;
import app.ui.misc.UiTaskRunnable;
import app.ui.misc.ViewUtils;

import app.common.AppPrefs;
import app.common.Analytics;
import app.common.DownloadManager;
import app.common.MemoirApiClient;

import app.dialog.ArticleListDialog;
import app.dialog.ToastHelper;

import app.doodle.sticker.CropMode;

import app.model.Coupon;
import app.model.Folder;

import app.task.BackgroundTask;

import runner.PreviewTask;

import proxy.HttpRequest;
import proxy.ProxyCacheException;
import proxy.ProxyServer;

import logging.LogUtils;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.s0;
import androidx.fragment.app.n0_2;
import androidx.fragment.app.z0_2;

import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.PictureEditActivity;
import com.obvetro.memoir.ui.PlayVidActivity;
import com.obvetro.memoir.ui.ProfileFragment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Runnable that performs one of several UI and service callbacks, chosen by its kind code.
 */
public final class i_2 implements Runnable {
    /**
     * Holds the argument. Both constructors store the argument here and the target in c, whatever
     * order they take them in.
     */
    public final Object b;
    public final int a;
    public final Object c;

    /**
     * Parameter order is (target, kind, arg). The other constructor takes (arg, target, kind), so
     * check which one a call site uses before swapping arguments.
     */
    public i_2(Object target, int kind, Object arg) {
        this.a = kind;
        this.c = target;
        this.b = arg;
    }

    @Override
    public final void run() {
        Object result = this.b;
        int kind = this.a;
        Object target = this.c;
        // Each case casts b and c to fixed types. A kind paired with the wrong objects fails with
        // ClassCastException when run, not when built.
        switch (kind) {
            case 0: {
                if (n_2.b) {
                    String name = String.valueOf((ComponentName) result);
                    String self = String.valueOf(this);
                    MediaServiceConnection debugConnection = (MediaServiceConnection) target;
                    Log.d("MediaBrowserCompat",
                            "MediaServiceConnection.onServiceDisconnected name=" + name + " this=" + self
                            + " mServiceConnection=" + debugConnection.a.h);
                    debugConnection.a.g();
                }
                MediaServiceConnection connection = (MediaServiceConnection) target;
                // Stale callbacks stop here. State is cleared only while this is still the
                // browser's current connection and its state is neither 0 nor 1.
                if (connection.a("onServiceDisconnected")) {
                    k_2 browser = connection.a;
                    browser.i = null;
                    browser.j = null;
                    a_2 handler = browser.e;
                    // Replaces the weak reference instead of clearing it, so c is never null
                    // afterwards.
                    handler.c = new WeakReference<>(null);
                    browser.g = 4;
                    browser.c.a();
                }
                return;
            }
            case 1: {
                androidx.appcompat.widget.m_2 _this = (androidx.appcompat.widget.m_2) target;
                i.p_2 menu = _this.c;
                if (menu != null) {
                    i.n_2 menuCallback = menu.e;
                    if (menuCallback != null) {
                        menuCallback.g(menu);
                    }
                }
                View obj = (View) _this.h;
                // A detached view has no window token. In that case only u is reset and s is left
                // alone.
                if (obj != null && obj.getWindowToken() != null) {
                    androidx.appcompat.widget.k_2 k_2 = (androidx.appcompat.widget.k_2) result;
                    if (!k_2.b()) {
                        if (k_2.f != null) {
                            k_2.d(0, 0, false, false);
                            _this.s = k_2;
                        }
                    } else {
                        _this.s = k_2;
                    }
                }
                _this.u = null;
                return;
            }
            case 2:
                ((r.g_2) result).a = target;
                return;
            case 3: {
                r.g_2 r_g_2 = (r.g_2) target;
                ((Application) result).unregisterActivityLifecycleCallbacks(r_g_2);
                return;
            }
            case 4:
                // Uses the three-argument method d when it exists and falls back to the
                // two-argument e. Both pass FALSE as the second argument.
                try {
                    Method method = r.h_2.d;
                    if (method != null) {
                        method.invoke(result, target, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        r.h_2.e.invoke(result, target, Boolean.FALSE);
                    }
                } catch (RuntimeException ignored) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are swallowed without logging.
                    if (ignored.getClass() == RuntimeException.class) {
                        if (ignored.getMessage() != null && ignored.getMessage().startsWith("Unable to stop")) {
                            throw ignored;
                        }
                    }
                } catch (Throwable ignored2) {
                    // Other failures, including reflective invocation errors, are logged and not
                    // rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", ignored2);
                }
                return;
            case 5:
                n0_2.b((ArrayList) result, 4);
                return;
            case 6:
                ((androidx.fragment.app.g_2) result).c();
                return;
            case 7:
                ((z0_2) result).c();
                return;
            case 8: {
                ProxyServer proxyServer = (ProxyServer) target;
                Socket socket = (Socket) result;
                try {
                    HttpRequest httpRequest = HttpRequest.parse(socket.getInputStream());
                    String decode = ViewUtils.urlDecode(httpRequest.uri);
                    // "ping" is compared after URL decoding and is answered directly, without
                    // going through findResponder.
                    if ("ping".equals(decode)) {
                        Analytics.respondPing(socket);
                    } else {
                        proxyServer.findResponder(decode).respond(httpRequest, socket);
                    }
                } catch (SocketException e) {
                    // the client closed the connection; nothing to report
                } catch (ProxyCacheException | IOException e) {
                    String str = new ProxyCacheException("Error processing request", e).getMessage();
                    if (!TextUtils.isEmpty(str)) {
                        Log.e("HttpProxyCacheServer error", str);
                    }
                } finally {
                    // Runs on every path, so the socket is always closed and the open-connection
                    // count is logged even after an error.
                    ProxyServer.closeSocket(socket);
                    StringBuilder sb = new StringBuilder("Opened connections: ");
                    LogUtils.log(sb.append(proxyServer.openCount()).toString());
                }
                return;
            }
            case 9: {
                ((CountDownLatch) result).countDown();
                ProxyServer proxyServer = (ProxyServer) target;
                try {
                    // Accepts until the thread is interrupted. Any IOException from accept also
                    // ends the loop after one log line.
                    while (!Thread.currentThread().isInterrupted()) {
                        Socket socket = proxyServer.serverSocket.accept();
                        // Each accepted socket is handled as kind 8 on the executor, so a slow
                        // request does not block further accepts.
                        proxyServer.executor.submit(new i_2(proxyServer, 8, socket));
                    }
                } catch (IOException e2) {
                    String message = new ProxyCacheException("Error during waiting connection", e2).getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        Log.e("HttpProxyCacheServer error", message);
                    }
                }
                return;
            }
            case 10: {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    s0 s0Var = (s0) target;
                    // A recycled row carries a different position in the thumb tag. The bitmap is
                    // applied only if the tag still equals the position this load was started for.
                    if (s0Var.b == ((Integer) ((PictureViewHolder) s0Var.d).thumb.getTag()).intValue()) {
                        ((PictureViewHolder) s0Var.d).picture.setImageBitmap(bitmap);
                    }
                }
                return;
            }
            case 11: {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    PreviewTask previewTask = (PreviewTask) target;
                    // Same stale-row check as kind 10, using the thumbView tag and the task's
                    // position.
                    if (previewTask.position == ((Integer) ((AlbumViewHolder2) previewTask.holder).thumbView.getTag()).intValue()) {
                        ((AlbumViewHolder2) previewTask.holder).picture.setImageDrawable(new BitmapDrawable(((AlbumPreviewAdapter) previewTask.adapter).activity.getResources(), bitmap));
                    }
                }
                return;
            }
            case 12: {
                AudioLoadThread audioLoadThread = (AudioLoadThread) target;
                Object tag = audioLoadThread.label.getTag();
                if (tag instanceof AudioLoadThread) {
                    AudioLoadThread current = (AudioLoadThread) tag;
                    // Compares info by reference. A different object with equal content counts as
                    // stale, unlike kind 13, which compares localId.
                    if (current != null && (current.info == audioLoadThread.info)) {
                        if (audioLoadThread.progress != null) {
                            audioLoadThread.progress.setVisibility(8);
                        }
                        audioLoadThread.label.setText((String) result);
                        audioLoadThread.label.setVisibility(0);
                    }
                }
                return;
            }
            case 13: {
                MainThreadCallback mainThreadCallback = (MainThreadCallback) target;
                Object tag2 = ((AudioLoadThread) mainThreadCallback.task).label.getTag();
                if (tag2 instanceof AudioLoadThread) {
                    AudioLoadThread current = (AudioLoadThread) tag2;
                    if (current != null && (current.info.localId == ((AudioLoadThread) mainThreadCallback.task).info.localId)) {
                        if (((AudioLoadThread) mainThreadCallback.task).progress != null) {
                            ((AudioLoadThread) mainThreadCallback.task).progress.setVisibility(8);
                        }
                        ((AudioLoadThread) mainThreadCallback.task).label.setText((String) result);
                        ((AudioLoadThread) mainThreadCallback.task).label.setVisibility(0);
                    }
                }
                return;
            }
            case 14: {
                ImageLoadThread imageLoadThread = (ImageLoadThread) target;
                Object tag3 = imageLoadThread.imageView.getTag();
                if (tag3 instanceof ImageLoadThread) {
                    ImageLoadThread current = (ImageLoadThread) tag3;
                    // The tag must be an ImageLoadThread whose data is the same instance.
                    // Otherwise the result belongs to an earlier binding and is dropped.
                    if (current != null && (current.data == imageLoadThread.data)) {
                        if (imageLoadThread.progress != null) {
                            imageLoadThread.progress.setVisibility(8);
                        }
                        imageLoadThread.imageView.setImageBitmap((Bitmap) result);
                        imageLoadThread.imageView.setVisibility(0);
                    }
                }
                return;
            }
            case 15: {
                ArticleUploadTask articleUploadTask = (ArticleUploadTask) target;
                Object tag4 = articleUploadTask.thumbView.getTag();
                if (tag4 instanceof ArticleUploadTask) {
                    ArticleUploadTask current = (ArticleUploadTask) tag4;
                    // Compares item by reference. On a match the thumb is shown before the bitmap
                    // is set, and the cover view is revealed.
                    if (current != null && (current.item == articleUploadTask.item)) {
                        if (articleUploadTask.progress != null) {
                            articleUploadTask.progress.setVisibility(8);
                        }
                        articleUploadTask.thumbView.setVisibility(0);
                        articleUploadTask.thumbView.setImageBitmap((Bitmap) result);
                        articleUploadTask.coverView.setVisibility(0);
                    }
                }
                return;
            }
            case 16:
                ((ProgressListener) target).fragment.progressDialog.hintView.setText((String) result);
                return;
            case 17: {
                ThumbnailLoader thumbnailLoader = (ThumbnailLoader) target;
                Object tag5 = thumbnailLoader.image.getTag();
                if (tag5 instanceof ThumbnailLoader) {
                    ThumbnailLoader current = (ThumbnailLoader) tag5;
                    // An item match hides both the progress and the view and clears the
                    // background.
                    if (current != null && (current.item == thumbnailLoader.item)) {
                        thumbnailLoader.image.setImageBitmap((Bitmap) result);
                        thumbnailLoader.image.setBackground(null);
                        thumbnailLoader.image.setVisibility(0);
                        thumbnailLoader.progress.setVisibility(8);
                        thumbnailLoader.view.setVisibility(8);
                    }
                }
                return;
            }
            case 18: {
                MainThreadCallback mainThreadCallback2 = (MainThreadCallback) target;
                ThumbnailLoader tag6 = (ThumbnailLoader) ((ThumbnailLoader) mainThreadCallback2.task).image.getTag();
                if (tag6 != null && (tag6.item == ((ThumbnailLoader) mainThreadCallback2.task).item)) {
                    Bitmap bitmap2 = (Bitmap) result;
                    // A null or recycled bitmap cannot be drawn. The image is hidden and the view
                    // is shown in its place.
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        ((ThumbnailLoader) mainThreadCallback2.task).image.setImageBitmap(bitmap2);
                        ((ThumbnailLoader) mainThreadCallback2.task).image.setBackground(null);
                        ((ThumbnailLoader) mainThreadCallback2.task).image.setVisibility(0);
                        ((ThumbnailLoader) mainThreadCallback2.task).progress.setVisibility(8);
                        ((ThumbnailLoader) mainThreadCallback2.task).view.setVisibility(8);
                    } else {
                        ((ThumbnailLoader) mainThreadCallback2.task).image.setVisibility(8);
                        ((ThumbnailLoader) mainThreadCallback2.task).progress.setVisibility(8);
                        ((ThumbnailLoader) mainThreadCallback2.task).view.setVisibility(0);
                    }
                }
                return;
            }
            case 19: {
                ThumbnailLoaderThread thumbnailLoaderThread = (ThumbnailLoaderThread) target;
                Object tag7 = thumbnailLoaderThread.thumbnail.getTag();
                if (tag7 instanceof ThumbnailLoaderThread) {
                    ThumbnailLoaderThread current = (ThumbnailLoaderThread) tag7;
                    if (current != null && (current.article == thumbnailLoaderThread.article)) {
                        thumbnailLoaderThread.thumbnail.setImageBitmap((Bitmap) result);
                        thumbnailLoaderThread.thumbnail.setVisibility(0);
                        thumbnailLoaderThread.progress.setVisibility(8);
                        thumbnailLoaderThread.placeholder.setVisibility(8);
                        thumbnailLoaderThread.container.setVisibility(0);
                    }
                }
                return;
            }
            case 20: {
                MainThreadCallback mainThreadCallback3 = (MainThreadCallback) target;
                ThumbnailLoaderThread tag8 = (ThumbnailLoaderThread) ((ThumbnailLoaderThread) mainThreadCallback3.task).thumbnail.getTag();
                // Rows are matched by localId, not by object identity. A null bitmap still reveals
                // the container, but with the placeholder showing.
                if (tag8 != null && (tag8.article.localId == ((ThumbnailLoaderThread) mainThreadCallback3.task).article.localId)) {
                    Bitmap bitmap3 = (Bitmap) result;
                    if (bitmap3 != null) {
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).thumbnail.setImageBitmap(bitmap3);
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).thumbnail.setVisibility(0);
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).progress.setVisibility(8);
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).placeholder.setVisibility(8);
                    } else {
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).thumbnail.setVisibility(8);
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).progress.setVisibility(8);
                        ((ThumbnailLoaderThread) mainThreadCallback3.task).placeholder.setVisibility(0);
                    }
                    ((ThumbnailLoaderThread) mainThreadCallback3.task).container.setVisibility(0);
                }
                return;
            }
            case 21: {
                BackgroundTask backgroundTask = (BackgroundTask) target;
                // The size is captured before addAll. It is both the insert position and the test
                // for a first page.
                int size = ((ChapterProgressActivity) backgroundTask.target).items.size();
                ((ChapterProgressActivity) backgroundTask.target).items.addAll((List) result);
                // An empty list gets a full refresh through c(). Otherwise only the new range is
                // reported. For example, 20 existing items plus 10 loaded gives f(20, 10).
                if (size == 0) {
                    ((ChapterProgressActivity) backgroundTask.target).adapter.c();
                } else {
                    ((ChapterProgressActivity) backgroundTask.target).adapter.f(size, ((List) result).size());
                }
                ((ChapterProgressActivity) backgroundTask.target).pageIndex = ((ChapterProgressActivity) backgroundTask.target).pageIndex + ((List) result).size();
                ((ChapterProgressActivity) backgroundTask.target).isLoading = false;
                return;
            }
            case 22: {
                // A null or empty message skips the toast, but the failure entry is still
                // appended.
                if (!TextUtils.isEmpty((String) result)) {
                    ToastHelper.showToast((String) result);
                }
                Folder folder = new Folder();
                GenArticleActivity genArticleActivity = (GenArticleActivity) target;
                long articleId = genArticleActivity.articleId;
                folder.role = "system";
                folder.content = "AI生成失败，点击重试";
                System.currentTimeMillis();
                genArticleActivity.messages.add(folder);
                // The entry was just appended, so its index is size - 1.
                genArticleActivity.chatAdapter.e(genArticleActivity.messages.size() - 1);
                genArticleActivity.scrollToLastMessage();
                return;
            }
            case 23:
                try {
                    Coupon coupon = (Coupon) result;
                    // Only an unclaimed coupon triggers claimCoupon. If the response has no
                    // matching id, received stays false and reserved is unchanged.
                    if (!coupon.received) {
                        Iterator iterator = MemoirApiClient.getInstance().claimCoupon(coupon.id).iterator();
                        while (iterator.hasNext()) {
                            Coupon next = (Coupon) iterator.next();
                            if (next.id == coupon.id) {
                                coupon.received = true;
                                coupon.reserved = next.reserved;
                                break;
                            }
                        }
                    }
                    // The coupon id is saved under KEY_STR_PUSH_CONTENT on both the claimed and
                    // already-received paths.
                    JSONObject json = new JSONObject();
                    json.put("couponId", coupon.id);
                    AppPrefs.getInstance().setString("KEY_STR_PUSH_CONTENT", json.toString());
                    // UI follow-up is posted with runOnUiThread. When d() returns null, nothing is
                    // posted.
                    if (((HomeFragment) target).d() != null) {
                        ((HomeFragment) target).d().runOnUiThread(new UiTaskRunnable(9, this));
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    if (((HomeFragment) target).d() != null) {
                        ((HomeFragment) target).d().runOnUiThread(new ErrorDialogRunnable(this, e3));
                    }
                }
                return;
            case 24:
                ToastHelper.showToast("保存失败: " + ((Exception) result).getMessage());
                return;
            case 25:
                ((LoginActivity) ((BackgroundTask) target).target).countryCodeView.setText("+" + ((String) result));
                return;
            case 26: {
                BackgroundTask backgroundTask2 = (BackgroundTask) target;
                ((PictureEditActivity) backgroundTask2.target).pictureHelper.complete();
                ((PictureEditActivity) backgroundTask2.target).editView.setImageBitmap((Bitmap) result);
                ((PictureEditActivity) backgroundTask2.target).editView.setMode(CropMode.DOODLE);
                return;
            }
            case 27: {
                PlayVidActivity playVidActivity = (PlayVidActivity) target;
                // The local thumbnail is tried first. The download runs only when decoding fails
                // and thumbUrl is not empty.
                Bitmap decodeBitmapSized = ViewUtils.decodeBitmapSized(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight(), playVidActivity.thumbPath);
                int exifRotation = ViewUtils.getExifRotation(playVidActivity.thumbPath);
                if (decodeBitmapSized == null && !TextUtils.isEmpty(playVidActivity.thumbUrl)) {
                    ArrayList arrayList = new ArrayList();
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    // The cache file name is the md5 of the URL, so the same URL always maps to
                    // the same file.
                    String absolutePath = new File(ViewUtils.getCacheSubDir("cacheVideo"), ViewUtils.md5(playVidActivity.thumbUrl)).getAbsolutePath();
                    DownloadManager.getInstance().downloadInBackground(playVidActivity.thumbUrl, absolutePath, new ProgressCallback(this, arrayList, countDownLatch));
                    long count;
                    try {
                        // Waits at most 10000 ms. A count of zero afterwards means the callback
                        // released the latch before the timeout.
                        countDownLatch.await(10000, TimeUnit.MILLISECONDS);
                        count = countDownLatch.getCount();
                    } catch (InterruptedException e4) {
                        e4.printStackTrace();
                        // An interrupted wait is treated like a timeout, so the downloaded bitmap
                        // is not used.
                        count = 1L;
                    }
                    // The first bitmap in the list is used only if the latch was released and the
                    // callback added at least one entry.
                    if (count <= 0 && arrayList.size() > 0) {
                        decodeBitmapSized = (Bitmap) arrayList.get(0);
                    }
                }
                // Rotation read from the local file's EXIF is applied only when it is nonzero. For
                // example, 90 gives a bitmap turned by 90 degrees.
                if (!(decodeBitmapSized == null || exifRotation == 0)) {
                    decodeBitmapSized = ViewUtils.rotateBitmap(decodeBitmapSized, exifRotation);
                }
                if (decodeBitmapSized != null) {
                    // When no bitmap is available, no preview task is posted.
                    playVidActivity.runOnUiThread(new PreviewTask(this, decodeBitmapSized, exifRotation, 8));
                }
                return;
            }
            case 28:
                if (!TextUtils.isEmpty((String) result)) {
                    if (((String) result).startsWith("file://")) {
                        ((PaymentUrlLoader) target).settings.setJavaScriptEnabled(false);
                    } else {
                        ((PaymentUrlLoader) target).settings.setJavaScriptEnabled(true);
                    }
                    ((PaymentUrlLoader) target).activity.webView.loadUrl((String) result);
                }
                return;
            default:
                if (result != null) {
                    // A null or empty list shows no dialog.
                    if (!((List) result).isEmpty()) {
                        ProfileLoadThread profileLoadThread = (ProfileLoadThread) target;
                        ProfileFragment fragment = profileLoadThread.fragment;
                        ArticleListDialog articleListDialog = new ArticleListDialog(profileLoadThread.label, (List) result, fragment.userId, fragment.d());
                        try {
                            // The dialog is shown only if it was created, and a failure in show()
                            // is printed instead of propagated.
                            if (articleListDialog.dialog != null) {
                                articleListDialog.dialog.show();
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                }
                return;
        }
    }

    /**
     * Parameter order is (arg, target, kind), which differs from the first constructor.
     */
    public i_2(Object arg, Object target, int kind) {
        this.a = kind;
        this.b = arg;
        this.c = target;
    }
}
