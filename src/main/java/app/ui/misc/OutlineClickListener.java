/*
 * Handles taps on voice record rows by looking up the tapped row's adapter position in the
 * activity's list.
 */
package app.ui.misc;

import android.view.View;

public final class OutlineClickListener implements View.OnClickListener {

  public final VoiceRecordAdapter owner;

  public OutlineClickListener(VoiceRecordAdapter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.activity.recyclerView.getChildAdapterPosition(v);
  }
}
