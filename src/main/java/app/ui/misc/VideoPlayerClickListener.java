/*
 * One listener class serves two player controls chosen by mode: mode 0 closes the player, and any
 * other mode shows or hides the title bar.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.VideoPlayerActivity;

public final class VideoPlayerClickListener implements View.OnClickListener {

  public final int mode;
  public final VideoPlayerActivity videoPlayer;

  public VideoPlayerClickListener(VideoPlayerActivity player, int mode) {
    this.mode = mode;
    this.videoPlayer = player;
  }

  @Override
  public void onClick(View v) {
    switch (mode) {
      case 0: {
        videoPlayer.finish();
        break;
      }
      default: {
        View a = videoPlayer.titleLayout;
        if(a!=null) {
          // Anything not VISIBLE, including INVISIBLE, becomes VISIBLE. When the title bar is
          // null, nothing happens.
          if(a.getVisibility() == View.VISIBLE){
            videoPlayer.titleLayout.setVisibility(View.GONE);
          } else{
            videoPlayer.titleLayout.setVisibility(View.VISIBLE);
          }
        }
        break ;
      }
    }
  }
}
