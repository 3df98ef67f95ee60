/*
 * Loads the thumbnail for one media item on a background thread. The local file is tried first and
 * the download URL second. The constructor tags the image view with this loader and runs a first
 * view update on the main thread. run() picks the source and hands each result back to the main
 * thread. Every UI step runs directly when the current thread is already on the main looper, and
 * otherwise is posted to a main-looper Handler whose post errors are ignored.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.common.DownloadManager;
import app.model.MediaItem;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.widget.CircleProgress;

import java.io.File;
import java.util.ArrayList;

public final class ImageLoadThread extends Thread {

  /**
   * Stays null when the image's parent is not a RelativeLayout or has no circle_progress child.
   */
  public CircleProgress progress;
  public final MediaItem data;
  public final ImageView imageView;
  public final ArticleEditActivity activity;

  public ImageLoadThread(ArticleEditActivity activity, ImageView imageView, MediaItem data) {
    this.activity = activity;
    this.data = data;
    this.imageView = imageView;

    View v = (View) imageView.getParent();

    if (v instanceof RelativeLayout) {
      progress = (CircleProgress) v.findViewById(R.id.circle_progress);
    }

    // The image view's tag points at this loader, which links the view to the load that is filling
    // it.
    imageView.setTag(this);

    Runnable r = new androidx.appcompat.app.n0_2(this, 3, imageView);

    if (Looper.myLooper() == Looper.getMainLooper()) {
      r.run();
    } else {
      Handler h = new Handler(Looper.getMainLooper());
      try {
        h.post(r);
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void run() {
    MediaItem data = this.data;

    String path = data.path;
    String url = data.url;

    // 无图像
    if (TextUtils.isEmpty(path) && TextUtils.isEmpty(url)) {
      Runnable r = new androidx.activity.b_2(5, this);

      if (Looper.myLooper() == Looper.getMainLooper()) {
        r.run();
      } else {
        Handler h = new Handler(Looper.getMainLooper());
        try {
          h.post(r);
        } catch (Exception ignored) {
        }
      }
      return;
    }

    // 本地
    if (!TextUtils.isEmpty(path)) {
      path = path.replace("file://", "");
      // The bitmap is decoded to fit an 80 dp by 80 dp box, which is enough for a thumbnail.
      Bitmap bitmap = ViewUtils.decodeBitmap(path, ViewUtils.dpToPx(80), ViewUtils.dpToPx(80), new ArrayList<>());

      if (bitmap != null) {
        Runnable r = new android.support.v4.media.i_2(this, 14, bitmap);

        if (Looper.myLooper() == Looper.getMainLooper()) {
          r.run();
        } else {
          Handler h = new Handler(Looper.getMainLooper());
          try {
            h.post(r);
          } catch (Exception ignored) {
          }
        }
        return;
      } else {
        // 加载失败
        Runnable r = new BrokenImageRunnable(this);

        if (Looper.myLooper() == Looper.getMainLooper()) {
          r.run();
        } else {
          Handler h = new Handler(Looper.getMainLooper());
          try {
            h.post(r);
          } catch (Exception ignored) {
          }
        }
      }
    }

    // 网络图像
    if (!TextUtils.isEmpty(url)) {
      // The download target is a generated .png file name inside the ".article" storage directory.
      File image = new File(ViewUtils.getStorageDir(".article"), StringUtils.buildFileName(new StringBuilder(), ".png"));

      // The download runs in the background, and the callback gets this loader so the result can
      // reach the image view.
      DownloadManager.getInstance().downloadInBackground(url, image.getAbsolutePath(), new ArticleImportCallback(this));
    }
  }
}
