/*
 * A thread that runs one job chosen by mode: only mode 14 does work, calling getAccount with an
 * empty list and false, and any other mode returns at once.
 */
package app.worker;

import app.common.MemoirApiClient;

import java.util.ArrayList;

/**
 * 后台任务线程；mode 14：推送令牌更新后重新提交账号信息（users/loginUser）
 */
public final class TaskThread extends Thread {
    public final int mode;
    public final MemoirApiClient client;

    public TaskThread(int mode, MemoirApiClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void run() {
        if (mode == 14) {
            client.getAccount(new ArrayList<String>(), false);
        }
    }
}
