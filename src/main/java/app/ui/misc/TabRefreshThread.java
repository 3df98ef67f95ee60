/*
 * Runs the invitation query on its own thread and reaches the UI only through the fragment's
 * HomeMessageHandler, so messages 0 and 1 are the whole contract with the home view.
 */
package app.ui.misc;

import android.os.Bundle;
import android.os.Message;

import app.common.AppSettings;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.model.Invitation;

import com.obvetro.memoir.ui.HomeFragment;

import java.util.ArrayList;

/**
 * Loads the invitations of the signed-in user and hands them to the home handler (message 0),
 * which fills the pending outlines of the second tab and picks whose outline is shown. A server
 * error goes to message 1. Mode 0 is the first load, made when the home view is created.
 */
public final class TabRefreshThread extends Thread {
    public final HomeFragment fragment;
    public final int mode;

    public TabRefreshThread(HomeFragment fragment) {
        // The one-argument form uses mode 1, so its results go out with BUNDLE_BOL_INIT false.
        this(fragment, 1);
    }

    public TabRefreshThread(HomeFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Nobody is signed in: message 2 has already cleared the tabs.
        if (!AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
            return;
        }
        HomeMessageHandler handler = fragment.handler;
        try {
            ArrayList<Invitation> invitations = MemoirApiClient.getInstance().getInviteRecordsByPhone();
            // The list travels as the message object and the init flag as data, so the handler can
            // tell the first load from later refreshes.
            Message msg = handler.obtainMessage(0, invitations);
            Bundle data = new Bundle();
            data.putBoolean("BUNDLE_BOL_INIT", mode == 0);
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (MessageException e) {
            Logger.error("error", "查询邀请记录失败", e);
            // Only MessageException is caught here; its text is sent as the object of message 1.
            handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
        }
    }
}
