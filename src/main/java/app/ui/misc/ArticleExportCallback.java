/*
 * Reacts to the page width and height picked in the export dialog of an ArticleFragment. Without
 * an account that has a user id, it opens a PaymentDialog and stops. Otherwise it stores the size
 * on the fragment and hands a UiTaskRunnable to PermissionHelper with the two storage permissions,
 * a save-location tip and request code 1003.
 */
package app.ui.misc;

import android.Manifest;
import android.text.TextUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleFragment;

import java.util.ArrayList;

import app.common.MemoirApiClient;
import app.common.PermissionHelper;
import app.dialog.ExportCallback;
import app.dialog.PaymentDialog;
import app.model.UserInfo;

public final class ArticleExportCallback implements ExportCallback {
    public final ArticleFragment fragment;

    public ArticleExportCallback(ArticleFragment articleFragment) {
        this.fragment = articleFragment;
    }

    public final void onPositionPicked(float width, float height) {
        ArrayList completion = new ArrayList<>();
        // A null account or an empty user id counts as not logged in.
        UserInfo userInfo = MemoirApiClient.getInstance().getAccount(completion, true);
        ArticleFragment articleFragment = this.fragment;
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            new PaymentDialog(articleFragment.getActivity(), 7).show();
            return;
        }
        // The size is stored on the fragment before the permission step, so it is already set when
        // the follow-up task is run.
        articleFragment.pageWidth = width;
        articleFragment.pageHeight = height;
        String[] suggestions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] tips = {articleFragment.getString(R.string.warning_other_save_to_download)};
        UiTaskRunnable completion2 = new UiTaskRunnable(1, this);
        PermissionHelper.checkAndRun(null, this.fragment, 1003, tips, completion2, null, suggestions);
    }
}
