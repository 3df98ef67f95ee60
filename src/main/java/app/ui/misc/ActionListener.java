/*
 * Routes callbacks from several screens through one listener class: the constructor stores a mode
 * and a host object, and each callback casts that host to the screen type it serves. That screen
 * can be the article editor, home screen, album picker, outline or profile fragments, the more
 * screen, login, or audio recording. Only onRefresh reads mode to pick a host type; the other
 * callbacks assume the host already matches. Several interface callbacks have empty bodies.
 */
package app.ui.misc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.chat.AiChatMode;
import app.common.Analytics;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.dialog.AlphaIndexCallback;
import app.dialog.DialogActionListener;
import app.dialog.PaymentDialog;
import app.dialog.PositionChangeListener;
import app.model.ArticleNode;
import app.model.Outline;
import app.model.UserInfo;
import app.task.BackgroundTask;
import app.task.RecordListener;

import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AlbumPreviewActivity;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.memoir.ui.AudioRecordActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.TextInputActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one host, and no callback checks the host's type before casting it, so
 * invoking a callback meant for a different screen throws ClassCastException.
 */
public class ActionListener implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, RecordListener, PositionChangeListener, AlphaIndexCallback, Refreshable, DialogActionListener {

    // Selects which host the shared callbacks act on
    public final int mode;
    /**
     * The host screen or task that the callbacks act on; its runtime class must match whichever
     * callback is invoked.
     */
    public final Object target;

    /**
     * Maps actionId through AiChatMode.ordinal to five branches, and ordinals outside 0 to 4 do
     * nothing. Each branch reports usage and starts an activity for a result with its own request
     * code, so the editor's result handling can tell which action returned.
     */
    public void onPopupMenuClick(int actionId) {
        Analytics.getInstance().recordButtonClick("popup_menu_click");
        ArticleEditActivity activity = (ArticleEditActivity) target;
        switch (AiChatMode.ordinal(actionId)) {
            case 0: {
                ViewUtils.reportFunctionUsage(21, "CLICK");
                Intent intent = new Intent(activity, AlbumActivity.class);
                // The video picker is limited to one item no longer than 15000 ms, that is 15
                // seconds.
                intent.putExtra(AlbumActivity.EXTRA_TYPE, "VIDEO");
                intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
                intent.putExtra("EXTRA_INT_VIDEO", 1);
                intent.putExtra("EXTRA_LON_MAX_DUR", 15000L);
                activity.startActivityForResult(intent, 1005);
                break;
            }

            case 1: {
                ViewUtils.reportFunctionUsage(19, "CLICK");
                Intent intent = new Intent(activity, AlbumActivity.class);
                intent.putExtra(AlbumActivity.EXTRA_TYPE, "PIC");
                intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
                // The picture picker allows up to five images in one pick.
                intent.putExtra("EXTRA_INT_PIC", 5);
                activity.startActivityForResult(intent, 1001);
                break;
            }

            case 2: {
                ViewUtils.reportFunctionUsage(22, "CLICK");

                Intent intent = new Intent(activity, AudioEditActivity.class);
                // Builds a unique name starting with audio_ and ending in .mp3 inside the tmp
                // subdirectory; only the absolute path is passed on, and no file is created here.
                String speechFileName = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");

                File outputFile = new File(ViewUtils.getExternalFilesSubDir("tmp"), speechFileName);
                intent.putExtra("path", outputFile.getAbsolutePath());
                activity.startActivityForResult(intent, 1008);
                break;
            }

            case 3: {

                ViewUtils.reportFunctionUsage(18, "CLICK");

                Intent intent = new Intent(activity, TextInputActivity.class);
                // The text editor opens empty and carries the insert position, article and user,
                // so the returned text can be placed in this chapter.
                intent.putExtra("text", "");
                intent.putExtra("position", activity.insertPosition);
                intent.putExtra("article_id", activity.chapter.localId);
                intent.putExtra("user_id", activity.userId);
                activity.startActivityForResult(intent, 1007);
                break;
            }

            case 4: {

                ViewUtils.reportFunctionUsage(20, "CLICK");

                ArrayList errorCodes = new ArrayList<>();
                // The account lookup returns before the branch continues; errorCodes is filled by
                // the call but is not read here.
                UserInfo user = MemoirApiClient.getInstance().getAccount(errorCodes, true);

                // A null account or an empty VIP type both lead to the payment dialog instead of
                // the article generator.
                if (user != null && !TextUtils.isEmpty(user.getVipType())) {
                    Intent intent = new Intent(activity, GenArticleActivity.class);
                    intent.putExtra("article_id", activity.chapter.localId);
                    intent.putExtra("user_id", activity.userId);
                    intent.putExtra("EXTRA_BOL_ISINVITER", activity.isInviter);
                    intent.putExtra("insertPosition", activity.insertPosition);
                    activity.startActivityForResult(intent, 1010);
                } else {
                    ViewUtils.reportFunctionUsage(20, "cancel:not_vip");
                    new PaymentDialog(activity, 3).show();
                }
                break;
            }
        }
    }

    /**
     * The two bottom menus are always set to opposite visibility: show=true reveals the hidden
     * menu and removes the main one.
     */
    public void setHomeViewsVisible(boolean show) {
        Object activity = this.target;

        if (show) {
            ((HomeActivity) activity).hiddenBottomMenu.setVisibility(View.VISIBLE);
            ((HomeActivity) activity).botMenu.setVisibility(View.GONE);
        } else {
            ((HomeActivity) activity).hiddenBottomMenu.setVisibility(View.GONE);
            ((HomeActivity) activity).botMenu.setVisibility(View.VISIBLE);
        }
    }

    public void updateSelectionViews(final ArrayList<Outline> path) {

        final HomeActivity activity = (HomeActivity) this.target;
        if (null != activity.renameChapterButton) {

            // Rename is offered only for a selection of zero or one items.
            activity.renameChapterButton.setVisibility(path.size() == 1 || path.size() == 0 ? View.VISIBLE : View.GONE);
        }

        if (null != activity.mergeChapterButton) {
            // Shown unless exactly one item is selected; all items must be articles sharing one parent
            boolean sameParent = true;
            if (path.size() == 1) {
                sameParent = false;
            } else {

                // -1 marks that no parent has been seen yet, so the first article seeds it and
                // later ones are compared. For example, parents 7, 7, 9 end with sameParent false
                // at the third item. An empty selection skips the loop and leaves merge visible.
                long lastParentId = -1L;
                for (Outline wrapper : path) {

                    if (!(wrapper instanceof ArticleNode)) {
                        sameParent = false;
                        break;
                    }

                    if (lastParentId == -1L) {
                        lastParentId = wrapper.parentId;
                        continue;
                    }

                    sameParent = lastParentId == wrapper.parentId;
                    if (!sameParent) {
                        break;
                    }
                }
            }

            activity.mergeChapterButton.setVisibility(sameParent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clicks each adapter position from `from` to `to` inclusive, and does nothing when from is
     * greater than to. Positions without a bound view holder, such as rows scrolled off screen,
     * return null and are skipped. performClick runs the row's own selection handler rather than
     * changing state directly.
     */
    public void clickItems(int from, int to) {

        for (int i = from;
             i <= to;
             i++) {

            AlbumViewHolder item = (AlbumViewHolder) (((AlbumActivity) this.target).recyclerView.findViewHolderForAdapterPosition(i));
            if (null != item) {
                item.selectLayout.performClick();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Mode 0 means an OutlineFragment host, mode 1 an OutlineReferFragment, and any other
        // value a ProfileFragment.
        switch (this.mode) {
            case 0: {
                OutlineFragment fragment = (OutlineFragment) this.target;

                HomeTabUpdater tabUpdater = fragment.homeTabUpdater;
                if (tabUpdater != null) {
                    tabUpdater.refreshTab();
                }

                // Clearing before reloadChapters matters if the reload posts message 3 itself, since
                // clearing afterwards would drop it.
                fragment.handler.removeMessages(3);
                fragment.reloadChapters();
                break;
            }
            case 1: {
                OutlineReferFragment fragment1 = (OutlineReferFragment) this.target;
                HomeTabUpdater tabUpdater = fragment1.chapterHelper;
                if (tabUpdater != null) {
                    tabUpdater.refreshTab();
                }
                // Same sequence as mode 0: refresh the tab when a helper exists, drop pending
                // message 3, then reload.
                fragment1.delayHandler.removeMessages(3);
                fragment1.reloadChapters();
                break;
            }
            default: {
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                // Profile data loading is started before sync.
                profileFragment.startDataLoad();
                profileFragment.startSync();
            }
        }
    }

    @Override
    public void onClose() {
        // Closing the dialog starts a new background task bound to the more screen.
        BackgroundTask task = new BackgroundTask((MoreActivity) this.target);
        task.start();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void refresh() {
        ((LoginActivity) ((app.worker.BackgroundTask) this.target).latch).finish();
    }

    @Override
    public void onConfirm() {
    }

    /**
     * Stores the mode and host unchanged; nothing is validated until a callback casts target.
     */
    public ActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onDataRead() {
    }

    @Override
    public void onRecordFinished(String path) {

        AudioRecordActivity activity = (AudioRecordActivity) this.target;

        // Each finished segment adds its file path here and its duration to segmentPaths, so the
        // two lists grow in step.
        activity.recordPaths.add(path);

        // 声音片段录制完毕
        long elapsedTime = System.currentTimeMillis() - activity.segmentStartTime;
        activity.segmentPaths.add(elapsedTime);
        activity.elapsedMillis += elapsedTime;
    }

    @Override
    public void onIndexed(HashMap params) {

        // A code such as "86" is shown as "+86" in the country field.
        String countryCode = (String) params.get("country_code");
        String phoneCode = StringUtils.concat("+",
                countryCode);
        LoginActivity activity = (LoginActivity) this.target;

        activity.countryCodeView.setText(phoneCode);
        // The current phone text is reduced to digits and then reformatted for the newly chosen
        // country.
        String phone = app.common.StringUtils.formatPhone(
                app.common.StringUtils.digitsOnly(activity.phoneInput.getText().toString()), countryCode);
        // The cursor position is computed while the input still holds the old text, then applied
        // after the new text replaces it.
        int selectionPos = app.common.StringUtils.adjustCursor(phone, activity.phoneInput);
        activity.phoneInput.setText(phone);
        activity.phoneInput.setSelection(selectionPos);
    }

    @Override
    public void onCancel() {
    }
}
