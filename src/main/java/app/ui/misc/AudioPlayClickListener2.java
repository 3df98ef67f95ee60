/*
 * Toggles playback of an audio item in the article editor's media list, using play state kept on
 * ArticleEditActivity: a shared MediaPlayer, playingIndex and isPlaying. Clicking the row at
 * playingIndex pauses or resumes it. Clicking any other audio row stops the current playback and
 * plays that file from the start. Non-audio items and items without a path are ignored.
 */
package app.ui.misc;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.Logger;
import app.model.MediaItem;
import app.model.MediaType;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

/**
 * 音频素材 - 播放/暂停按钮点击
 */
public final class AudioPlayClickListener2 implements View.OnClickListener {

    public final ArticleItemHolder holder;

    public AudioPlayClickListener2(ArticleItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        View item = AppUtils.findParentViewById(v, R.id.rl_parent);
        if (item == null) {
            return;
        }

        // Throws NullPointerException before any lookup if the list view is missing.
        holder.adapter.activity.recyclerView.getClass();
        int pos = holder.adapter.activity.recyclerView.getChildAdapterPosition(item);
        // A position of -1 means the row is no longer bound to an adapter item, so the click is
        // ignored.
        if (pos < 0) {
            return;
        }

        MediaItem mediaItem = holder.adapter.activity.items.get(pos);

        // 如果是音频类型，切换播放/暂停
        if (mediaItem.type == MediaType.AUDIO && mediaItem.path != null) {
            ArticleEditActivity act = holder.adapter.activity;

            // 如果点击的是当前播放的音频
            if (act.playingIndex == pos) {
                if (act.isPlaying) {
                    // 正在播放 -> 暂停
                    if (act.mediaPlayer != null && act.mediaPlayer.isPlaying()) {
                        act.mediaPlayer.pause();
                        act.isPlaying = false;
                        act.resetPlayingIndex();
                    }
                } else {
                    // 已暂停 -> 继续播放
                    if (act.mediaPlayer != null && !act.mediaPlayer.isPlaying()) {
                        act.mediaPlayer.start();
                        act.isPlaying = true;
                        act.resetPlayingIndex();
                    }
                }
            } else {
                // 点击的是其他音频，停止当前播放，开始新的
                act.stopPlayback();

                // 开始播放新音频
                try {
                    // The player is created once and then reused; its completion listener is
                    // attached only when it is created.
                    if (act.mediaPlayer == null) {
                        act.mediaPlayer = new MediaPlayer();
                        act.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(0, act));
                    }
                    // reset returns a reused player to the idle state, which setDataSource
                    // requires after earlier playback.
                    act.mediaPlayer.reset();
                    act.mediaPlayer.setDataSource(mediaItem.path);
                    // prepare is synchronous, so the file loads on the calling thread before
                    // start.
                    act.mediaPlayer.prepare();
                    act.mediaPlayer.start();

                    // State is updated only after start succeeds; on failure playingIndex keeps
                    // whatever stopPlayback left.
                    act.playingIndex = pos;
                    act.isPlaying = true;
                    act.resetPlayingIndex();
                } catch (Exception e) {
                    // Any failure to create, load or start is logged and reported with a short
                    // toast instead of being thrown.
                    Logger.logError("error", "Audio playback failed", e);
                    Toast.makeText(act, "音频播放失败", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }
}
