/*
 * Caches the child views of one audio record row so the list adapter can bind playback progress,
 * seek position, both time labels and the transcript without repeated lookups. The constructor
 * resolves every view once by its layout id and also keeps the adapter that created the holder.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.widget.CircleProgress;

/**
 * ViewHolder for audio record items with circular progress
 * 音频记录项的ViewHolder：带圆形进度条
 */
public final class AudioViewHolder extends RecyclerView.ViewHolder {

  /**
   * Adapter that created this holder, kept so row code can reach adapter-level state.
   */
  public final ArticlePreviewAdapter adapter;
  public final RelativeLayout audioContainer;
  public final CircleProgress circleProgress;
  public final ImageView playButton;
  public final SeekBar seekBar;
  public final TextView currentTime;
  public final TextView totalTime;
  public final TextView transcript; // 转录文本

  public AudioViewHolder(ArticlePreviewAdapter a, View view) {
    super(view);
    adapter = a;
    // findViewById returns null for an id missing from the inflated layout, so every field here
    // depends on the row layout declaring all seven ids.
    audioContainer = view.findViewById(R.id.rl_audio_container);
    circleProgress = view.findViewById(R.id.circle_progress);
    playButton = view.findViewById(R.id.iv_play_button);
    seekBar = view.findViewById(R.id.seek_bar);
    currentTime = view.findViewById(R.id.tv_current_time);
    totalTime = view.findViewById(R.id.tv_total_time);
    transcript = view.findViewById(R.id.tv_transcript);
  }
}
