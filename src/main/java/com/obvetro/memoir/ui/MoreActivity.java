/*
 * Builds the settings page: a styled title bar with a back button, a menu list from
 * MoreMenuAdapter, the app version, and exit and account-deletion buttons that appear only when
 * the saved login flag is set. onCreate does all the styling and wiring once. onClick maps the
 * back, exit and delete views either to finishing the screen or to showing a WarningDialog whose
 * listener carries out the confirmed action. Permission and activity results for request code 0
 * are passed on to PermissionHelper.
 */
package com.obvetro.memoir.ui;

import app.common.AppInfoUtils;
import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.PermissionHelper;
import app.dialog.LoadingDialog;
import app.dialog.WarningDialog;
import app.ui.misc.ActionListener;
import app.ui.misc.LogoutActionListener;
import app.ui.misc.LogoutHandler;
import app.ui.misc.MoreMenuAdapter;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public TextView exitButton;
    public TextView logoutButton;
    public TextView versionText;
    public LoadingDialog loginHelper;
    public LogoutHandler settingsHelper;

    public MoreActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_more);
        this.settingsHelper = new LogoutHandler(this);
        this.loginHelper = new LoadingDialog(this);
        // The spacer view is sized to the status bar height so the title bar starts below it.
        this.findViewById(R.id.v_status).getLayoutParams().height = ViewUtils.getStatusBarHeight(this);
        ViewUtils.applyTextSize((TextView)this.findViewById(R.id.tv_title), 3.2F);
        this.findViewById(R.id.rl_title).setBackground(ViewUtils.createStateDrawable(-1, -657931, new float[]{0.0F}));
        ImageView backView = (ImageView)this.findViewById(R.id.iv_back);
        backView.setImageDrawable(ViewUtils.createPressedSelector(-16777216, 16777215, R.mipmap.back, R.mipmap.back, 16842919));
        backView.setOnClickListener(this);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        MoreMenuAdapter menuAdapter = new MoreMenuAdapter(this);
        this.recyclerView.setAdapter(menuAdapter);
        this.exitButton = (TextView)this.findViewById(R.id.tv_exit);
        this.exitButton.setOnClickListener(this);
        ViewUtils.applyTextSize(this.exitButton, 3.2F);
        // The exit button background is a state drawable built from the theme color and a copy of
        // it derived by scaleAlpha with factor 0.5. Its corner radius is 25 dp converted to
        // pixels.
        int themeColor = ColorUtils.getThemeColor();
        StateListDrawable exitBackground = ViewUtils.createStateDrawable(themeColor, ColorUtils.scaleAlpha(0.5F, themeColor), new float[]{ViewUtils.dpToPx(25.0F)});
        this.exitButton.setBackground(exitBackground);
        this.logoutButton = (TextView)this.findViewById(R.id.tv_logout);
        this.logoutButton.setOnClickListener(this);
        ViewUtils.applyTextSize(this.logoutButton, 3.2F);
        // The logout button gets the same 25 dp rounded state drawable, but with fixed colors
        // instead of the theme color.
        StateListDrawable logoutBackground = ViewUtils.createStateDrawable(-4342339, 582860221, new float[]{ViewUtils.dpToPx(25.0F)});
        this.logoutButton.setBackground(logoutBackground);
        this.versionText = (TextView)this.findViewById(R.id.tv_version);
        ViewUtils.applyTextSize(this.versionText, 2.5F);
        String versionName = AppInfoUtils.getVersionName();
        this.versionText.setText("版本号: " + versionName);
        // Both account buttons follow the same stored login flag. They are shown when
        // KEY_BOL_LOGINED is true and removed from layout with GONE otherwise.
        boolean loggedIn = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");
        this.exitButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        this.logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            this.finish();
        } else if (viewId == R.id.tv_exit) {
            // The exit confirmation has an empty title, and the confirmed action is left to
            // LogoutActionListener.
            WarningDialog exitDialog = new WarningDialog(this, "", this.getString(R.string.warning_sure_to_exit), this.getString(R.string.warning_ok), this.getString(R.string.warning_cancel));
            exitDialog.listener = new LogoutActionListener(this);
            exitDialog.show();
        } else if (viewId == R.id.tv_logout) {
            // The tv_logout view asks for confirmation of account deletion. Its dialog listener is
            // an ActionListener built with code 14 and this activity.
            WarningDialog deleteDialog = new WarningDialog(this, "", this.getString(R.string.warning_sure_to_delete_account), this.getString(R.string.warning_ok), this.getString(R.string.warning_cancel));
            deleteDialog.listener = new ActionListener(14, this);
            deleteDialog.show();
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled. PermissionHelper.requestPermissions is called again with
        // the same permissions array, whatever grantResults holds.
        if (requestCode == 0) {
            PermissionHelper.requestPermissions(this, requestCode, permissions);
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 0 is handed to PermissionHelper.handleDenied; resultCode and
        // data are not examined.
        if (requestCode == 0) {
            PermissionHelper.handleDenied(this, requestCode);
        }

    }
}
