/*
 * Back button for the video player; a click goes through onBackPressed, so it acts like the system
 * back key.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.PlayVidActivity;

public final class PlayVidBackListener implements View.OnClickListener {

    public final PlayVidActivity activity;

    public PlayVidBackListener(PlayVidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
