/*
 * On click, starts a transfer for one sync task by passing the owning adapter's fragment and the
 * task id to ProfileFragment.startTransfer.
 */
package app.ui.misc;

import android.view.View;

import app.model.SyncTask;
import com.obvetro.memoir.ui.ProfileFragment;

public final class ProjectClickListener implements View.OnClickListener {

    public final ArticleListAdapter owner;
    public final SyncTask project;

    public ProjectClickListener(ArticleListAdapter owner, SyncTask project) {
        this.owner = owner;
        this.project = project;
    }

    @Override
    public void onClick(View v) {
        ProfileFragment.startTransfer(owner.fragment, project.taskId);
    }
}
