/*
 * Supplies a shared factory for cached thread pools sized from the device's processor count. The
 * anonymous factory ignores its arguments, and each call to its a method builds a new pool rather
 * than returning an existing one.
 */
package com.bytedance.ads.convert.flat.o;

import android.annotation.SuppressLint;

import com.bytedance.ads.convert.flat.n.c_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ExecutorService工程
 *
 */
public class a_2 {

    /**
     * The processor count is read once, when the class loads, and every pool built later uses that
     * value.
     */
    public static final int a = Runtime.getRuntime().availableProcessors();

    static {
        new AtomicBoolean(false);
    }

    public static final c_2<ExecutorService> b  = new c_2() {
        @SuppressLint("CI_NotAllowInvokeExecutorsMethods")
        @Override
        public ExecutorService a(Object... args) {
            // The core size is half the processors, truncated, so 8 processors give 4 core threads
            // and 1 processor gives 0. A SynchronousQueue holds no tasks, so with no idle thread
            // each task starts a new thread, up to Integer.MAX_VALUE. Threads above the core count
            // end after 30 seconds idle.
            return new ThreadPoolExecutor((int) (a_2.a * 0.5), Integer.MAX_VALUE, 30L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
    };

}
