/*
 * Keeps one process-wide AppExecutors, built lazily by getInstance, whose constructor creates an
 * ExecutorPool. The null check on the volatile field followed by a second check under the class
 * lock means racing first calls create it only once.
 */
package app.executor;

import task.TaskExecutorBase;

public final class AppExecutors extends TaskExecutorBase {
    public static volatile AppExecutors instance;

    public final ExecutorPool pool;

    public AppExecutors() {
        pool = new ExecutorPool();
    }

    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutors.class) {
            if (instance == null) {
                instance = new AppExecutors();
            }
        }
        return instance;
    }
}
