/*
 * Shares an invite QR bitmap with text through one messaging app: mode 0 targets the QQ package
 * and any other mode targets WeChat. Both paths call releaseShareHelper, check that the target
 * package is installed, and write the bitmap as a JPEG into a temp directory. They then send it in
 * an ACTION_SEND intent with the formatted invite text, through a chooser limited to that package.
 * A missing app gives a toast and returns. Other failures give a toast in mode 0, and in other
 * modes a logged error and a dialog with details.
 */
package app.ui.misc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.common.Logger;
import app.common.MemoirApiClient;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.InviteActivity;

import java.io.File;

public final class ShareImageTask implements Runnable {
    /**
     * The text is inserted into the invite_share_text string resource as its format argument.
     */
    public final String text;
    public final InviteActivity activity;
    public final Bitmap bitmap;
    public final int mode;

    public ShareImageTask(InviteActivity activity, Bitmap bitmap, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                InviteActivity activity = this.activity;
                // releaseShareHelper runs before the install check, so it runs even when the
                // target app is missing.
                activity.releaseShareHelper();
                try {
                    // 检查是否安装了QQ
                    try {
                        PackageManager packageManager = App.instance.getPackageManager();
                        // Only whether getPackageInfo throws matters: NameNotFoundException means
                        // the package is absent, and the returned info is ignored.
                        packageManager.getPackageInfo("com.tencent.mobileqq", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // 未安装QQ
                        ToastHelper.showToast(activity.getString(R.string.invite_qq_not_installed));
                        return;
                    }

                    // 保存二维码图片到临时文件
                    String tempDir = ViewUtils.getTempDir("tmp");
                    // The millisecond timestamp gives each share its own file name, of the form
                    // invite_qrcode_<millis>.jpg.
                    String filename = "invite_qrcode_" + System.currentTimeMillis() + ".jpg";
                    File imageFile = new File(tempDir, filename);
                    String path = imageFile.getAbsolutePath();
                    // The bitmap is written at JPEG quality 100, the format's highest setting.
                    ViewUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);

                    // 分享到QQ
                    File file = new File(path);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_share_text, text));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The authority must be the package name plus ".fileProvider" and match a
                        // declared FileProvider, or getUriForFile throws IllegalArgumentException.
                        // That is caught below as a share failure.
                        Uri imageUri = FileProvider.getUriForFile(App.instance, App.instance.getPackageName() + ".fileProvider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        // Below API 23 the File object itself is put as the stream extra instead
                        // of a content URI.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, file);
                    }
                    shareIntent.setType("image/*");
                    // setPackage limits the chooser to the target app alone.
                    shareIntent.setPackage("com.tencent.mobileqq");
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.invite_share_to_qq)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast(activity.getString(R.string.invite_share_failed));
                }
            }
            break;
            default: {
                InviteActivity activity = this.activity;
                Bitmap bitmap = this.bitmap;
                String text = this.text;
                activity.releaseShareHelper();

                try {
                    // 检查是否安装了微信
                    try {
                        PackageManager packageManager = App.instance.getPackageManager();
                        packageManager.getPackageInfo("com.tencent.mm", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Exception exception = e;
                        exception.printStackTrace();
                        ToastHelper.showToast(activity.getString(R.string.invite_wechat_not_installed));
                        return;
                    }

                    // 保存二维码图片到临时文件
                    String tempDir = ViewUtils.getTempDir("tmp");
                    String filename = "invite_qrcode_" + System.currentTimeMillis() + ".jpg";
                    File imageFile = new File(tempDir, filename);
                    String path = imageFile.getAbsolutePath();
                    ViewUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);

                    // 分享到微信
                    File file = new File(path);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_share_text, text));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Uri imageUri = FileProvider.getUriForFile(App.instance, App.instance.getPackageName() + ".fileProvider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, file);
                    }
                    shareIntent.setType("image/*");
                    shareIntent.setPackage("com.tencent.mm");
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.invite_share_to_wechat)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike mode 0, this path logs the exception and shows a dialog instead of a
                    // toast.
                    Logger.error("error", "", e);
                    String tip = activity.getString(R.string.invite_share_failed);
                    MemoirApiClient client = MemoirApiClient.getInstance();
                    String body = "";
                    // The detail text is built from the exception with an empty body, and the
                    // dialog reads as the failure string, a colon, then that detail.
                    String msg = client.buildErrorMessage(body, e);
                    tip = tip + ":" + msg;
                    WarningDialog warningDialog = new WarningDialog(activity, "", tip, activity.getString(R.string.warning_ok), "");
                    warningDialog.show();
                }
            }
        }
    }
}
