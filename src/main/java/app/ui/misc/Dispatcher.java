/*
 * Keeps queues of ready and running HTTP calls and hands ready calls to a thread pool that is
 * created on first need. With mode 1 it uses deques and limits of 64 running calls and 5 per host.
 * Other modes fill the fields with lists and empty values instead. promoteCalls moves ready calls
 * to the running queue and executes them. executed and finished track synchronous calls, and
 * finished runs the idle callback when its call leaves none of either kind running.
 */
package app.ui.misc;

import app.http.HttpCall;
import app.http.util.HttpUtil;
import app.http.util.NamedThreadFactory;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Queues HTTP calls and runs them on a lazily created thread pool.
 */
public final class Dispatcher {

  /**
   * Ready async calls in the order they'll be run.
   */
  public final AbstractCollection readyAsyncCalls;

   /**
    * Cap on running async calls, checked before the loop and again after each promotion.
    */
   public int maxRequests;
   /**
    * Promotion only takes place while this is above zero.
    */
   public int maxRequestsPerHost;
   public SyncStage idleCallback;

  /**
   * Executes calls. Created lazily.
   */
  public Object executorService;

  /**
   * Running asynchronous calls.
   */
  public Serializable runningAsyncCalls;

  /**
   * Running synchronous calls.
   */
  public Object runningSyncCalls;

  /**
   * Only mode 1 builds the deques that the other methods cast these fields to.
   */
  public Dispatcher(int mode) {
    if (mode != 1) {
      this.idleCallback = null;
      this.maxRequests = 0;
      this.maxRequestsPerHost = 0;
      this.executorService = new ArrayList();
      this.runningAsyncCalls = "";
      this.runningSyncCalls = null;
      this.readyAsyncCalls = new ArrayList();
      return;
    }
    this.maxRequests = 64;
    this.maxRequestsPerHost = 5;
    this.readyAsyncCalls = new ArrayDeque();
    this.runningAsyncCalls = new ArrayDeque();
    this.runningSyncCalls = new ArrayDeque();
  }

  public final void promoteCalls() {
    // These early exits skip the loop when the running queue is full or nothing is ready.
    if (((Deque) this.runningAsyncCalls).size() >= this.maxRequests) return; // Already running max capacity.
    if (((Deque) this.readyAsyncCalls).isEmpty()) return; // No ready calls to promote.

    for (Iterator i = ((Deque) this.readyAsyncCalls).iterator(); i.hasNext(); ) {
      Object call = i.next();
      TypeChecks.check(call);

      Iterator iterator = ((Deque) this.runningAsyncCalls).iterator();
      if (iterator.hasNext()) {
        TypeChecks.check(iterator.next());
        throw null;
      }

      if (this.maxRequestsPerHost > 0) {
        // Removing through the iterator moves the call from ready to running without a
        // ConcurrentModificationException.
        i.remove();
        ((Deque) this.runningAsyncCalls).add(call);
        ExecutorService executorService = null;
        // The pool is created under the lock, so concurrent promotions share one executor.
        synchronized (this) {
          if ((ExecutorService) this.executorService == null) {
            byte[] bytes = HttpUtil.BYTES;
            TimeUnit timeUnit = TimeUnit.SECONDS;
            this.executorService =
                new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, new SynchronousQueue(), new NamedThreadFactory("OkHttp Dispatcher", false));
          }
          executorService = (ExecutorService) this.executorService;
        }
        executorService.execute((Runnable) call);
      }

      // Stops promoting as soon as the running queue reaches maxRequests.
      if (((Deque) this.runningAsyncCalls).size() >= this.maxRequests) return; // Reached max capacity.
    }
  }

  /**
   * @return the number of running calls.
   */
  public final synchronized int runningCallsCount() {
    // Counts async and sync calls together, and finished uses this total to detect that nothing is
    // running.
    return ((Deque) this.runningAsyncCalls).size() + ((Deque) this.runningSyncCalls).size();
  }

  public final synchronized void executed(HttpCall call) {
    ((Deque) this.runningSyncCalls).add(call);
  }

  public final void finished(HttpCall call) {
    Deque runningSyncCallsL = (Deque) this.runningSyncCalls;
    int runningCallsCount;
    Runnable runnable;
    synchronized (this) {
      // Finishing a call that is not tracked throws AssertionError, so finished must follow
      // exactly one executed call for the same call.
      if (!runningSyncCallsL.remove(call)) throw new AssertionError("Call wasn't in-flight!");
      runningCallsCount = runningCallsCount();
      runnable = (Runnable) (Object) this.idleCallback;
    }
    // The idle callback runs outside the lock, so it can call back into this dispatcher without
    // holding the monitor.
    if (runningCallsCount == 0 && runnable != null) {
      runnable.run();
    }
  }
}
