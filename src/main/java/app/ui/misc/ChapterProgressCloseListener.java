/*
 * Closes the chapter progress screen on a tap by finishing the activity given at construction.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ChapterProgressActivity;

public final class ChapterProgressCloseListener implements View.OnClickListener {
  public final ChapterProgressActivity activity;

  public ChapterProgressCloseListener(ChapterProgressActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
