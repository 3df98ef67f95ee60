/*
 * Decides whether work runs inline or goes through a single lazily created Handler on the main
 * looper, so callers need not know which thread they are on.
 */
package task;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's executors: runs work on the main thread.
 */
public abstract class TaskExecutorBase {
    private Handler mainHandler;

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void postToMainThread(Runnable runnable) {
        synchronized (this) {
            // The Handler is created on first use, under the lock, so two threads posting at once
            // create only one.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /** Runs at once when already on the main thread, otherwise posts it there. */
    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }
}
