/*
 * Carries out one deferred callback chosen by the kind code in a, casting the target c and the
 * payload b to whatever that kind expects. Most kinds apply a loaded bitmap or string to views,
 * after checking that the view's tag still refers to the same loader or item, so results that
 * arrive after a list row has been rebound are dropped. Kinds 23 and 27 do blocking work (a coupon
 * claim request, a download wait) and pass their UI step to runOnUiThread. Any kind outside 10 to
 * 28 goes to the default branch, which treats the payload as a list for a dialog.
 */
package android.support.v4.media;

import app.ui.misc.AlbumPreviewAdapter;
import app.ui.misc.AlbumPageViewHolder;
import app.ui.misc.ArticleUploadTask;
import app.ui.misc.AudioLoadThread;
import app.ui.misc.ErrorDialogRunnable;
import app.ui.misc.ImageLoadThread;
import app.ui.misc.MainThreadCallback;
import app.ui.misc.PaymentUrlLoader;
import app.ui.misc.AlbumPreviewHolder;
import app.ui.misc.ProfileLoadThread;
import app.ui.misc.ProgressCallback;
import app.ui.misc.ProgressListener;
import app.ui.misc.ThumbnailLoader;
import app.ui.misc.ThumbnailLoaderThread;
import app.ui.misc.UiTaskRunnable;
import app.ui.misc.ViewUtils;

import app.common.AppSettings;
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

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.SelectedThumbnailLoader;

import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.PictureEditActivity;
import com.obvetro.memoir.ui.PlayVidActivity;
import com.obvetro.memoir.ui.ProfileFragment;

import java.io.File;
import java.io.IOException;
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
     * Payload produced by the work being delivered, such as a bitmap, string, list, coupon or
     * exception; its type depends on a.
     */
    public final Object b;
    /**
     * Kind code that selects the branch in run; pairing it with a c or b of another type fails
     * with a ClassCastException.
     */
    public final int a;
    /**
     * Object the callback acts on, usually a loader, task or screen whose views are updated.
     */
    public final Object c;

    /**
     * Takes target first, then kind, then payload; the second constructor takes the same values in
     * another order.
     */
    public i_2(Object target, int kind, Object arg) {
        this.a = kind;
        this.c = target;
        this.b = arg;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once; each branch does its own casts and returns right
        // after.
        Object result = this.b;
        int kind = this.a;
        Object target = this.c;
        switch (kind) {
            case 10: {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    SelectedThumbnailLoader loader = (SelectedThumbnailLoader) target;
                    // The row's tag holds the position it is bound to now, so a holder reused for
                    // another position does not get this bitmap. A null bitmap leaves the view
                    // untouched.
                    if (loader.position == ((Integer) ((AlbumPreviewHolder) loader.holder).itemView.getTag()).intValue()) {
                        ((AlbumPreviewHolder) loader.holder).picture.setImageBitmap(bitmap);
                    }
                }
                return;
            }
            case 11: {
                Bitmap bitmap = (Bitmap) result;
                if (bitmap != null) {
                    app.core.TaskRunnable previewTask = (app.core.TaskRunnable) target;
                    // Same stale-row check as kind 10, but the bitmap is wrapped in a
                    // BitmapDrawable built with the adapter activity's resources.
                    if (previewTask.position == ((Integer) ((AlbumPageViewHolder) previewTask.holder).itemView.getTag()).intValue()) {
                        ((AlbumPageViewHolder) previewTask.holder).photoView.setImageDrawable(new BitmapDrawable(((AlbumPreviewAdapter) previewTask.adapter).activity.getResources(), bitmap));
                    }
                }
                return;
            }
            case 12: {
                AudioLoadThread audioLoadThread = (AudioLoadThread) target;
                Object tag = audioLoadThread.label.getTag();
                if (tag instanceof AudioLoadThread) {
                    AudioLoadThread current = (AudioLoadThread) tag;
                    // Reference equality on info: text is shown only while the label is still
                    // tagged with a loader for the same info object. Visibility 8 is GONE and 0 is
                    // VISIBLE.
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
                    // Unlike kind 12, the match is by localId, so a different info object with the
                    // same id still counts as the same item.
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
                    // Stale-result guard on the image view's tag, comparing data by reference.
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
                    // thumbView and coverView become visible only when the tag still belongs to a
                    // task for the same item.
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
            // Replaces the loading dialog's hint text with the string payload; no staleness check
            // applies here.
            case 16:
                ((ProgressListener) target).fragment.loadingDialog.hintView.setText((String) result);
                return;
            case 17: {
                ThumbnailLoader thumbnailLoader = (ThumbnailLoader) target;
                Object tag5 = thumbnailLoader.image.getTag();
                if (tag5 instanceof ThumbnailLoader) {
                    ThumbnailLoader current = (ThumbnailLoader) tag5;
                    // On a match the bitmap replaces the background, and the progress view and
                    // view are hidden; the bitmap itself is not checked for null.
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
                    // A null or recycled bitmap takes the fallback path: image and progress are
                    // hidden and view is shown. Nothing changes if the tag is null or points at
                    // another item.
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
                // Matches by article localId. Both the bitmap path and the placeholder path end
                // with the container visible.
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
                // The size is read before addAll, so it marks where the new rows start. With 20
                // chapters and 10 new ones, notifyItemRangeInserted(20, 10) runs and pageIndex
                // grows by 10. From an empty list the whole adapter is refreshed instead. loading
                // is reset to false at the end.
                int size = ((ChapterProgressActivity) backgroundTask.target).chapters.size();
                ((ChapterProgressActivity) backgroundTask.target).chapters.addAll((List) result);
                if (size == 0) {
                    ((ChapterProgressActivity) backgroundTask.target).adapter.notifyDataSetChanged();
                } else {
                    ((ChapterProgressActivity) backgroundTask.target).adapter.notifyItemRangeInserted(size, ((List) result).size());
                }
                ((ChapterProgressActivity) backgroundTask.target).pageIndex = ((ChapterProgressActivity) backgroundTask.target).pageIndex + ((List) result).size();
                ((ChapterProgressActivity) backgroundTask.target).loading = false;
                return;
            }
            case 22: {
                // A non-empty error text is toasted first. A system message carrying a fixed retry
                // prompt is then appended to the chat, and the list scrolls to it.
                if (!TextUtils.isEmpty((String) result)) {
                    ToastHelper.showToast((String) result);
                }
                Folder folder = new Folder();
                GenArticleActivity genArticleActivity = (GenArticleActivity) target;
                long articleId = genArticleActivity.articleId;
                folder.name = "system";
                folder.path = "AI生成失败，点击重试";
                System.currentTimeMillis();
                genArticleActivity.messages.add(folder);
                // Only the last index is notified, which is the message just added.
                genArticleActivity.chatAdapter.notifyItemInserted(genArticleActivity.messages.size() - 1);
                genArticleActivity.scrollToLastMessage();
                return;
            }
            case 23:
                try {
                    Coupon coupon = (Coupon) result;
                    // The claim request runs only for coupons not yet received. The returned list
                    // is searched by id, and the first match marks the coupon received and copies
                    // its reserved value. If no id matches, the coupon stays unreceived.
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
                    // The coupon id is saved as JSON under KEY_STR_PUSH_CONTENT whether or not the
                    // claim ran.
                    JSONObject json = new JSONObject();
                    json.put("couponId", coupon.id);
                    AppSettings.getInstance().setString("KEY_STR_PUSH_CONTENT", json.toString());
                    // The follow-up runs on the UI thread only while the fragment is attached to
                    // an activity; otherwise it is dropped.
                    if (((HomeFragment) target).getActivity() != null) {
                        ((HomeFragment) target).getActivity().runOnUiThread(new UiTaskRunnable(9, this));
                    }
                } catch (Exception e3) {
                    // Any failure, from the request or from building the JSON, is printed and
                    // reported through ErrorDialogRunnable under the same attached-activity
                    // condition.
                    e3.printStackTrace();
                    if (((HomeFragment) target).getActivity() != null) {
                        ((HomeFragment) target).getActivity().runOnUiThread(new ErrorDialogRunnable(this, e3));
                    }
                }
                return;
            case 24:
                // The payload is an exception, and its message follows a fixed prefix; a null
                // message appears as the text null.
                ToastHelper.showToast("保存失败: " + ((Exception) result).getMessage());
                return;
            // The payload is a dial code without the plus sign, which is prefixed here.
            case 25:
                ((LoginActivity) ((BackgroundTask) target).target).countryCodeView.setText("+" + ((String) result));
                return;
            case 26: {
                // Closes the picture helper, shows the edited bitmap, then switches the edit view
                // to doodle mode.
                BackgroundTask backgroundTask2 = (BackgroundTask) target;
                ((PictureEditActivity) backgroundTask2.target).pictureHelper.dismiss();
                ((PictureEditActivity) backgroundTask2.target).editView.setImageBitmap((Bitmap) result);
                ((PictureEditActivity) backgroundTask2.target).editView.setMode(CropMode.DOODLE);
                return;
            }
            case 27: {
                PlayVidActivity playVidActivity = (PlayVidActivity) target;
                // First tries the local thumbnail path, decoded to fit the screen size; the EXIF
                // rotation is read from that same path.
                Bitmap decodeBitmapSized = ViewUtils.decodeBitmapSized(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight(), playVidActivity.thumbPath);
                int exifRotation = ViewUtils.getExifRotation(playVidActivity.thumbPath);
                // The download fallback runs only when the local decode fails and a URL exists.
                // The file goes into the cacheVideo cache directory, named by the md5 of the URL,
                // and ProgressCallback receives the list and the latch.
                if (decodeBitmapSized == null && !TextUtils.isEmpty(playVidActivity.thumbUrl)) {
                    ArrayList arrayList = new ArrayList();
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    String absolutePath = new File(ViewUtils.getCacheSubDir("cacheVideo"), ViewUtils.md5(playVidActivity.thumbUrl)).getAbsolutePath();
                    DownloadManager.getInstance().downloadInBackground(playVidActivity.thumbUrl, absolutePath, new ProgressCallback(this, arrayList, countDownLatch));
                    long count;
                    try {
                        // Waits at most 10000 ms. A timeout leaves the count at 1 and an interrupt
                        // sets it to 1, so in both cases no downloaded bitmap is used. A bitmap is
                        // taken only when the latch reached zero and the list holds at least one
                        // entry.
                        countDownLatch.await(10000, TimeUnit.MILLISECONDS);
                        count = countDownLatch.getCount();
                    } catch (InterruptedException e4) {
                        e4.printStackTrace();
                        count = 1L;
                    }
                    if (count <= 0 && arrayList.size() > 0) {
                        decodeBitmapSized = (Bitmap) arrayList.get(0);
                    }
                }
                // Rotation uses the angle read from the local path, so it also applies to a
                // downloaded bitmap; an angle of 0 skips it.
                if (!(decodeBitmapSized == null || exifRotation == 0)) {
                    decodeBitmapSized = ViewUtils.rotateBitmap(decodeBitmapSized, exifRotation);
                }
                if (decodeBitmapSized != null) {
                    // Nothing is posted when no bitmap could be obtained.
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
                // Null or empty list payloads are ignored. Otherwise a dialog is built from the
                // profile thread's label, the list, and the fragment's userId and activity.
                if (result != null) {
                    if (!((List) result).isEmpty()) {
                        ProfileLoadThread profileLoadThread = (ProfileLoadThread) target;
                        ProfileFragment fragment = profileLoadThread.fragment;
                        ArticleListDialog articleListDialog = new ArticleListDialog(profileLoadThread.label, (List) result, fragment.userId, fragment.getActivity());
                        try {
                            // The dialog is shown only if the ArticleListDialog created one; an
                            // exception from show is printed and not rethrown.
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
     * Fills the same fields as the first constructor, taking the payload first and the kind last.
     */
    public i_2(Object arg, Object target, int kind) {
        this.a = kind;
        this.b = arg;
        this.c = target;
    }
}
