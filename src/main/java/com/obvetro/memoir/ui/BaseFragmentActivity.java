/*
 * FragmentActivity counterpart of BaseActivity, with the same Resources override, status bar setup
 * and started-activity count. It updates BaseActivity.activityCount rather than a counter of its
 * own, so the two bases together track every started screen. Unlike BaseActivity, it always
 * creates a LifecycleHelper, gives a light status bar only to HomeActivity, records no page visit,
 * and runs the background check in onStop without a settings gate.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ViewUtils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.common.AppInfoUtils;
import common.LifecycleHelper;
import app.common.Logger;

import com.obvetro.memoir.R;

public class BaseFragmentActivity extends FragmentActivity {
    public LifecycleHelper lifecycleHelper;

    @Override
    public final Resources getResources() {
        // Applied on every call, as in BaseActivity: font scale from the application's
        // configuration and locale from ViewUtils.
        App app = App.instance;
        Configuration conf = app.getResources().getConfiguration();
        float defaultFontScale = conf.fontScale;
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = defaultFontScale;
        configuration.locale = ViewUtils.getAppLocale();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subclasses must call setContentView first, or the v_status lookup below finds nothing to
        // resize.
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, 0xFFFFFF);
        if (this instanceof HomeActivity) {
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
        // Created for every subclass, so the null checks in onDestroy and onResume only guard a
        // call made before onCreate.
        lifecycleHelper = new LifecycleHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper resumes before trackPage here, the reverse of BaseActivity's order.
        if (lifecycleHelper != null) {
            lifecycleHelper.resume();
        }
        ViewUtils.trackPage(35, this.getClass().getSimpleName());
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStart and onStop are final, so no subclass can skip these updates to the counter
        // shared with BaseActivity.
        ++BaseActivity.activityCount;
        Logger.debug("other", "count:" + BaseActivity.activityCount + "," + this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        --BaseActivity.activityCount;
        Logger.debug("other", "count:" + BaseActivity.activityCount + "," + this);
        if (BaseActivity.activityCount <= 0) {
            Logger.debug("other", "进入了后台");
            System.currentTimeMillis();
        }
        // Only logs; the message fires when the shared count is 0 or less and AppInfoUtils reports
        // the app as not in the foreground.
        boolean isAppInForeground = AppInfoUtils.isAppInForeground();
        if (BaseActivity.activityCount <= 0 && !isAppInForeground) {
            Logger.debug("other", "BaseFragmentActivity检测到App进入后台");
        }
    }
}
