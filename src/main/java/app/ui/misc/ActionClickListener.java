/*
 * Handles clicks for five unrelated screens through one listener: the constructor fixes an action
 * id and a target object, and onClick switches on the id and casts the target to the type that
 * branch needs. The branches show the like-users dialog, cancel the guide, close the image
 * preview, leave the welcome screen for the home screen, or send a delete key to the comment
 * input. Each branch returns at once, and nothing is kept between clicks.
 */
package app.ui.misc;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import app.dialog.EmojiViewHolder;
import app.dialog.LikeUsersDialog;
import app.dialog.ToastHelper;
import app.common.AppInfoUtils;
import app.common.AppSettings;
import com.obvetro.memoir.ui.ArticlePreviewActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.WelcomeActivity;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 is the likes dialog, 1 the guide cancel, 2 the preview close
     * and 3 the welcome entry; any other value falls through to the emoji delete branch.
     */
    public final int actionId;
    /**
     * Cast in onClick to the type the chosen branch expects, so pairing an id with the wrong
     * object throws ClassCastException on click.
     */
    public final Object target;

    public ActionClickListener(int i, Object obj) {
        this.actionId = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                ArticlePreviewActivity articlePreviewActivity = ((CommentViewHolder2) this.target).adapter.activity;
                // When no activity is reachable through the adapter, the click is ignored.
                if (articlePreviewActivity != null) {
                    ArrayList arrayList = articlePreviewActivity.localItems;
                    if (arrayList == null || arrayList.isEmpty()) {
                        ToastHelper.showToast("暂无点赞用户");
                        return;
                    } else {
                        new LikeUsersDialog(articlePreviewActivity, arrayList).show();
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                GuideController guideController = (GuideController) this.target;
                ViewUtils.logEvent(32, "cancel_step" + guideController.step);
                // Stored before the guide is dismissed, so the cancellation is recorded even if
                // dismissing fails.
                AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_CANCELLED", true);
                guideController.dismissGuide();
                guideController.removeCloseButton();
                return;
            case 2:
                ImagePreviewActivity imagePreviewActivity = (ImagePreviewActivity) this.target;
                imagePreviewActivity.finish();
                return;
            case 3:
                WelcomeActivity welcomeActivity = (WelcomeActivity) this.target;
                welcomeActivity.getClass();
                ViewUtils.logEvent(34, "CLICK");
                Handler handler = welcomeActivity.handler;
                if (handler != null) {
                    // Drops any queued message 0 so the handler does not act on it after leaving
                    // for HomeActivity.
                    handler.removeMessages(0);
                }
                welcomeActivity.startActivity(new Intent(welcomeActivity, HomeActivity.class));
                AppSettings.getInstance().setBoolean("KEY_BOL_WELCOME_ENTERED", true);
                AppSettings.getInstance().setString("KEY_STR_WELCOME_ENTERED_VERSION", AppInfoUtils.getVersionName());
                welcomeActivity.finish();
                return;
            default:
                EmojiViewHolder emojiViewHolder = (EmojiViewHolder) this.target;
                emojiViewHolder.getClass();
                // 67 is KEYCODE_DEL: acts as a backspace in the input field
                KeyEvent keyEvent = new KeyEvent(0, 67);
                emojiViewHolder.adapter.owner.commentInput.onKeyDown(67, keyEvent);
                return;
        }
    }
}
