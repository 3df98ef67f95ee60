/*
 * Copies the signed-in user's id to the clipboard when the view is tapped on the profile screen. A
 * user who is not logged in is sent to WXLoginActivity instead.
 */
package app.ui.misc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.common.AppSettings;
import app.dialog.ToastHelper;

import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.WXLoginActivity;

public final class CopyUserIdListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public CopyUserIdListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppSettings prefs = AppSettings.getInstance();
        boolean logined = prefs.getBoolean("KEY_BOL_LOGINED");
        if (!logined) {
            Intent intent = new Intent(fragment.getContext(), WXLoginActivity.class);
            fragment.startActivity(intent);
            return;
        }
        
        String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
        // An empty or null stored id leaves the clipboard untouched and shows no toast. "User ID"
        // is only the clip's label; the copied text is the id itself.
        if (!TextUtils.isEmpty(userId)) {
            ClipboardManager clipboardManager = (ClipboardManager) fragment.getContext().getSystemService("clipboard");
            ClipData clipData = ClipData.newPlainText("User ID", userId);
            clipboardManager.setPrimaryClip(clipData);
            ToastHelper.showToast("已复制用户ID");
        }
    }
}
