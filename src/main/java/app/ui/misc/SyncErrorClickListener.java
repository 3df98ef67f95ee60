/*
 * Handles clicks on the profile sync status area. When syncing and syncFinished are both set and
 * no snapshot is shown, it reveals the floating status panel. Otherwise, if the sync state holds
 * errors, it lists each failed item's kind, title and reason in a warning dialog. syncFinished is
 * the flag that ProfileFragmentClickListener sets.
 */
package app.ui.misc;

import android.view.View;

import app.dialog.WarningDialog;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ProfileFragment;

import java.util.List;

public final class SyncErrorClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public SyncErrorClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }
    @Override public void onClick(View v) {
        ProfileFragment self = fragment;
        if(self.syncing && self.syncFinished){
            if(self.syncing && self.syncFinished && !self.snapshotShown){
                // While the fragment is resumed, the panel starts fully transparent and a posted
                // runnable handles the reveal. Otherwise it is shown at once and syncFinished is reset.
                if(!self.isResumed()){
                    self.llSyncStatusFloating.setVisibility(View.VISIBLE);
                    self.syncFinished = false;
                }else {
                    self.llSyncStatusFloating.setVisibility(View.VISIBLE);
                    self.llSyncStatusFloating.setAlpha(0f);
                    // post defers ProfileSyncRunnable kind 2 to the view's message queue, and the
                    // panel stays at alpha 0 until that runnable runs.
                    self.llSyncStatusFloating.post(new ProfileSyncRunnable(self,2));
                }
            }
        } else if (self.syncState != null && !((List)self.syncState.errors).isEmpty()) {
                if (self.syncState != null && !((List)self.syncState.errors).isEmpty()) {
                    StringBuilder errorMsg = new StringBuilder("以下项目同步失败:\n");
                    for (SyncErrorItem error : (List<SyncErrorItem>) self.syncState.errors) {
                        // Kind 1 labels the entry as a chapter; every other kind labels it as
                        // article content.
                        String typeKind = error.kind == 1 ? "章节" : "文章内容";
                        errorMsg.append("• [").append(typeKind).append("] ").append(error.title).append("，  原因: ")
                                .append(error.reason).append("\n");
                    }
                    // The dialog title carries the number of failed items.
                    String title = "同步失败 " + ((List)self.syncState.errors).size() + " 项";
                    String content = errorMsg.toString();
                    WarningDialog dialog = new WarningDialog(self.getContext(), title, content, self.getString(R.string.warning_i_know), "");
                    dialog.setMessageGravity(false);
                    dialog.show();
                }
        }
    }
}
