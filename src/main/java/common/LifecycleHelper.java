/*
 * Ties one UpdateManager to one screen's life: it is made in the constructor, asked to check on
 * every resume, and released once at destroy.
 */
package common;

import android.app.Activity;

import app.common.UpdateManager;

/**
 * 界面生命周期助手：每个界面（启动页除外）一个。创建时建好本界面的更新管理器，
 * 每次 onResume 时检查更新，onDestroy 时释放。
 */
public final class LifecycleHelper {
    public final UpdateManager updateManager;

    /**
     * Called from BaseActivity and BaseFragmentActivity alike. The update manager registers its
     * receiver here, so release() must be called once when the screen is destroyed.
     */
    public LifecycleHelper(Activity activity) {
        // Nothing is checked here; the first check waits for resume.
        this.updateManager = new UpdateManager(activity);
    }

    /** 界面回到前台：显示待处理的更新弹窗，尚未检查过时请服务检查更新。*/
    public final void resume() {
        updateManager.checkUpdate();
    }

    /** 界面销毁：反注册本界面的更新广播。*/
    public final void release() {
        updateManager.release();
    }
}
