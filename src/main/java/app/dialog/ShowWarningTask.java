/*
 * Runnable that shows a WarningDialog with the first queued message. The dialog is built on the
 * activity of the ContactDialog held as backgroundTask.target, with an empty title and a resource
 * string for the button.
 */
package app.dialog;

import app.task.BackgroundTask;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public final class ShowWarningTask implements Runnable {
    public final BackgroundTask target;
    public final List messages;

    public ShowWarningTask(BackgroundTask backgroundTask, ArrayList arrayList) {
        this.target = backgroundTask;
        this.messages = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BackgroundTask backgroundTask = this.target;
        // messages must be non-empty because get(0) throws otherwise; any entries after the first
        // are ignored.
        new WarningDialog(((ContactDialog) backgroundTask.target).activity, "", (String) this.messages.get(0), ((ContactDialog) backgroundTask.target).activity.getString(R.string.warning_i_know), "").show();
    }
}
