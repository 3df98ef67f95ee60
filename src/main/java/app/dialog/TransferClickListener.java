/*
 * Click handler that opens TransferActivity for a sync task. It passes the task id as the chapter
 * id, the host's user id, and whether that user differs from the stored current user.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import app.common.AppSettings;
import app.model.SyncTask;

import com.obvetro.memoir.ui.TransferActivity;

public final class TransferClickListener implements View.OnClickListener {
    public final ArticleListAdapter owner;
    public final SyncTask item;

    public TransferClickListener(ArticleListAdapter adapter, SyncTask syncTask) {
        this.owner = adapter;
        item = syncTask;
    }

    @Override
    public void onClick(View v) {
        ArticleListAdapter self = owner;
        Intent intent = new Intent(self.host.activity, TransferActivity.class);
        intent.putExtra("EXTRA_LON_CHAPTERID", item.taskId);
        intent.putExtra("EXTRA_LON_USERID", self.host.userId);
        String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
        // Long.parseLong throws NumberFormatException if the stored id is null or not a decimal
        // number, and the activity is then not started.
        long number = Long.parseLong(userId);
        // Host user 42 with stored user 7 gives true; equal ids give false.
        intent.putExtra("EXTRA_BOL_ISINVITER", self.host.userId != number);
        self.host.activity.startActivity(intent);
    }
}
