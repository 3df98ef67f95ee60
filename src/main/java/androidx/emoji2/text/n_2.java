/*
 * Holds three untyped values and a kind, and runs the matching main-thread step; a, b and c are
 * cast differently in each case. For kind 4 it is also the listener of the dialog it opens, so the
 * invitation code in c goes from the prompt to the accept action with no extra object.
 */
package androidx.emoji2.text;

import android.view.View;

import app.dialog.DialogActionListener;
import app.dialog.WarningDialog;
import app.ui.misc.InviteTask;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.HomeFragment;

/**
 * Main-thread steps picked by kind: 1 reports a failed speech-to-text, 2 puts an upload row into its
 * loading state, 4 asks whether to accept the invitation behind a scanned or typed code.
 */
public final class n_2 implements Runnable, DialogActionListener {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public n_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // Kind 1: a is the editor, b goes to its failure handler, and c is the exception
                // whose message fills the warning.
                ArticleEditActivity activity = (ArticleEditActivity) a;
                activity.onSpeechFailed((String) b);
                String message = "转文字失败: " + ((Exception) c).getMessage();
                new WarningDialog(activity, "", message, activity.getString(R.string.warning_i_know), "").show();
                return;
            }
            case 2:
                // The ring shows while the picture uploads; the thumbnail and its cover come back
                // when it is done.
                if (a != null) {
                    ((View) a).setVisibility(View.VISIBLE);
                }
                ((View) b).setVisibility(View.INVISIBLE);
                ((View) c).setVisibility(View.INVISIBLE);
                return;
            default: {
                // b is the server's description of the invitation; accepting sends the code back.
                HomeFragment fragment = (HomeFragment) a;
                WarningDialog dialog = new WarningDialog(fragment.getContext(), "", (String) b,
                        fragment.getString(R.string.invite_accept), fragment.getString(R.string.warning_cancel));
                // With this as listener, the dialog's close action arrives in onClose below.
                dialog.listener = this;
                dialog.show();
            }
        }
    }

    @Override
    public void onClose() {
        // Starts the invitation task on a new thread with the fragment and the code held in c, so
        // its work stays off the main thread. Cancel and confirm do nothing.
        new Thread(new InviteTask((HomeFragment) a, (String) c, 1)).start();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }
}
