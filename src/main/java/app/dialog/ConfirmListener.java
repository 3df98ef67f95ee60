/*
 * On click, dismisses the save-images dialog. If a request is present, it unpacks the request's
 * fields into the home fragment, task, item list and parent id, casting each one, and starts a
 * SaveImagesThread for them.
 */
package app.dialog;

import android.view.View;

import app.crypto.OutlineMergeCallback;
import app.model.SyncTask;
import app.ui.misc.SaveImagesThread;

import com.obvetro.memoir.ui.HomeFragment;

import java.util.List;

public final class ConfirmListener implements View.OnClickListener {
    public final SaveImagesDialog dialog;
    public final OutlineMergeCallback request;

    public ConfirmListener(SaveImagesDialog dialog, OutlineMergeCallback request) {
        this.dialog = dialog;
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        try {
            // The dismiss is wrapped so an exception from it is only printed and the save step
            // still runs.
            if (dialog.dialog != null)
                dialog.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request != null) {
            HomeFragment a = (HomeFragment) request.activity;
            SyncTask t = (SyncTask) request.list;
            List l = (List) request.fragment;
            long p = request.parentId;
            // Nothing is saved, and no loading indicator is shown, when the task is null or the
            // list is null or empty.
            if (t == null) return;
            if (l == null || l.isEmpty())
                return;
            // The loading dialog is shown before the background save thread starts.
            a.dataHelper.show();
            new SaveImagesThread(p, t, a, l).start();
        }
    }
}
