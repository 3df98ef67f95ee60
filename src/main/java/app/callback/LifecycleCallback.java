/*
 * Writes one debug log line per activity lifecycle event, tagged with kind so that lines from
 * several registrations can be told apart. Saving instance state is the one event not logged.
 */
package app.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.common.Logger;

/**
 * Activity 生命周期回调：由广告转化 SDK 的配置注册到 Application 上，
 * 把每个界面的生命周期事件写进日志（kind 为注册方的编号）。
 */
public final class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public final int kind;

    public LifecycleCallback(int kind) {
        this.kind = kind;
    }

    /**
     * A line reads like lifecycle(2):LoginActivity resumed, that is the kind, the activity's
     * simple class name, then the event.
     */
    public final void log(Activity activity, String event) {
        Logger.debug("other", "lifecycle(" + kind + "):" + activity.getClass().getSimpleName() + " " + event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
