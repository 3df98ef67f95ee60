/*
 * When the login page's back area is clicked, logs the click and reports two usage events around
 * closing the one-key-login page through the delegate's presenter. It then starts LoginActivity
 * from the delegate's activity.
 */
package app.common;

import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.LoginActivity;

/**
 * Handles the back click of the one-key-login page.
 */
public final class LoginBackClickListener implements View.OnClickListener {

    public final AuthViewDelegate delegate;

    public LoginBackClickListener(AuthViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("auth", "===========quitLoginPage");
        ViewUtils.reportFunctionUsage(26, "click ll_back");
        this.delegate.presenter.authHelper.quitLoginPage();
        ViewUtils.reportFunctionUsage(27, "CLICK");
        Activity activity = this.delegate.activity;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

}
