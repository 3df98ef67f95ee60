/*
 * Plays or pauses a row's audio clip in the article preview. The clicked view is mapped to its
 * RecyclerView row, and the row's item must be an audio MediaItem. All player state lives on the
 * preview activity: one MediaPlayer, the current path, a playing flag, and the seek bar, time text
 * and play button of the row now playing. Clicking the playing row toggles pause and resume;
 * clicking another row replaces the player and moves the activity's view references to that row.
 */
package app.ui.misc;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.Logger;
import app.model.MediaItem;
import app.model.MediaType;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

import java.io.IOException;

/**
 * 文章预览音频播放
 */
public final class AudioPlayClickListener implements View.OnClickListener {

    public final AudioViewHolder holder;

    public AudioPlayClickListener(AudioViewHolder holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        // Climbs to the row root with id ll_parent and takes its parent as the RecyclerView; a
        // negative adapter position ends the click.
        View parent = AppUtils.findParentViewById(view, R.id.ll_parent);
        if (parent == null) {
            return;
        }
        int index = ((RecyclerView) parent.getParent()).getChildAdapterPosition(parent);
        if (index < 0) {
            return;
        }
        Object object = holder.adapter.items.get(index);
        if (!(object instanceof MediaItem)) {
            return;
        }
        MediaItem item = (MediaItem) object;
        // 不是音频类型则不处理
        if (item.type != MediaType.AUDIO) {
            return;
        }
        ArticlePreviewActivity activity = holder.adapter.activity;
        if (activity != null) {
            String currentPath = item.path;
            SeekBar currentSeekBar = holder.seekBar;
            TextView currentTimeText = holder.currentTime;
            ImageView currentPlayButton = holder.playButton;
            // 播放暂停逻辑
            if (TextUtils.isEmpty(currentPath)) {
                return;
            }
            // A toggle needs both an existing player and the same path; any other path builds a
            // new player, even if the old one was only paused.
            if (activity.mediaPlayer != null && currentPath.equals(activity.currentPath)) {
                if (activity.playing) {
                    if (activity.mediaPlayer != null && activity.playing) {
                        activity.mediaPlayer.pause();
                        activity.playing = false;
                        if (activity.playButton != null) {
                            activity.playButton.setImageResource(R.mipmap.play);
                        }
                        // Removing every handler callback stops the progress updates while paused;
                        // resuming restarts them through updatePlaybackProgress.
                        activity.handler.removeCallbacksAndMessages(null);
                    }
                } else {
                    if (activity.mediaPlayer != null && !activity.playing) {
                        activity.mediaPlayer.start();
                        activity.playing = true;
                        if (activity.playButton != null) {
                            activity.playButton.setImageResource(R.mipmap.pause);
                        }
                        activity.updatePlaybackProgress();
                    }
                }
            } else if (!TextUtils.isEmpty(currentPath)) {
                try {
                    // The previous player is released first, then the activity's view references
                    // are pointed at this row so later progress updates land here.
                    activity.releaseMediaPlayer();
                    activity.seekBar = currentSeekBar;
                    activity.timeText = currentTimeText;
                    activity.playButton = currentPlayButton;
                    activity.currentPath = currentPath;
                    MediaPlayer player = new MediaPlayer();
                    activity.mediaPlayer = player;
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    activity.mediaPlayer.setDataSource(currentPath);
                    // prepare runs synchronously on the calling thread; the seek bar max becomes
                    // the duration in milliseconds, so progress values are positions in ms.
                    activity.mediaPlayer.prepare();
                    currentSeekBar.setMax(activity.mediaPlayer.getDuration());
                    activity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(
                            activity, currentPlayButton, currentSeekBar, currentTimeText));
                    activity.mediaPlayer.start();
                    activity.playing = true;
                    currentPlayButton.setImageResource(R.mipmap.pause);
                    activity.updatePlaybackProgress();
                } catch (IOException e) {
                    // An IOException from setDataSource or prepare releases the half-built player
                    // and logs the error; the view references stay on this row.
                    activity.releaseMediaPlayer();
                    Logger.logError("error", "播放音频失败", e);
                }
            }
        }
    }
}
