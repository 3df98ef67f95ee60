/*
 * Copies picked images into the app's ".article" storage folder, inserts each as an IMG content
 * row under the folder task through WritingDao, and starts a content sync for each one. It then
 * shows a toast on the UI thread; any exception stops the loop and shows an error toast instead.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.common.Logger;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.SyncTask;
import app.writing.WritingDao;

import com.obvetro.memoir.ui.HomeFragment;

import java.io.File;
import java.util.List;

public final class SaveImagesThread extends Thread {
    public final HomeFragment fragment;
    public final SyncTask folder;
    public final long userId;
    public final List paths;

    public SaveImagesThread(long userId, SyncTask folder, HomeFragment fragment, List paths) {
        this.fragment = fragment;
        this.folder = folder;
        this.userId = userId;
        this.paths = paths;
    }

    @Override
    public void run() {
        final List paths = this.paths;
        final SyncTask folder = this.folder;
        final long userId = this.userId;
        final HomeFragment fragment = this.fragment;
        try {
            int count = 0;
            WritingDao dao = new WritingDao(fragment.getContext());
            dao.openDatabase();
            // New rows are ordered after the current maximum with orderBase + 1 + i. Example: with
            // a maximum of 7, paths 0 and 2 get 8 and 10; a skipped path still uses up its index.
            long orderBase = dao.maxContentOrder(folder.taskId, userId);
            for (int i = 0; i < paths.size(); i++) {
                String path = (String) paths.get(i);
                String imagePath = ViewUtils.resolveImagePath(path);
                // Paths that resolve to no image are skipped and are not counted.
                if (TextUtils.isEmpty(imagePath)) continue;
                // The file name joins the current time with the loop index, so two images copied
                // in the same millisecond still get different names.
                String imageFile = new File(ViewUtils.getStorageDir(".article"),
                        System.currentTimeMillis() + "_" + i + ".png").getAbsolutePath();
                ViewUtils.copyImage(path, imageFile);

                MediaItem item = new MediaItem();
                item.type = MediaType.IMG;
                item.parentId = folder.taskId;
                item.path = imageFile;
                item.position = orderBase + 1 + i;
                // size holds the creation time, which is also written as createTime; syncTime
                // copies it and becomes updateTime.
                item.size = System.currentTimeMillis();
                item.syncTime = item.size;
                item.version = 0;
                ContentValues values = new ContentValues();
                values.put("orderNum", item.position);
                values.put("parentId", item.parentId);
                values.put("userId", userId);
                values.put("path", item.path);
                values.put("type", item.type.name());
                values.put("deleted", 0);
                values.put("createTime", item.size);
                values.put("updateTime", item.syncTime);
                values.put("pushed", 0);
                // The id returned by the insert becomes the item's localId before its sync is
                // started.
                item.localId = dao.insertContent(values);
                ViewUtils.logEvent(19, "SUC");
                HomeFragment.startContentSync(fragment, item, userId);
                count++;
            }
            dao.close();
            // getActivity is checked both before posting and inside the runnable, because the
            // fragment can detach between the two.
            if (fragment.getActivity() != null) {
                final int drafted = count;
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = fragment.getActivity();
                        if (context != null) {
                            Toast.makeText(fragment.getActivity(),
                                    "素材已保存到大纲草稿，可以在参考材料中搜索使用。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (final Exception ex) {
            // Rows inserted before the failing path stay in the database; the error toast shows
            // the exception text.
            Logger.error("error", "保存图片异常", ex);
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getActivity() != null) {
                            ToastUtil.show(fragment.getActivity(), android.widget.Toast.LENGTH_LONG, "保存失败：" + ex, 0, false);
                        }
                    }
                });
            }
        }
    }
}
