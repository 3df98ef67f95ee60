/*
 * Shows an agreement, privacy, help, service or caller-titled page in a WebView, chosen by the
 * integer "type" extra. onCreate sets the title from the type, configures the WebView, and picks a
 * cache mode from the network type. It then chooses a fixed URL for types 0, 1, 2, 5 and 6, using
 * the device language and country for types 2 and 5. Type 3 also starts a PaymentUrlLoader with
 * the settings, and other types keep the "url" extra. JavaScript is on only for non-file URLs, and
 * back walks the WebView history before closing.
 */
package com.obvetro.memoir.ui;

import app.common.AppInfoUtils;
import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.MemoirApiClient;
import app.dialog.LoadingDialog;
import app.ui.misc.PaymentUrlLoader;
import app.ui.misc.PrivacyWebViewClient;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

import app.chat.AiChatMode;

import java.util.Locale;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    public WebView webView;
    public LoadingDialog pageHelper;

    @Override
    public final void onBackPressed() {
        // Going back inside the page resets caching to the default, replacing any no-cache mode
        // set in onCreate.
        if (webView.canGoBack()) {
            webView.goBack();
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }

        // A "name" extra stands in for a missing title and forces type 4, so it is shown as the
        // title; for example, type 0 with only "name" set becomes type 4 and loads the "url"
        // extra.
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(title)) {
                type = 4;
            }
        }

        ColorUtils.getThemeColor();
        boolean isLargeFont = ViewUtils.isLargeFont();
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        ViewUtils.setStatusBarColor(PrivacyActivity.this, ColorUtils.getThemeColor());

        TextView title_name = (TextView) findViewById(R.id.tv_title);

        // Only types 0, 1 and 4 set the title here; other types keep the layout's text.
        if (type == 0) {
            title_name.setText(getString(R.string.agree_title_agree));
        }
        else if (type == 1) {
            title_name.setText(getString(R.string.agree_title_privacy));
        }
        else if (type == 4) {
            title_name.setText(title);
        }

        findViewById(R.id.ll_back).setOnClickListener(this);
        AppUtils.applyThemeStyle(titleBar, title_name, (ImageView) findViewById(R.id.iv_back));
        webView = (WebView) findViewById(R.id.wv_help);
        pageHelper = new LoadingDialog(PrivacyActivity.this);
        webView.setWebViewClient(new PrivacyWebViewClient(PrivacyActivity.this));

        WebSettings settings = webView.getSettings();
        // Saved passwords and file access are off; pinch zoom is allowed, and the on-screen zoom
        // buttons are hidden a few lines below.
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);

        // a network is available: always load fresh pages
        if (AiChatMode.getCacheLevel(MemoirApiClient.getNetworkType()) != 0) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setDisplayZoomControls(false);

        // Language comes from the locale-adjusted context and country from the app resources: "zh"
        // sets isChinese, and country "TW" sets isTWVer.
        Locale locale = ViewUtils.getLocaleContext(App.instance).getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        boolean isChinese = lang.endsWith("zh");
        locale = App.instance.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        boolean isTWVer = country.equals("TW");
        AppInfoUtils.getInstallChannel();

        if (type == 0) {
            url = "https://privacy.apphost.example/memory/EULA_zhcn.html";
        }
        else if (type == 6) {
            url = "http://apphost.example/scanner_vip_service.html";
        }
        else if (type == 1) {
            url = "https://privacy.apphost.example/memory/privacy_zhcn.html";
        }
        else if (type == 5) {
            // The TW check comes first, so a TW device gets that page even when its language is
            // not Chinese.
            if (isTWVer) {
                url = "http://apphost.example/scanner_and_autoRenew_zhant.html";
            }
            else if (isChinese) {
                url = "http://apphost.example/scanner_and_autoRenew_zhcn.html";
            }
            else {
                url = "http://apphost.example/scanner_and_autoRenew.html";
            }
        }
        else if (type == 2) {
            // For help pages, TW matters only when the language is Chinese; a non-Chinese TW
            // device gets the English help.
            if ((isChinese)) {
                if (isTWVer) {
                    url = "http://apphost.example/" + (!TextUtils.isEmpty("") ? "" : "scanner") + "/help/tc/index.html";
                }
                else {
                    url = "http://apphost.example/" + (!TextUtils.isEmpty("") ? "" : "scanner") + "/help/cn/index.html";
                }
            }
            else {
                url = "http://apphost.example/" + (!TextUtils.isEmpty("") ? "" : "scanner") + "/help/en/index.html";
            }
        }
        else if (type == 3) {
            new PaymentUrlLoader(PrivacyActivity.this, isChinese, isTWVer, settings).start();
        }

        // An empty URL loads nothing here.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("file://")) {
                settings.setJavaScriptEnabled(false);
            }
            else {
                settings.setJavaScriptEnabled(true);
            }
            webView.loadUrl(url);
        }

        // With the large-font setting on, the default page font is 13 instead of 16.
        settings.setDefaultFontSize(isLargeFont ? 13 : 16);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent action) {
        super.onTouchEvent(action);
        return true;
    }

}
