/*
 * Common base for this app's Activity screens. It fixes the font scale and locale of each
 * Resources lookup, sets up the status bar, and keeps a static count of started activities.
 * onCreate expects subclasses to call setContentView before super.onCreate, because it sizes the
 * v_status view from the layout. BaseFragmentActivity shares the count: each onStart adds one and
 * each onStop removes one, so 0 or less means no screen of either base is started.
 * LauncherActivity gets no LifecycleHelper, and both it and PrivacyActivity skip the page-visit
 * record and the helper resume.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.common.Analytics;
import app.common.AppInfoUtils;
import app.common.AppSettings;
import common.LifecycleHelper;
import app.common.Logger;

import com.obvetro.memoir.R;

public class BaseActivity extends Activity {
    /**
     * Android starts the new activity before stopping the old one, so moving from A to B counts 1,
     * 2, 1. The count reaches 0 only when every started screen has stopped.
     */
    public static int activityCount;
    public LifecycleHelper lifecycleHelper;

    @Override
    public final Resources getResources() {
        // Runs on every call: the font scale comes from the application's configuration and the
        // locale from ViewUtils, and both are applied to this activity's Resources before they are
        // returned.
        float fontScale = App.instance.getResources().getConfiguration().fontScale;
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = fontScale;
        configuration.locale = ViewUtils.getAppLocale();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, 0xFFFFFF);
        // Screens in this list get setLightStatusBar(true); every other subclass gets false.
        if (this instanceof MoreActivity || this instanceof SetActivity || this instanceof PutOnFileActivity
                || this instanceof GenArticleActivity || this instanceof RecentArticleActivity || this instanceof ChapterProgressActivity
                || this instanceof InviteActivity || this instanceof ArticleEditActivity || this instanceof ArticlePreviewActivity
                || this instanceof WXLoginActivity || this instanceof TextInputActivity) {
            ViewUtils.setLightStatusBar(this, true);
        } else {
            ViewUtils.setLightStatusBar(this, false);
        }
        ViewUtils.initStatusBar(this);
        View statusBar = this.findViewById(R.id.v_status);
        if (statusBar != null) {
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = ViewUtils.getStatusBarHeight(this);
        }
        // LauncherActivity never has a helper, which is why onDestroy and onResume check for it as
        // well.
        if (!(this instanceof LauncherActivity)) {
            lifecycleHelper = new LifecycleHelper(this);
        }
        if (!(this instanceof LauncherActivity) && !(this instanceof PrivacyActivity)) {
            Analytics.getInstance().recordPageVisit(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!(this instanceof LauncherActivity) && lifecycleHelper != null) {
            lifecycleHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // trackPage runs for every subclass. PrivacyActivity still gets a helper in onCreate; only
        // its resume call is skipped here.
        ViewUtils.trackPage(35, this.getClass().getSimpleName());
        if (!(this instanceof LauncherActivity) && !(this instanceof PrivacyActivity)) {
            if (lifecycleHelper != null) {
                lifecycleHelper.resume();
            }
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        ++activityCount;
        Logger.debug("other", "count:" + activityCount + "," + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        --activityCount;
        Logger.debug("other", "count:" + activityCount + "," + this);
        // Both checks only log. The first fires whenever the count reaches 0; the second also
        // needs the KEY_BOL_SHOW_PRIVACY setting and AppInfoUtils to report the app as not in the
        // foreground.
        if (activityCount <= 0) {
            Logger.debug("other", "进入了后台");
            System.currentTimeMillis();
        }
        if (AppSettings.getInstance().getBoolean("KEY_BOL_SHOW_PRIVACY")) {
            boolean isAppInForeground = AppInfoUtils.isAppInForeground();
            if (activityCount <= 0 && !isAppInForeground) {
                Logger.debug("other", "检测到App进入后台");
            }
        }
    }
}
