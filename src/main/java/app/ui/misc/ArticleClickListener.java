/*
 * Opens an audio clip from the article editor's media list in the audio editor. A click is traced
 * up to its row, then to an adapter position and the MediaItem there. The item and its index are
 * stored on the activity as pendingItem and pendingIndex before any type check. For audio, the
 * file is copied into a tmp subfolder and the path of the copy goes to AudioEditActivity as a
 * request for a result.
 */
package app.ui.misc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.model.MediaItem;
import app.model.MediaType;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.AudioEditActivity;

import java.io.File;

/**
 * 文章
 */
public final class ArticleClickListener implements View.OnClickListener {

    public final ArticleItemHolder holder;

    public ArticleClickListener(ArticleItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
            View item = AppUtils.findParentViewById(v, R.id.rl_parent);
            if (item == null) {
                return;
            }

            // Throws NullPointerException before any lookup if the list view is not set up.
            holder.adapter.activity.recyclerView.getClass();
            int pos = holder.adapter.activity.recyclerView.getChildAdapterPosition(item);
            // getChildAdapterPosition returns -1 when the row is being removed or is no longer
            // bound, so such clicks are dropped.
            if (pos < 0) {
                return;
            }

            MediaItem mediaItem = holder.adapter.activity.items.get(pos);

            // 如果是音频类型，点击进入编辑
            ArticleEditActivity act = holder.adapter.activity;
            // Recorded for every item that reaches this point, including non-audio ones for which
            // nothing is launched.
            act.pendingItem = mediaItem;  // 先保存引用
            act.pendingIndex = pos;
             if (mediaItem.type == MediaType.AUDIO && mediaItem.path != null) {
                // 调用 AudioEditActivity
                Intent intent = new Intent(act, AudioEditActivity.class);
                String originalPath = mediaItem.path;
                String fileName = StringUtils.appendSuffix(new StringBuilder("audio_"), ".mp3");
                File tempDir = ViewUtils.getExternalFilesSubDir("tmp");
                String tempPath = new File(tempDir, fileName).getAbsolutePath();

                // 复制音频文件到临时目录（避免直接修改原文件）
                if (!TextUtils.isEmpty(originalPath)) {
                    // The copy is skipped for an empty path, but the editor still receives the
                    // temp path.
                    ViewUtils.copyFile(originalPath, tempPath);
                }
                intent.putExtra("path", tempPath);
                // 启动 AudioEditActivity
                act.startActivityForResult(intent, 1002);
            }

    }
}
