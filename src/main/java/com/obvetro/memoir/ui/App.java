/*
 * Application subclass that stores itself in a static field for code outside any activity and runs
 * one-time process setup. onCreate starts the log writer thread under Logger.LOCK, sets up the
 * analytics SDK with the install channel, installs CrashHandler as the default uncaught-exception
 * handler, starts InitTask, and starts BaseService to send user properties when the settings flag
 * shows they were not sent. onTerminate undoes the logging setup under the same lock.
 */
package com.obvetro.memoir.ui;

import android.app.Application;
import android.content.Intent;

import app.common.AppInfoUtils;
import app.common.AppSettings;
import app.common.CacheWriterThread;
import app.common.CrashHandler;
import app.common.Logger;
import misc.InitCallback;

import com.obvetro.memoir.service.BaseService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import startup.InitTask;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class App extends Application {

    /**
     * Set in the constructor, so it is available before onCreate runs; AlbumPreviewActivity reads
     * it as its Context.
     */
    public static App instance;

    public App() {
        instance = this;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // 启动日志写入线程
        Logger logger = Logger.getInstance();
        synchronized (Logger.LOCK) {
            Thread writerThread = logger.logcatReader;
            boolean alive = writerThread != null && writerThread.isAlive();
            // Runs under the lock shared with onTerminate; a thread that has finished cannot be
            // started again, so a missing or dead writer is replaced before start.
            if (!logger.writing || !alive) {
                logger.writing = true;
                if (logger.logcatReader == null || !alive) {
                    logger.logcatReader = new CacheWriterThread(logger, String.valueOf(logger.pid));
                }
                logger.logcatReader.start();
            }
        }

        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppInfoUtils.getInstallChannel());
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.context = this;
        // The previous default handler is read before CrashHandler is installed; reversing the two
        // steps would save CrashHandler as its own previous handler.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        InitTask initTask = new InitTask();
        initTask.callback = new InitCallback(3, this);
        initTask.start();

        // 当仍然未发送用户属性上报时的处理
        if (!AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_PROPERTIES_SUC")) {
            Logger.log("debug", "检测到用户属性未上报成功，启动BaseService进行上报");

            // The load type is passed as an Integer list extra holding one entry.
            Intent intent = new Intent(App.this, BaseService.class);
            ArrayList<Integer> typeArrayList = new ArrayList<>();
            typeArrayList.add(6);
            intent.putExtra("loadType", typeArrayList);
            startService(intent);
        }

    }

    @Override
    public final void onTerminate() {
        // 停止日志写入线程并关闭日志文件
        Logger logger = Logger.getInstance();
        synchronized (Logger.LOCK) {
            logger.writing = false;
            CacheWriterThread writerThread = logger.logcatReader;
            if (writerThread != null) {
                // running is cleared for the writer thread and the reference is nulled, so the
                // next onCreate builds a fresh thread.
                writerThread.running = false;
                logger.logcatReader = null;
            }
            FileOutputStream outputStream = logger.logStream;
            if (outputStream != null) {
                try {
                    // A close failure is only printed; the stream field is cleared either way.
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logger.logStream = null;
            }
        }

        super.onTerminate();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }
}
