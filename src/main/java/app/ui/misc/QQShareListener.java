/*
 * Relays the outcome of a QQ share to the static callback held by QQShareActivity and then closes
 * that activity. Cancel, completion and error each log, notify the callback if one is set, and
 * finish. A warning is only logged and leaves the activity open.
 */
package app.ui.misc;

import app.common.Logger;
import app.common.DownloadSlot;
import com.obvetro.memoir.ui.QQShareActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public final class QQShareListener implements IUiListener {
    public final QQShareActivity activity;

    public QQShareListener(QQShareActivity qQShareActivity) {
        this.activity = qQShareActivity;
    }

    @Override
    public final void onCancel() {
        Logger.d("other", "onCancel");
        // The static callback is cast to DownloadSlot, so any other kind of EmptyCallback stored
        // there throws here.
        EmptyCallback emptyCallback = QQShareActivity.shareCallback;
        if (emptyCallback != null) {
            ((DownloadSlot) emptyCallback).onCancel();
        }
        this.activity.finish();
    }

    @Override
    public final void onComplete(Object obj) {
        Logger.d("other", "onComplete:" + obj.toString());
        EmptyCallback emptyCallback = QQShareActivity.shareCallback;
        if (emptyCallback != null) {
            ((DownloadSlot) emptyCallback).onSuccess();
        }
        this.activity.finish();
    }

    @Override
    public final void onError(UiError uiError) {
        Logger.d("other", "UiError:" + uiError.errorMessage);
        EmptyCallback emptyCallback = QQShareActivity.shareCallback;
        if (emptyCallback != null) {
            ((DownloadSlot) emptyCallback).onFailure(uiError.errorMessage);
        }
        this.activity.finish();
    }

    @Override
    public final void onWarning(int i) {
        Logger.d("other", "onWarning, i:" + i);
    }
}
