/*
 * Handles taps on the rows of the settings list in SetActivity. The tapped view's adapter position
 * picks the action: opening the notice, invite or login, font size and more screens, sharing an
 * invite link, or opening a color picker.
 */
package app.ui.misc;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.ui.FontSizeActivity;
import com.obvetro.memoir.ui.InviteActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.NoticeActivity;
import com.obvetro.memoir.ui.SetActivity;
import com.obvetro.memoir.ui.WXLoginActivity;

import app.common.AppSettings;
import app.common.MemoirApiClient;
import app.common.ShareDialogHelper;
import app.dialog.ColorPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsAdapter adapter;

    public SettingsClickListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        RecyclerView recyclerView = adapter.activity.recyclerView;
        // Calling getClass() on a null recyclerView throws NullPointerException here, before the
        // position lookup.
        recyclerView.getClass();
        int position = recyclerView.getChildAdapterPosition(view);
        // getChildAdapterPosition returns a negative value when the view has no current adapter
        // position, for example during a layout change, so such taps are ignored.
        if (position < 0) {
            return;
        }
        SetActivity activity = adapter.activity;
        switch (position) {
            case 0:
                activity.startActivity(new Intent(activity, NoticeActivity.class));
                break;
            case 1:
                // Logged-in users go to the invite screen; everyone else is sent to the login
                // screen first.
                if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                    activity.startActivity(new Intent(activity, InviteActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, WXLoginActivity.class));
                }
                break;
            case 2:
                // Share the invite link, falling back to the default download URL
                MemoirApiClient client = MemoirApiClient.getInstance();
                ArrayList<String> keys = new ArrayList<>();
                // An empty key list and the true flag are passed to getSysParams. Only the
                // ADR_INVITE_URL entry is read, and when it is absent a fixed download link is
                // shared instead.
                HashMap sysParams = client.getSysParams(keys,true);
                String url;
                if (sysParams.containsKey("ADR_INVITE_URL")) {
                    url = (String) sysParams.get("ADR_INVITE_URL");
                } else {
                    url = "https://downloads.example/apk/app.apk";
                }
                ShareDialogHelper.showShareDialog(activity, url, "时光记忆APP，一键定格温柔时光", "",  "");
                break;
            case 3:
                activity.startActivity(new Intent(activity, FontSizeActivity.class));
                break;
            case 4:
                ColorPickerDialog cp = new ColorPickerDialog(activity);
                try{
                    Dialog dialog = cp.dialog;
                    // The dialog field may be null, in which case nothing is shown but the
                    // callback is still attached.
                    if (dialog != null) {
                        dialog.show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Attached after the dialog is shown, with ActionListener given mode 16 and this
                // listener.
                cp.callback= new ActionListener(16,this);
                break;
            case 5:
                // Started for a result with request code 0. Positions above 5 fall through the
                // switch and do nothing.
                activity.startActivityForResult(new Intent(activity, MoreActivity.class), 0);
                break;
        }
    }
}
