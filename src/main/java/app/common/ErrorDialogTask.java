/*
 * A main-thread step after a failed one-key token request: it reaches the login manager through
 * the task's owner, hides the loading indicator, then shows a toast built from the error.
 */
package app.common;

import app.dialog.ToastHelper;
import app.ui.misc.BackgroundTask;

/**
 * 一键登录失败（在主线程运行）：收起授权页上的加载框，提示失败原因；授权页留着，用户可重试或返回。
 */
public final class ErrorDialogTask implements Runnable {

    public final BackgroundTask task;
    public final MessageException error;

    public ErrorDialogTask(BackgroundTask task, MessageException error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        OneKeyLoginManager manager = (OneKeyLoginManager) task.owner;
        manager.authHelper.hideLoginLoading();
        ToastHelper.showToast(MemoirApiClient.buildErrorMessage("", error));
    }
}
