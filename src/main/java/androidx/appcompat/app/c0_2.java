/*
 * Dispatches each broadcast first by the runtime type of the host, fixed by one of three
 * constructors, and then by action string to one of three private handlers. Only one instanceof
 * branch can ever match for a given instance. Each handler works only on its own activity's
 * members, and actions it does not know fall through with no effect.
 */
package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.common.AppSettings;
import app.common.OneKeyLoginManager;
import app.dialog.ToastHelper;
import app.model.ArticleNode;
import app.model.Outline;
import app.ui.misc.BackgroundTask2;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.ArticlePreviewActivity;
import com.obvetro.memoir.ui.FontSizeActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.WXLoginActivity;

/**
 * The broadcast receiver of three screens, told apart by the host it was made with:
 * WXLoginActivity: the WeChat authorisation result (a code starts the login with the server, an
 * error is shown), a login finished elsewhere (the screen closes) and the agreement tick changed.
 * HomeActivity: theme colour and font size changes restyle the tab bar; an article update
 * refreshes the book tab.
 * ArticlePreviewActivity: the public flag changed, or the article's content was synced.
 */
public final class c0_2 extends BroadcastReceiver {

    /**
     * Typed as Object; the constructors ensure it is one of the three activities.
     */
    public final Object host;

    public c0_2(WXLoginActivity activity) {
        this.host = activity;
    }

    public c0_2(HomeActivity activity) {
        this.host = activity;
    }

    public c0_2(ArticlePreviewActivity activity) {
        this.host = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // An intent without an action is dropped before any host is touched.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        if (host instanceof WXLoginActivity) {
            onLoginAction((WXLoginActivity) host, action, intent);
        } else if (host instanceof HomeActivity) {
            onHomeAction((HomeActivity) host, action);
        } else if (host instanceof ArticlePreviewActivity) {
            onPreviewAction((ArticlePreviewActivity) host, action, intent);
        }
    }

    private static void onLoginAction(WXLoginActivity activity, String action, Intent intent) {
        if (action.equals(WXLoginActivity.WX_LOGIN_RESULT_ACTION)) {
            String code = intent.getStringExtra("wx_code");
            // A missing or empty code counts as a failure; the loading dialog is shown before
            // BackgroundTask2 kind 2 starts, so it is visible while the login runs.
            if (!TextUtils.isEmpty(code)) {
                activity.loadingDialog.show();
                new BackgroundTask2(activity, code, null, 2).start();
            } else {
                String error = intent.getStringExtra("wx_error");
                // The error is logged under event 25; if the extra is missing, the text becomes
                // "auth fail:null".
                ViewUtils.logEvent(25, "auth fail:" + error);
                ToastHelper.showToast(error);
            }
        } else if (action.equals(LoginActivity.loginResultAction)) {
            // A login finished on another screen (SMS or one-key) closes this one.
            if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                activity.finish();
            }
        } else if (action.equals(OneKeyLoginManager.privacyAgreedAction)) {
            // The tick mirrors OneKeyLoginManager's static privacyAgreed flag as it stands when
            // the broadcast arrives.
            activity.agreeLayout.setSelected(OneKeyLoginManager.privacyAgreed);
        }
    }

    private static void onHomeAction(HomeActivity activity, String action) {
        if (action.equals("ACTION_SKIN_CHANGE")) {
            activity.applyTabTheme();
        } else if (action.equals(FontSizeActivity.ACTION_FONT_SIZE_CHANGE)) {
            activity.setTabTextSizes();
        } else if (action.equals(ArticlePreviewActivity.ACTION_SYN)) {
            // Only the fragment in the child2 container is checked, and only an added
            // ArticleFragment is refreshed; any other fragment there is left alone.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.child2);
            if (fragment instanceof ArticleFragment && fragment.isAdded()) {
                ArticleFragment.schedulePageRefresh((ArticleFragment) fragment);
            }
        }
    }

    private static void onPreviewAction(ArticlePreviewActivity activity, String action, Intent intent) {
        // Every preview action needs the article, so nothing runs until it is loaded.
        if (activity.article == null) {
            return;
        }
        if (action.equals(ArticleEditActivity.ACTION_ARTICLE_PUBLIC_CHANGE)) {
            WritingDao dao = new WritingDao(activity);
            dao.openDatabase();
            // The chapter is read again by local id and author, so the public flag comes from the
            // database rather than the old object.
            Outline outline = dao.findChapterById(activity.article.localId, activity.authorUserId);
            dao.close();
            // Only an ArticleNode replaces the article; a plain Outline or null keeps the current
            // one.
            if (outline instanceof ArticleNode) {
                activity.article = (ArticleNode) outline;
            }
        } else if (action.equals(SyncService.actionModifyContentOver)) {
            // -1 is the default, so an intent without userId matches only if authorUserId is also
            // -1.
            if (intent.getLongExtra("userId", -1L) == activity.authorUserId) {
                activity.updateDownloadState();
            }
        } else if (action.equals(SyncService.actionSyncArticleOver)) {
            // Both must match: the sync belongs to this author, and its parent is this article.
            if (intent.getLongExtra("userId", -1L) == activity.authorUserId
                    && intent.getLongExtra("parentId", -1L) == activity.article.localId) {
                activity.updateDownloadState();
                activity.loadData();
            }
        } else if (action.equals(ArticlePreviewActivity.ACTION_SYN)) {
            activity.loadData();
        }
    }
}
