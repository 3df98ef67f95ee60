/*
 * Dialog listener that finishes the given activity when the dialog is cancelled or any of its
 * buttons is clicked, so every answer closes the screen.
 */
package app.worker;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinisher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

  public final Activity activity;

  public ActivityFinisher(Activity act) {
    activity = act;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.finish();
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
