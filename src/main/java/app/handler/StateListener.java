package app.handler;

import android.app.Activity;
import android.content.Intent;

import app.common.AppSettings;
import app.common.UpdateManager;
import app.dialog.DialogActionListener;

import com.obvetro.memoir.service.BaseService;

import java.util.ArrayList;

/**
 * 更新弹窗的按钮回调：确认按钮开始后台下载新版本，“下次再说”记下本版本不再提醒。
 */
public final class StateListener implements DialogActionListener {
    public final UpdateManager manager;
    public final Activity activity;
    public final String downloadUrl;
    public final String clientVersion;

    public StateListener(UpdateManager manager, Activity activity, String downloadUrl, String clientVersion) {
        this.manager = manager;
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.clientVersion = clientVersion;
    }

    /**
     * The dialog's OK button: BaseService load type 5 downloads the apk with a progress
     * notification and then offers to install it.
     */
    @Override
    public void onClose() {
        Intent intent = new Intent(activity, BaseService.class);
        ArrayList<Integer> types = new ArrayList<>();
        types.add(5);
        intent.putExtra("loadType", types);
        intent.putExtra("updateUrl", downloadUrl);
        intent.putExtra("updateVersion", clientVersion);
        try {
            activity.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "下次再说": automatic checks stay silent for this version until a manual check clears the
     * choice. A forced update shows no cancel button.
     */
    @Override
    public void onCancel() {
        AppSettings.getInstance().setString("KEY_UPDATE_STR_NOT_HINT", clientVersion);
    }

    /** 关闭图标：只关闭弹窗。*/
    @Override
    public void onConfirm() {
    }
}
