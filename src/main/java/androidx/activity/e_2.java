/*
 * Runs on the main thread the last step of several unrelated tasks, chosen by kind. The steps are
 * reshowing the editor menu, closing a loading dialog, placing a phone call, closing the privacy
 * menu, ending a failed article list load, hiding the alphabet bar's letter and redrawing an audio
 * bar. Most kinds reach their view through a chain of fields on the wrapper passed as target. The
 * default branch takes every kind not listed and expects a MediaLoader.
 */
package androidx.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.article.render.AudioDrawer;
import app.article.render.MediaLoader;
import app.dialog.ArticleSelectDialog;
import app.dialog.CallPermissionClickListener;
import app.dialog.ContactDialog;
import app.dialog.LoadingDialog;
import app.dialog.PrivacyOptionClickListener;
import app.dialog.ToastHelper;
import app.ui.misc.BackgroundTask;
import app.ui.misc.DelayedAction;

import com.obvetro.memoir.widget.CustomEditView;
import com.obvetro.widget.QuickAlphabeticBar;

/**
 * Follow-ups posted to the main thread, picked by kind; target is cast to the object that kind
 * expects.
 */
public final class e_2 implements Runnable {
    public final int kind;
    public final Object target;

    public e_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14: {
                // The cursor moved while the menu was open: the menu is shown again at the new
                // cursor position.
                CustomEditView view = (CustomEditView) ((DelayedAction) target).target;
                // Only a menu that is still showing is moved; a menu closed meanwhile stays
                // closed.
                if (view.menuPopup != null && view.menuPopup.isShowing()) {
                    view.menuPopup.dismiss();
                    view.showMenu();
                }
                return;
            }
            case 17:
                // The log archive is ready and handed to sharing: the loading dialog closes.
                ((LoadingDialog) ((BackgroundTask) target).owner).dismiss();
                return;
            case 19: {
                // CALL_PHONE is granted: dial the service number shown in the dialog.
                ContactDialog dialog = (ContactDialog) ((CallPermissionClickListener) target).host.holder.target;
                // trim drops spaces around the shown number before it becomes a tel: URI;
                // ACTION_CALL dials directly instead of opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialog.phoneText.getText().toString().trim()));
                dialog.activity.startActivity(intent);
                return;
            }
            case 22:
                // The new check mark has been seen: the privacy menu closes.
                ((PrivacyOptionClickListener) target).adapter.owner.dialog.dismiss();
                return;
            case 23: {
                ArticleSelectDialog dialog = (ArticleSelectDialog) ((app.task.BackgroundTask) target).target;
                // loading is reset before the fixed failure toast, so the dialog no longer counts
                // itself as loading.
                dialog.loading = false;
                ToastHelper.showToast("加载失败");
                return;
            }
            case 24:
                // The finger has left the bar: the popup letter goes away.
                ((QuickAlphabeticBar) target).selectedLetterText.setVisibility(View.GONE);
                return;
            default: {
                // The audio length is now cached: the audio bar is drawn again with its time.
                MediaLoader loader = (MediaLoader) target;
                // The new AudioDrawer gets the same view, position, token, target, entry and
                // bounds the loader carried, and run is called directly, so the drawing happens on
                // this thread.
                new AudioDrawer(loader.view, loader.position, loader.token, loader.target, loader.entry,
                        loader.x, loader.y, loader.width, loader.height).run();
            }
        }
    }
}
