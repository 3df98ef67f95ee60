/*
 * Runs one client call on its own thread and reports through shared objects: the text of a
 * MessageException goes into messages, and the latch is counted down afterwards, so a thread that
 * awaits the latch can then read messages. Only mode 3 makes a call; any other mode counts down at
 * once.
 */
package app.ui.misc;

import app.common.MemoirApiClient;
import app.common.MessageException;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 在后台线程执行接口请求，结束时 countDown，出错信息放入 messages。
 * mode 3：刷新上传文件用的临时凭证（MemoirApiClient.refreshUploadToken）
 */
public final class SyncThread extends Thread {
    public final MemoirApiClient client;
    public final ArrayList<String> messages;
    public final CountDownLatch latch;
    public final int mode;

    public SyncThread(MemoirApiClient client, ArrayList<String> messages, CountDownLatch latch, int mode) {
        this.client = client;
        this.messages = messages;
        this.latch = latch;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            if (mode == 3) {
                client.refreshUploadToken();
            }
        } catch (MessageException e) {
            messages.add(e.getMessage());
        }
        latch.countDown();
    }
}
