/*
 * Runs one report call off the main thread. Mode 2 records a function click for the given text and
 * any other mode does nothing. A MessageException is logged with the text rather than rethrown, so
 * the thread ends quietly on failure.
 */
package app.ui.misc;

import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;

/**
 * 在后台线程上报一次接口请求；mode 2 为功能点击统计（function-clicks）
 */
public final class ApiTaskThread extends Thread {
    public final MemoirApiClient client;
    public final int mode;
    public final String text;

    public ApiTaskThread(MemoirApiClient client, int mode, String text) {
        this.client = client;
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final void run() {
        try {
            if (mode == 2) {
                client.recordFunctionClick(text);
            }
        } catch (MessageException e) {
            Logger.error("error", "recordFunctionClick:" + text, e);
        }
    }
}
