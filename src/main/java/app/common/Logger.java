/*
 * Writes log messages to logcat with a caller prefix and also to a text file that is new for each
 * launch. The constructor prepares the LOG directory and prunes old files unless a native-crash
 * flag is set. It then names the new file from the version code and the start time, but the file
 * is only opened on the first writeToFile call. Every logError and logDebug path, including the
 * short aliases, goes through formatMessage and then writeToFile. writeToFile does nothing until
 * getInstance has created the instance, and it skips writing while logcatReader is alive.
 */
package app.common;

import app.ui.misc.ViewUtils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志器：输出到 logcat，并写入日志文件。
 */
public final class Logger {

    /**
     * 日志级别：>= 1 输出 error，>= 3 输出 debug。
     */
    public static final int logLevel = 5;

    public static final String logTag = Logger.class.getName() + ".SYN_LOG";

    public static Logger instance = null;


    public final int pid;

    public File logDir;
    public File logFile;
    /**
     * writeToFile opens this lazily, not in append mode, so the first write truncates logFile.
     */
    public FileOutputStream logStream;


    /**
     * Also stamps each line that CacheWriterThread copies, so both sources share one timestamp
     * style.
     */
    public final SimpleDateFormat dateFormat;

    public Logger() {
        this.writing = false;
        this.logcatReader = null;
        this.dateFormat = DateFormats.newLocalDateFormat("yyyy-MM-dd HH:mm:ss SSS");

        // 外部存储未挂载时 getExternalFilesSubDir 也给出应用自己的 LOG 目录
        String path = ViewUtils.getExternalFilesSubDir("LOG").getAbsolutePath();

        if (path != null) {
            this.logDir = new File(path);
            if (!this.logDir.exists()) {
                this.logDir.mkdirs();
            } else {
                // 有 native 崩溃标记时跳过旧日志清理；否则删除 3 天前及命名不符的日志文件
                boolean skipCleanup = AppSettings.getInstance().getBoolean("KEY_BOL_NATIVE_CRASH");
                // With the flag set, files is null, so nothing is deleted and the logs from the
                // time of the crash are kept.
                File[] files = skipCleanup ? null : this.logDir.listFiles();
                if (files != null && files.length > 0) {
                    ArrayList<Integer> todelete = new ArrayList<>();
                    int i = 0;

                    // Indexes to delete are collected during the scan and only deleted after it
                    // ends.
                    while(true) {
                        if (i >= files.length) {
                            for(i = 0; i < todelete.size(); ++i) {
                                int j = (Integer)todelete.get(i);
                                files[j].delete();
                            }
                            break;
                        }

                        String name = files[i].getName();
                        // Names must look like <versionCode>-yyyy-MM-dd-HHmmss.txt, the form this
                        // constructor creates; any other file in the directory is deleted.
                        if (StringUtils.matchesPattern("\\d+-\\d{4}-\\d{2}-\\d{2}-\\d{6}.txt", name)) {
                            // Takes the text between the first dash and the first dot, that is,
                            // the timestamp after the version code.
                            String datestr = name.substring(name.indexOf("-") + 1, name.indexOf("."));
                            Date date = new Date(System.currentTimeMillis());

                            SimpleDateFormat formatter = DateFormats.newLocalDateFormat("yyyy-MM-dd-HHmmss");
                            try {
                                Date tempdate = formatter.parse(datestr);
                                Calendar calen = Calendar.getInstance();
                                calen.setTime(tempdate);
                                // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and
                                // MILLISECOND; zeroing them makes the comparison count calendar
                                // days, not 24-hour spans.
                                calen.set(11, 0);
                                calen.set(12, 0);
                                calen.set(13, 0);
                                calen.set(14, 0);
                                tempdate = calen.getTime();
                                calen = Calendar.getInstance();
                                calen.setTime(date);
                                calen.set(11, 0);
                                calen.set(12, 0);
                                calen.set(13, 0);
                                calen.set(14, 0);
                                date = calen.getTime();
                                // Example: a file written at 23:59 three calendar days ago gives 3
                                // after truncation and is deleted, although only just over two
                                // days have passed.
                                long days = (date.getTime() - tempdate.getTime()) / 86400000L;
                                if (days >= 3L) {
                                    todelete.add(i);
                                }
                            } catch (ParseException e) {
                                // A date that cannot be parsed keeps the file.
                                e.printStackTrace();
                            }
                        } else {
                            todelete.add(i);
                        }

                        ++i;
                    }
                }
            }

            SimpleDateFormat formatter = DateFormats.newLocalDateFormat("yyyy-MM-dd-HHmmss");
            String filename = formatter.format(new Date());
            // The file is only named here; nothing is created on disk until writeToFile opens it.
            this.logFile = new File(this.logDir, AppInfoUtils.getVersionCode() + "-" + filename + ".txt");
        }

        this.pid = android.os.Process.myPid();
    }

    /**
     * 获取日志器实例
     */
    public static Logger getInstance() {
        // Until this runs once, writeToFile returns without writing, though output to logcat still
        // happens.
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * Prefixes msg with the calling class's simple name, its method, line number and the thread
     * name.
     */
    public static String formatMessage(String msg) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // On Android, frames 0-3 are VMStack, Thread.getStackTrace, this method and logError or
        // logDebug, so index 4 is their caller; the short forms below (error, debug, log, d...) add
        // one Logger frame, which is skipped. Example result:
        // "(UpdateManager.checkUpdate:329:main): msg".
        int i = 4;
        // The loop stops one frame before the end, so i remains a valid index even if every
        // remaining frame belongs to Logger.
        while (i < stackTrace.length - 1 && stackTrace[i].getClassName().equals(Logger.class.getName())) {
            i++;
        }
        // With fewer than five frames, msg is returned unchanged.
        if (stackTrace.length >= 5) {
            msg = "(" + stackTrace[i].getClassName().substring(stackTrace[i]
                    .getClassName().lastIndexOf(".") + 1)
                    + "." + stackTrace[i].getMethodName() + ":"
                    + stackTrace[i].getLineNumber() + ":" + Thread.currentThread().getName() + "): " + msg;
        }
        return msg;
    }

    /**
     * 输出错误信息
     */
    public static void logError(String tag, String msg, Throwable t) {
        if (logLevel>=1) {
            msg = formatMessage(msg);
            if (t == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, t);
            }
            writeToFile(msg, t);
        }
    }

    /**
     * 输出调试信息
     */
    public static void logDebug(String tag, String msg) {
        if (logLevel>=3) {
            msg = formatMessage(msg);
            // Debug text goes through Log.e, so it appears at error priority in logcat.
            Log.e(tag, msg);
            writeToFile(msg, null);
        }
    }

    /** 调用处使用的简写：错误 */
    public static void error(String tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    /**
     * Same as error: this three-argument log overload logs an error, while the two-argument one
     * logs debug.
     */
    public static void log(String tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    /** 调用处使用的简写：调试 */
    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    /** Guards starting and stopping the logcat reader thread. */
    public static final Object LOCK = new Object();

    public boolean writing;
    public CacheWriterThread logcatReader;

    /**
     * Builds one timestamped entry, plus the cause chain when t is given. It then writes the entry
     * to logStream unless a live logcatReader is running.
     */
    public static void writeToFile(String msg, Throwable t) {

        Logger instance = Logger.instance;
        if (instance == null) {
            return;
        }

        String datetime = instance.dateFormat.format(new Date());
        StringBuffer buf = new StringBuffer();
        buf.append(datetime + "  " + msg + "\n");
        if (t != null) {
            CrashHandler.appendCauseChain(t, buf);
        }

        if (null == instance.logcatReader || !instance.logcatReader.isAlive()) {
            try {
                if(null == instance.logStream) {
                    try {
                        // A failed open leaves logStream null. The write below then throws and is
                        // caught, so the message is lost and the open is retried on the next call.
                        instance.logStream = new FileOutputStream(instance.logFile);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                instance.logStream.write(buf.toString().getBytes());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
