/*
 * Clicks the activity's autoClickView once, as soon as its first global layout pass finishes, and
 * then stops listening.
 */
package app.ui.misc;

import android.view.ViewTreeObserver;

import app.common.SystemUtils;

import com.obvetro.memoir.ui.ArticleEditActivity;

public final class EditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final ArticleEditActivity activity;

  public EditLayoutListener(ArticleEditActivity a) {
    activity = a;
  }

  @Override
  public void onGlobalLayout() {
    ArticleEditActivity a = activity;
    // Global layout fires on every layout pass, so the listener unregisters before clicking and
    // the click happens only once.
    SystemUtils.removeLayoutListener(a.autoClickView, this);
    a.autoClickView.performClick();
  }
}
