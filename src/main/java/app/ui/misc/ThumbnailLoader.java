/*
 * Loads one media item's preview on a worker thread for the article preview adapter. The
 * constructor tags the image with this loader and runs a ProgressResetTask over the image,
 * progress and layout views. run then looks the item up in the local writing database by server id
 * and article id. It decodes the saved local file when there is one, downloads the remote url when
 * there is none, and otherwise hides the preview. Each view update runs directly when already on
 * the main thread and is posted to it otherwise.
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
import app.writing.WritingDao;
import com.obvetro.widget.CircleProgress;
import com.obvetro.widget.RLRoundCorner;

import java.io.File;

public final class ThumbnailLoader extends Thread
{
	public final ArticlePreviewAdapter request;
	public final MediaItem item;
	public final ImageView image;
	public final CircleProgress progress;
	public final View view;
	public final RelativeLayout layout;

	public ThumbnailLoader(View view, ImageView image, RLRoundCorner layout, MediaItem item, ArticlePreviewAdapter request, CircleProgress progress)
	{
		super();
		this.request = request;
		this.item = item;
		this.image = image;
		this.progress = progress;
		this.view = view;
		this.layout = layout;
		image.setTag(this);
		ProgressResetTask setupRunnable = new ProgressResetTask(image, progress, view, layout);
		// The constructor may be called from any thread, so the view setup is routed to the main
		// looper the same way run routes its results.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			setupRunnable.run();
		}
		else
		{
			Handler handler = new Handler(Looper.getMainLooper());
			try
			{
				handler.post(setupRunnable);
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void run()
	{
		MediaItem item = this.item;
		String remoteUrl = item.url;
		ArticlePreviewAdapter request = this.request;
		WritingDao dao = new WritingDao(request.context);
		dao.openDatabase();
		// The database is opened only for this single lookup. A match supplies both the local path
		// and the item's localId.
		MediaItem saved = dao.findContentByServerId(item.id, request.articleId);
		dao.close();
		String localPath;
		if (saved != null)
		{
			localPath = saved.path;
			item.localId = saved.localId;
		}
		else
		{
			localPath = "";
		}
		if (!TextUtils.isEmpty(localPath))
		{
			// The target decode width is the screen width less a 32dp margin.
			Bitmap bitmap = AppUtils.decodeBitmap(localPath, AppUtils.getScreenWidth() - AppUtils.dp2px(32.0F));
			// A null or recycled bitmap means the saved file cannot be shown, so ViewHideTask code
			// 0 runs instead; item.path is updated only on a successful decode.
			if (bitmap != null && !bitmap.isRecycled())
			{
				item.path = localPath;
				android.support.v4.media.i_2 showBitmap = new android.support.v4.media.i_2(this, 17, bitmap);
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					showBitmap.run();
				}
				else
				{
					Handler handler = new Handler(Looper.getMainLooper());
					try
					{
						handler.post(showBitmap);
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				ViewHideTask fallback = new ViewHideTask(this, 0);
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					fallback.run();
				}
				else
				{
					Handler handler = new Handler(Looper.getMainLooper());
					try
					{
						handler.post(fallback);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		else if (!TextUtils.isEmpty(remoteUrl))
		{
			String dirName;
			// Files for the selected article go to the .article directory; all others go to tmp.
			if (ArticlePreviewAdapter.isSelectedArticle(request))
			{
				dirName = ".article";
			}
			else
			{
				dirName = "tmp";
			}
			// This branch is reached with a database record only when its path is empty; such a
			// record gets a fresh unique file name. Without a record, the name is the MD5 of the
			// url, so the same url always maps to the same file.
			File file = saved != null ? new File(AppUtils.getDir(dirName), StringUtils.buildUniqueName(new StringBuilder(), ".png"))
					: new File(AppUtils.getDir(dirName), AppUtils.md5(remoteUrl) + ".png");
			// The download runs asynchronously, and its result returns through MainThreadCallback
			// with code 2 rather than through this thread.
			DownloadManager.getInstance().download(remoteUrl, file.getAbsolutePath(), new MainThreadCallback(this, 2));
		}
		else
		{
			// With neither a local path nor a remote url there is nothing to load, so ViewHideTask
			// code 1 runs.
			ViewHideTask fallback = new ViewHideTask(this, 1);
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				fallback.run();
			}
			else
			{
				Handler handler = new Handler(Looper.getMainLooper());
				try
				{
					handler.post(fallback);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
