/*
 * Moves a generated PDF into the public Downloads folder and reports the outcome through the
 * ArticleFragment held by the ProgressListener. If the source file is missing, it closes the
 * loading dialog and shows a failure dialog. On API 30 and later the bytes are written through a
 * new MediaStore entry, and earlier versions copy the file straight into the Downloads directory.
 * After the copy the source file is deleted and the loading dialog closed. A success dialog then
 * shows the saved path and offers to open the file through PdfOpenListener.
 */
package app.ui.misc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.ArticleFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;

import app.common.AppUtils;
import app.common.Logger;
import app.dialog.WarningDialog;

public final class PdfExportRunnable implements Runnable {
    public final ProgressListener task;
    public final String path;

    public PdfExportRunnable(ProgressListener taskRunner, String pdfPath) {
        this.task = taskRunner;
        this.path = pdfPath;
    }

    @Override
    public final void run() {
        File file = new File(this.path);
        boolean pdfExist = file.exists();
        ProgressListener task = this.task;
        if (pdfExist) {
            File source = file;
            App app = App.instance;
            // Only the state "mounted" (Environment.MEDIA_MOUNTED) counts as usable, and otherwise
            // downloadDir stays null.
            boolean stateMounted = Environment.getExternalStorageState().equals("mounted");
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            File downloadDir = null;
            if (stateMounted && downloads != null) {
                downloadDir = new File(downloads.getAbsolutePath());
                // A non-directory at the Downloads path is deleted, so that mkdirs can create the
                // folder in its place.
                if (!downloadDir.isDirectory()) {
                    downloadDir.delete();
                }
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
            }
            File downloadFile = new File(downloadDir, source.getName());

            String destinationPath = downloadFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= 30) {
                // Scoped storage: write into Downloads through MediaStore
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                    ContentResolver resolver = App.instance.getContentResolver();
                    final Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                    FileInputStream inputStream = new FileInputStream(source.getAbsolutePath());
                    BufferedOutputStream outputStream = new BufferedOutputStream(resolver.openOutputStream(uri));

                    // The copy goes in chunks of up to 1444 bytes: read returns -1 at end of file,
                    // and each write uses only the count just read.
                    byte[] buffer = new byte[1444];
                    int bytes;
                    while ((bytes = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytes);
                    }
                    inputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    task.fragment.loadingDialog.dismiss();
                    new WarningDialog(task.fragment.getActivity(), "PDF导出失败", "", task.fragment.getString(R.string.warning_i_know), "").show();
                    return;
                }
            } else {
                ViewUtils.copyFile(source.getAbsolutePath(), destinationPath);
            }
            // The source is removed only after a copy step has run, because the error path above
            // returns before this point.
            file.delete();

            // Built from downloadDir and the source name, so its path is the same as
            // downloadFile's.
            final File exportedFile = new File(downloadDir, file.getName());
            task.fragment.loadingDialog.dismiss();
            // The scale derived from task.density is passed on to the open action of the success
            // dialog.
            float scale = ViewUtils.measureScale(task.density);
            ArticleFragment fragment = task.fragment;
            String exportPath = exportedFile.getAbsolutePath();
            // The success dialog is shown only while the fragment still has a context.
            if (fragment.getContext() != null) {
                try {
                    File exportFile = new File(exportPath);
                    if (exportFile.exists()) {
                        exportFile.getName();
                    }
                } catch (Exception e5) {
                    Logger.log("error", "获取文件名失败", e5);
                }
                String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The external storage root is swapped for the R.string.sd label for display: with
                // root /storage/emulated/0, "/storage/emulated/0/Download/a.pdf" is shown as the
                // label followed by "/Download/a.pdf".
                String displayPath = exportPath.replace(baseDir, fragment.getString(R.string.sd));
                WarningDialog warningDialog = new WarningDialog(fragment.getContext(), "导出成功", StringUtils.concat("PDF \u5df2\u6210\u529f\u5bfc\u51fa\uff01<br><br>\u4fdd\u5b58\u4f4d\u7f6e\uff1a<br>", displayPath), "打开", "我知道了");
                warningDialog.enabled = false;
                // The open action receives the full exported path and the scale.
                warningDialog.listener = new PdfOpenListener(fragment, exportPath, scale);
                warningDialog.show();
            }
        } else {
            task.fragment.loadingDialog.dismiss();
            new WarningDialog(task.fragment.getActivity(), "PDF导出失败", "", task.fragment.getString(R.string.warning_i_know), "").show();
        }
    }
}
