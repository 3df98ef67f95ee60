/*
 * Copies logcat into the Logger's current log file on a background thread. The constructor clears
 * the logcat buffer and opens logger.logFile, so logFile must be set before construction. run then
 * starts a logcat process and copies matching lines, each stamped with logger.dateFormat, until
 * running is false or the stream ends. Some lines also start an EventReportThread or set the
 * native-crash flag that Logger reads to skip cleanup of old logs.
 */
package app.common;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Reads logcat output and writes matching lines into the log file.
 */
public final class CacheWriterThread extends Thread {

    public final Logger logger;

    public Process process = null;
    public BufferedReader reader = null;
    public boolean running = true;
    public String command = null;
    public FileOutputStream output = null;
    public final String filterTag;

    public CacheWriterThread(Logger logger, String logTag) {
        this.logger = logger;
        this.filterTag = logTag;

        try {
            // Clearing first keeps lines logged before this thread existed out of the new file.
            Runtime.getRuntime().exec("logcat -c");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // FileOutputStream without append truncates the file; if the open fails, output stays
            // null.
            this.output = new FileOutputStream(logger.logFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        this.command = "logcat";
    }

    @Override
    public final void run() {
        try {
            this.process = Runtime.getRuntime().exec(this.command);
            this.reader = new BufferedReader(new InputStreamReader(this.process.getInputStream(), "utf-8"), 1024);
            String line;
            // readLine blocks while logcat is quiet, so clearing running only takes effect after
            // the next line arrives.
            while (this.running && this.running && (line = this.reader.readLine()) != null) {
                if (line.length() != 0) {
                    // A line is kept if it contains filterTag or the text DEBUG; only kept lines
                    // are checked for the markers below.
                    if ((null != this.output && line.contains(this.filterTag)) || line.contains("DEBUG")) {
                        String datetime = this.logger.dateFormat.format(new Date());
                        this.output.write((datetime + "  " + line + "\n").getBytes());
                        // Order matters: a "=====SIGSEGV getidphoto" line also contains SIGSEGV,
                        // but it matches the earlier branch and starts report 1 instead of setting
                        // the crash flag.
                        if (line.contains("generate anr finished")) {
                            new EventReportThread(0).start();
                        } else if (line.contains("=====SIGSEGV getidphoto")) {
                            new EventReportThread(1).start();
                        } else if (line.contains("====album")) {
                            new EventReportThread(2).start();
                        } else if (line.contains("SIGSEGV") || line.contains("SIGABRT") || line.contains("SIGFPE") || line.contains("SIGILL") || line.contains("SIGBUS") || line.contains("SIGTRAP")) {
                            // 检测到 native 崩溃信号，记录崩溃标记
                            AppSettings.getInstance().setBoolean("KEY_BOL_NATIVE_CRASH", true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs both on a normal end and after any exception. It destroys the logcat
            // process before closing its reader and the file.
            if (this.process != null) {
                this.process.destroy();
                this.process = null;
            }
            if (this.reader != null) {
                try {
                    this.reader.close();
                    this.reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.output = null;
            }

        }
    }
}
