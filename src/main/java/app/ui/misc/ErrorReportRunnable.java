/*
 * Reports a failed article-preview operation to the user, with kind choosing how. Kinds 0 and 1
 * show a warning dialog whose text is an action prefix joined to the API client's formatted error
 * message. Kind 0 dismisses the activity's loading indicator first; kind 1 leaves it alone. Kind 2
 * and any other kind dismiss the loader and show a toast.
 */
package app.ui.misc;

import app.common.MemoirApiClient;
import app.common.MessageException;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

public final class ErrorReportRunnable implements Runnable {
    public final int kind;
    public final ArticlePreviewActivity activity;
    public final Exception error;

    public ErrorReportRunnable(ArticlePreviewActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0: {//loadArticle
                {
                    activity.dataLoader.dismiss();

                    String message = getErrorMessage(error, "加载文章数据失败: ");
                    new WarningDialog(activity, "", message, activity.getString(R.string.warning_i_know), "").show();
                    return;
                }
            }


            case 1: {//refreshArticle
                {
                    String message = getErrorMessage(error, "刷新文章数据失败: ");
                    new WarningDialog(activity, "", message, activity.getString(R.string.warning_i_know), "").show();
                    return;
                }
            }


            case 2: {
                {
                    activity.dataLoader.dismiss();
                    String msg = "点赞操作失败";
                    // Only a MessageException supplies its own message; any other exception shows
                    // the fixed failure text.
                    if (error instanceof MessageException) msg = error.getMessage();
                    ToastHelper.showToast(msg);
                    return;
                }
            }


            default: {
                {
                    activity.dataLoader.dismiss();
                    String msg = "点赞操作失败";
                    if (error instanceof MessageException) msg = error.getMessage();
                    ToastHelper.showToast(msg);
                    return;
                }

            }

        }

    }

    /**
     * Prepends the action text to the message the API client builds for the error.
     */
    private static String getErrorMessage(Exception error, String action) {
        String errorMessage = MemoirApiClient.getInstance().buildErrorMessage(null, error);
        return action + errorMessage;
    }
}
