/*
 * Handles uncaught exceptions once the public context field is set. It builds a text report of the
 * package, device and full cause chain, logs it, and writes it to a timestamped file in an
 * external "crash" directory. It then zips crash and log files into a report archive, uploads any
 * archived reports, and kills the process. Zipping and uploading run only when the
 * KEY_BOL_REPORT_LOG setting is true. A null exception or unset context is passed to
 * defaultHandler when that is set.
 */
package app.common;

import app.model.UserInfo;
import app.ui.misc.ViewUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.obvetro.memoir.ui.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipOutputStream;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	public Thread.UncaughtExceptionHandler defaultHandler;
	public static CrashHandler instance = null;
	public Context context;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	public static File getCrashDir() {
		// mkdir creates only the last level, under the app's external files directory.
		final File dir = new File(App.instance.getExternalFilesDir(null).getAbsolutePath() + File.separator + "crash");
        if (!dir.exists()) {
            dir.mkdir();
        }
		return dir;
	}

	public static PackageInfo getPackageInfo2(Context context) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Never returns null: if the package lookup fails, the result is a blank PackageInfo.
		if (pInfo == null) {
			pInfo = new PackageInfo();
		}
		return pInfo;
	}

	public static String buildReport(Context context, Throwable e) {
		final PackageInfo pInfo = getPackageInfo2(context);
		final StringBuffer sb = new StringBuffer();
		// Three header lines (label, versionName(versionCode), OS release(model)) come before the
		// cause chain.
		sb.append("程序名称: " + pInfo.applicationInfo.nonLocalizedLabel + "\n");
		sb.append("程序版本: " + pInfo.versionName + "(" + pInfo.versionCode + ")" + "\n");
		sb.append("安卓版本: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.MODEL + ")" + "\n");
		appendCauseChain(e, sb);
		return sb.toString();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex == null || context == null) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			return;
		}

		// Order matters: the report is saved to disk before reportCrash zips the crash directory,
		// so the new file is included in the archive.
		final String report = buildReport(context, ex);
		Logger.log("error", "", ex);
		saveToFile(report);
		String msg = ex.getMessage();
		if (TextUtils.isEmpty(msg)) {
			msg = ex.getLocalizedMessage();
		}
		if (TextUtils.isEmpty(msg)) {
			msg = ex.getClass().getName();
		}
		// Messages are cut to 100 characters before becoming the last "+"-joined field of the
		// report summary.
		if (msg.length() > 100) {
			msg = msg.substring(0, 100);
		}
		reportCrash(msg);
		// Runs only after reportCrash and its synchronous uploads return, whether they succeed or
		// fail.
		android.os.Process.killProcess(android.os.Process.myPid());  
	}

	/**
	 * Recurses through getCause, outermost first. For a RuntimeException wrapping an IOException,
	 * the output has two blocks: the outer exception's three "Caused by" lines and frames, then
	 * the inner one's.
	 */
	public static void appendCauseChain(Throwable ex, StringBuffer sb) {
		sb.append("Caused by: " + ex.getClass().getName() + "\n");
		sb.append("Caused by: " + ex.getMessage() + "\n");
		sb.append("Caused by: " + ex.getLocalizedMessage() + "\n");
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			sb.append(elements[i].toString() + "\n");
		}
		Throwable cause = ex.getCause();
		if (cause != null) {
			appendCauseChain(cause, sb);
		}
	}

	public static void saveToFile(String report) {
        // The name is "crash-" plus a millisecond timestamp in GMT+08 plus ".txt", which keeps
        // names distinct unless two crashes land in the same millisecond.
        String time = DateFormats.newChinaDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date());
        String fileName = CommonUtils.concatThree("crash-", time, ".txt");
        
        // The file is written only when external storage is mounted; write failures only print a
        // stack trace.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	try {
        		File dir = getCrashDir();
        		File file = new File(dir, fileName);
    			FileOutputStream fos = new FileOutputStream(file);
    			fos.write(report.toString().getBytes());
    			fos.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}

	public final void uploadSavedReports() {
		if (!AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG")) {
			return;
		}

		try {
			final File dir = new File(context.getFilesDir().getAbsolutePath() + File.separator + ".report");
			if (!dir.exists()) {
				return;
			}
			// Sends each file in the internal ".report" directory to the remote path
			// "memoir/crash/<name>".
			final File[] files = dir.listFiles();
			if (files == null || files.length <= 0) {
				return;
			}

			final ArrayList<File> uploadedFiles = new ArrayList<File>();
			try {
				MemoirApiClient.getInstance().runSyncTask();
			} catch (MessageException e1) {
				// The rethrown MessageException lands in the outer catch, so no upload is tried
				// when runSyncTask fails.
				throw new MessageException("获取token失败：" + e1.getMessage());
			}
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				String filePath = "memoir/crash/" + f.getName();
				MemoirApiClient.getInstance().uploadFile(f, filePath);
				uploadedFiles.add(f);
			}
			// Deleting happens only after the whole upload loop finishes. If any upload throws,
			// every file stays, and the next call retries them all.
			for (int i = 0; i < uploadedFiles.size(); i++) {
				File f = uploadedFiles.get(i);
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void reportCrash(String cause) {
		if (!AppSettings.getInstance().getBoolean("KEY_BOL_REPORT_LOG")) {
			return;
		}

		try {
			final ArrayList<File> files = new ArrayList<File>();

			String crashDir = getInstance().getCrashDir().getAbsolutePath();
			if (!TextUtils.isEmpty(crashDir)) {
				File dir = new File(crashDir);
                if (dir.exists()) {
                    files.add(dir);
                }
			}
			
			String logDir = Logger.getInstance().logFile == null ? "" : Logger.getInstance().logFile.getAbsolutePath();
			if (!TextUtils.isEmpty(logDir)) {
				File dir = new File(logDir);
                if (dir.exists()) {
                    files.add(dir);
                }
			}

			final ArrayList accounts = new ArrayList();
			// guestId is used when getAccount leaves the accounts list empty, and userId
			// otherwise.
			final UserInfo info = MemoirApiClient.getInstance().getAccount(accounts, true);
			// If info is null the user id is left empty and the zip is still built; the upload
			// below still runs.
			final String userId = info == null ? "" : accounts.size() <= 0 ? info.guestId : info.userId;
			
			final PackageInfo packageInfo = getPackageInfo2(context);
	        final String time = DateFormats.newChinaDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date());
            final String content = userId + "+"
                    + packageInfo.versionName + "+"
                    + android.os.Build.MODEL + "+"
                    + android.os.Build.VERSION.RELEASE + "+"
                    + time + "+" + cause;
            
            File zip = ViewUtils.writeTempFile(".report", content, "zip", false);
            if (files.size() > 0) {
				// Buffered at 1 MiB. Each existing source (the crash directory and the log file)
				// is added under an empty base path.
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip), 1048576));
				for (File f : files) {
					ViewUtils.addToZip(f, out, "");
				}
				out.close();
                // Emptying the crash directory after zipping keeps the next archive from carrying
                // the same crash files again.
                final File[] listFiles = new File(crashDir).listFiles();
                if(listFiles != null && listFiles.length > 0) {
                    for(File file : listFiles) {
                        ViewUtils.deleteFile(file, true);
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when building the archive threw, so earlier archives still get uploaded.
		uploadSavedReports();
	}
}
