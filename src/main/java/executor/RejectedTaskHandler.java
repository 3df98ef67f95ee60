/*
 * Runs on the submitting thread when the pool refuses a load. Under the loader's lock it drops one
 * queued load and its pendingTasks entry, then places the new task in the queue itself.
 */
package executor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import app.common.BitmapLoader;
import app.common.ImageTask;

/**
 * When BitmapLoader's queue is full, the oldest waiting load is given up (its key freed so it can
 * be asked again) and the new one is queued in its place.
 */
public final class RejectedTaskHandler implements RejectedExecutionHandler {
    public final BitmapLoader loader;

    public RejectedTaskHandler(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // After shutdown the task is dropped without notice.
        if (executor.isShutdown()) {
            return;
        }
        synchronized (loader.lock) {
            Iterator<Map.Entry<String, ImageTask>> it = loader.pendingTasks.entrySet().iterator();
            while (it.hasNext()) {
                ImageTask oldest = it.next().getValue();
                // Only a task whose future is still in the queue counts; running ones are passed
                // over, and the first match in the map's iteration order is dropped.
                if (oldest.future != null && !oldest.future.isDone()
                        && executor.getQueue().remove(oldest.future)) {
                    it.remove();
                    oldest.future.cancel(false);
                    break;
                }
            }
        }
        executor.purge();
        executor.getQueue().offer(r);
    }
}
