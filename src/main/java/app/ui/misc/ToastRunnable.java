/*
 * Shows a toast describing an exception, with the wording chosen by a type code.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.ArticlePreviewActivity;
import com.obvetro.memoir.ui.InviteActivity;

import app.common.MessageException;
import app.dialog.ToastHelper;

public final class ToastRunnable implements Runnable {
    public final int type;
    public final Exception error;

    public ToastRunnable(Exception error, int type) {
        this.type = type;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Type 0 shows the exception's own message only for a MessageException; any other
                // exception gets fixed fallback text.
                boolean isMessageError = error instanceof MessageException;
                String articleTag = ArticlePreviewActivity.ACTION_SYN;
                String message;
                if (isMessageError) {
                    message = error.getMessage();
                } else {
                    message = "评论发布失败";
                }
                ToastHelper.showToast(message);
                break;
            default:
                // Every non-zero type puts a fixed label in front of getMessage(). String
                // concatenation turns a missing message into the text "null".
                ToastHelper.showToast("取消邀请失败: " + error.getMessage());
                break;
        }
    }
}
