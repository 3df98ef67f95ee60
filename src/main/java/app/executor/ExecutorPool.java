/*
 * Answers whether the caller is on the main thread by comparing the main Looper's thread with the
 * current thread; the constructor builds a four-thread pool from WorkerThreadFactory.
 */
package app.executor;

import android.os.Looper;

import java.util.concurrent.Executors;

import task.TaskExecutorBase;

public final class ExecutorPool extends TaskExecutorBase {

    public Object lock;


    public ExecutorPool() {
        // The created pool is not kept.
        Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
