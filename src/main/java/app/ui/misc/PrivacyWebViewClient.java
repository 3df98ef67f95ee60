/*
 * Ties the privacy page's WebView loading to the activity's pageHelper, showing it while a page
 * loads and dismissing it when loading finishes. On an SSL error it shows a WarningDialog and
 * gives the error's SslErrorHandler to a ReportCallback set as the dialog's listener.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.WarningDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.PrivacyActivity;

/**
 * 隐私访问
 */
public final class PrivacyWebViewClient extends WebViewClient {

    /**
     * 宿主
     */
    public final PrivacyActivity activity;

    /**
     * 构造函数
     *
     * @param activity 上下文
     */
    public PrivacyWebViewClient(PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        PrivacyActivity activity = this.activity;
        activity.pageHelper.dismiss();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        PrivacyActivity activity = this.activity;
        activity.pageHelper.show();
    }

    /**
     * The WebViewClient default cancels the load; without the super call, the load stays pending
     * on the handler, which is passed on to the dialog's listener.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 警告
        PrivacyActivity activity = this.activity;
        WarningDialog dialog = new WarningDialog(activity, activity.getString(R.string.warning_hint),
                activity.getString(R.string.warning_ssl_fail), activity.getString(R.string.warning_continue),
                activity.getString(R.string.warning_cancel));

        // 显示
        dialog.show();

        // 处理
        dialog.listener = new ReportCallback(this, 0, handler);
    }
}
