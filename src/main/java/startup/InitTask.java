/*
 * Runs one optional start-up job on its own named thread and logs how long it took, in
 * milliseconds.
 */
package startup;

import app.common.Logger;

/**
 * 进程启动时的初始化线程：在后台执行 callback 中的初始化工作，不占用主线程，也不等待隐私同意。
 */
public final class InitTask extends Thread {
    public Runnable callback;

    public InitTask() {
        super("InitTask");
    }

    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        try {
            if (callback != null) {
                callback.run();
            }
        } catch (Exception e) {
            // Only Exception is caught; the elapsed time is still logged after a failure.
            Logger.error("error", "init failed", e);
        }
        Logger.debug("other", "init:" + (System.currentTimeMillis() - start) + "ms");
    }
}
