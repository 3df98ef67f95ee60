/*
 * Carries a confirm dialog's answer back to where it takes effect. onClose, the dialog's OK, and
 * onCancel branch on the kind chosen at construction and cast the untyped fields b, c and d to
 * what that kind expects. Kind 15 writes deletions to the local database, starts SyncService and
 * updates the home list. Kind 16 reports an invitation answer from a new thread and posts the
 * outcome back through the handler held in b. Kind 18 deletes a file and restarts the update
 * download through BaseService; onConfirm does nothing for any kind.
 */
package android.support.v4.media.session;

import android.content.Intent;
import android.text.TextUtils;

import app.common.AppUtils;
import app.common.MemoirApiClient;
import app.common.UpdateManager;
import app.dialog.DialogActionListener;
import app.dialog.ToastHelper;
import app.model.Invitation;
import app.model.Outline;
import app.ui.misc.HomeMessageHandler;
import app.ui.misc.LayoutListener;
import app.ui.misc.TabRefreshThread;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import com.obvetro.memoir.service.BaseService;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.HomeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers of the app's confirm dialogs, picked by kind (15: delete the selected chapters, 16: an
 * outline invitation, 18: download the update again), and the drag-selection state of the album's
 * multi-select guide (b: the selected positions, c: the list's window location, d: its layout
 * listener).
 */
public final class k_2 implements DialogActionListener {
    /**
     * Selects the branch in onClose and onCancel; the list-and-location constructor always sets 0,
     * which neither method handles.
     */
    public final int kind;
    public final Object b;
    public final Object c;
    public final Object d;
    /**
     * Only the update constructor fills e, with the boxed flags value; nothing in this class reads
     * it.
     */
    public final Object e;

    /**
     * b starts as a new empty list; the location array and listener are kept as given.
     */
    public k_2(LayoutListener listener, int[] location) {
        this.kind = 0;
        this.b = new ArrayList();
        this.c = location;
        this.d = listener;
        this.e = null;
    }

    /**
     * Field order matters: for kind 16 b must be the HomeMessageHandler, c the Invitation and d
     * the HomeFragment; for kind 15 c is the List of Outline rows and d the HomeFragment.
     */
    public k_2(Object host, Object arg, Object owner, int kind) {
        this.kind = kind;
        this.b = host;
        this.c = arg;
        this.d = owner;
        this.e = null;
    }

    /**
     * For kind 18: b is the UpdateManager whose activity starts the service, c the download URL
     * and d the file name inside the app directory.
     */
    public k_2(UpdateManager manager, String url, String fileName, int kind, int flags) {
        this.kind = kind;
        this.b = manager;
        this.c = url;
        this.d = fileName;
        this.e = flags;
    }

    // The OK button of WarningDialog answers through onClose.
    @Override
    public void onClose() {
        switch (kind) {
            case 15: {
                // The chosen rows and all under them are marked deleted, SyncService type 4 pushes
                // the deletions, then the home page drops the rows and renumbers their siblings.
                HomeFragment fragment = (HomeFragment) d;
                List chapters = (List) c;
                // Without a user id nothing is written or synced, yet the rows are still removed
                // from the list below.
                if (!TextUtils.isEmpty(fragment.userIdText)) {
                    // The text must be a decimal number; a NumberFormatException from parseLong
                    // would leave onClose before any row is marked or removed.
                    long userId = Long.parseLong(fragment.userIdText);
                    ArrayList<Long> ids = new ArrayList<>();
                    // Every element must be an Outline or the cast throws; only its localId is
                    // passed on.
                    for (Object chapter : chapters) {
                        ids.add(((Outline) chapter).localId);
                    }
                    WritingDao dao = new WritingDao(fragment.getContext());
                    // The database is opened just for this write and closed right after it.
                    dao.openDatabase();
                    dao.markChaptersDeleted(userId, ids);
                    dao.close();
                    // The sync starts only after the local marks are written, so type 4 finds them
                    // when it runs.
                    Intent intent = new Intent(fragment.getContext(), SyncService.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("userId", userId);
                    AppUtils.startServiceSafely(fragment.getContext(), intent);
                }
                fragment.removeOutlineChapters(chapters);
                return;
            }
            case 16:
                // Accepted (server status 1): the inviter's outline shows after the tabs reload.
                answerInvitation(1);
                return;
            case 18: {
                // The broken file is removed and the service downloads the update again.
                UpdateManager manager = (UpdateManager) b;
                // File.delete returns false when the file is absent; that result is ignored and
                // the download starts anyway.
                new File(ViewUtils.getAppDir("app"), (String) d).delete();
                Intent intent = new Intent(manager.activity, BaseService.class);
                // loadType is a list, so one start can carry several load types; here it holds
                // only type 5.
                ArrayList<Integer> types = new ArrayList<>();
                types.add(5);
                intent.putExtra("loadType", types);
                intent.putExtra("updateUrl", (String) c);
                // The version sent is whatever AppSettings holds under updateVersion at the moment
                // of the click.
                intent.putExtra("updateVersion", app.common.AppSettings.getInstance().getStringSetting("updateVersion"));
                manager.activity.startService(intent);
                return;
            }
            default:
        }
    }

    @Override
    public void onCancel() {
        // Only kind 16 reacts to cancel; for every other kind cancelling changes nothing.
        if (kind == 16) {
            // Refused (server status 2).
            answerInvitation(2);
        }
    }

    @Override
    public void onConfirm() {
    }

    /**
     * The server call runs on a new thread, and both success and failure post back through the
     * handler in b, so the tab refresh and the toast run on that handler's thread.
     */
    private void answerInvitation(final int status) {
        final Invitation invitation = (Invitation) c;
        final HomeFragment fragment = (HomeFragment) d;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this throws, the tabs are not reloaded and only the toast below is shown.
                    MemoirApiClient.getInstance().updateInviteStatus(status, invitation.id);
                    ((HomeMessageHandler) b).post(new Runnable() {
                        @Override
                        public void run() {
                            new TabRefreshThread(fragment).start();
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    ((HomeMessageHandler) b).post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null" instead of
                            // failing.
                            ToastHelper.showToast(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
