/*
 * Runs the update flow for one activity. It decides from stored settings whether to show the
 * update dialog, asks BaseService to check for an update, and reacts through UpdateReceiver to the
 * service's need-update, check-failed and no-update broadcasts. The constructor registers the
 * receiver and adds the instance to the static instances list. release must be called to
 * unregister it and drop the instance, and instances becomes null once the last one leaves. The
 * update dialog is kept in updateDialog and reused, while the loading dialog and the hint popup
 * are built on first use.
 */
package app.common;

import app.handler.StateListener;
import app.ui.misc.CompatReceiverRegistrar;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.BaseService;

import app.dialog.LoadingDialog;
import app.dialog.WarningDialog;

import java.util.ArrayList;

/**
 * Activity 更新管理器：负责检查更新、更新弹窗与广播处理。
 * 每个 Activity 持有一个实例，构造时注册广播、
 * {@link #release()} 时反注册。
 *
 * 静态 {@link #showRedownloadHint} 通过 {@link #instances} 注册表触达所有存活的
 * 实例。
 */
public final class UpdateManager {

    /**
     * getLoadingDialog creates this lazily; UpdateReceiver dismisses it when a check ends.
     */
    public LoadingDialog loadingDialog;
    public UpdateReceiver receiver;
    public final Activity activity;
    public WarningDialog updateDialog;

    /** 当前注册的所有 UpdateManager 实例，用于跨实例静态分发；由 {@link StringUtils#UPDATE_ACTION} 保护。*/
    public static ArrayList<UpdateManager> instances;

    /**
     * initPopup builds this on first use; showRedownloadHint dismisses it.
     */
    public PopupWindow popupWindow;
    public TextView popupText;

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    public UpdateManager(Activity activity) {
        this.activity = activity;
        this.receiver = new UpdateReceiver(this);
        IntentFilter filter = new IntentFilter(BaseService.ACTION_NEED_UPDATE);
        filter.addAction(BaseService.ACTION_CHECK_UPDATE_FAIL);
        filter.addAction(BaseService.ACTION_NONEED_UPDATE);
        filter.setPriority(50);
        SystemUtils.registerReceiverCompat(this.receiver, filter);
        // Locks the shared UPDATE_ACTION object, the same monitor that showRedownloadHint and
        // release use, so creating the list and adding to it happen as one step.
        synchronized(StringUtils.UPDATE_ACTION) {
            if(null == instances) {
                instances = new ArrayList<UpdateManager>();
            }
            instances.add(this);
        }
    }

    /**
     * Static accessor that takes the manager explicitly; it builds the dialog on the manager's
     * activity on the first call and returns the same one afterwards.
     */
    public static LoadingDialog getLoadingDialog(UpdateManager manager) {
        if (manager.loadingDialog == null) {
            manager.loadingDialog = new LoadingDialog(manager.activity);
        }
        return manager.loadingDialog;
    }

    // -----------------------------------------------------------------------
    // Static / instance helpers
    // -----------------------------------------------------------------------

    /**
     * 对所有已注册实例关闭提示浮窗，并展示相同文案的重新下载确认弹窗。
     */
    public static void showRedownloadHint(String message, String downloadUrl, String fileName) {
        synchronized(StringUtils.UPDATE_ACTION) {
            if(null != instances) {
                for(int i = 0; i < instances.size(); ++i) {
                    UpdateManager inst = instances.get(i);
                    // initPopup ensures popupWindow exists, so the dismiss below never sees null.
                    inst.initPopup();
                    inst.popupWindow.dismiss();
                    // One dialog is shown per live instance, so with two activities open the user
                    // sees two dialogs with the same message.
                    WarningDialog dialog = new WarningDialog(inst.activity, "", message, ((inst.activity).getString(R.string.update_redownload_hint)), "");
                    dialog.show();
                    // The listener is attached after show and carries this instance, the URL and
                    // the file name.
                    dialog.listener = new android.support.v4.media.session.k_2(inst, downloadUrl, fileName, 18, 0);
                }
            }
        }
    }

    /** 初始化 popupWindow + popupText（若已存在则跳过）。*/
    public final void initPopup() {
        if(null == this.popupText) {
            this.popupText = new TextView(this.activity);
            this.popupText.setGravity(Gravity.CENTER);
            boolean isHDPI = ViewUtils.isHighDensity();
            // Text size is 14 on high-density screens and 16 otherwise; setTextSize takes sp
            // units.
            this.popupText.setTextSize(isHDPI ? 14 : 16);
            int padding = ViewUtils.dpToPx(8);
            int pad = ViewUtils.dpToPx(3);
            this.popupText.setPadding(padding, pad, padding, pad);
            this.popupText.setTextColor(0xffffffff);
            GradientDrawable background = ViewUtils.createRoundRectDrawable(ViewUtils.dpToPx(8), 0x44000000);
            this.popupText.setBackground(background);

            this.popupWindow = new PopupWindow(this.popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.setFocusable(false);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // -----------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------

    public final void release() {
        if(null != this.receiver) {
            // Nulling receiver makes a second release skip the unregister, which would otherwise
            // throw IllegalArgumentException.
            this.activity.getApplicationContext().unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        synchronized (StringUtils.UPDATE_ACTION) {
            if(null != instances) {
                instances.remove(this);
                // An empty list is replaced by null, so showRedownloadHint skips its loop and the
                // next constructor creates a fresh list.
                if(instances.size() == 0) {
                    instances = null;
                }
            }
        }
    }

    /** 检查更新：根据当前 prefs 决定是否弹更新弹窗 + 是否发请求服务检查更新。*/
    public final void checkUpdate() {
        int needRemind = AppSettings.getInstance().getIntSetting("needRemind");
        int forceUpdate = AppSettings.getInstance().getIntSetting("updateForce");

        Logger.logDebug("update", "needRemind:" + needRemind + ",forceUpdate:" + forceUpdate);

        Activity activity = this.activity;
        // If either flag equals 1, the dialog is shown from stored settings, and any earlier
        // dialog is dismissed first.
        if ((needRemind == 1) || (forceUpdate == 1)) {
            if (null != this.updateDialog && null != this.updateDialog.dialog) {
                this.updateDialog.dialog.dismiss();
            }
            // showUpdateDialog resets needRemind to 0 when it shows, so unless updateForce is 1,
            // the next checkUpdate will not show the dialog again.
            this.updateDialog = this.showUpdateDialog(activity, null);
        }

        // Once KEY_UPDATE_BOL_HASCHECKED is true, the request to the service below is skipped.
        boolean hasChecked = AppSettings.getInstance().getBoolean("KEY_UPDATE_BOL_HASCHECKED");
        Logger.logDebug("update", "hasChecked:" + hasChecked);
        if (!hasChecked) {
            Intent intent2 = new Intent(activity, BaseService.class);
            ArrayList<Integer> types = new ArrayList<>();
            types.add(Integer.valueOf(3));
            intent2.putExtra("loadType", types);
            boolean taskRunning = AppInfoUtils.isAppInForeground();
            // From API 26 a background app cannot start a plain service, so the intent goes
            // through startForegroundActivity. Otherwise startService is called, and its failure
            // is only logged.
            if (Build.VERSION.SDK_INT >= 26 && (!taskRunning)) {
                CompatReceiverRegistrar.startForegroundActivity(activity, intent2);
            } else {
                try {
                    activity.startService(intent2);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the version, URL, notes and force flag from the broadcast intent when one is given,
     * and from stored settings otherwise. It returns null and shows nothing when the version or
     * the URL is empty. It also returns null when the version equals KEY_UPDATE_STR_NOT_HINT and
     * the update is not forced.
     */
    public final WarningDialog showUpdateDialog(Activity context, Intent intent) {
        String downloadUrl;
        String downloadContent;
        String clientVersion;
        int forceUpdate;
        if(null != intent) {
            clientVersion = intent.getStringExtra("updateVersion");
            downloadUrl = intent.getStringExtra("updateUrl");
            downloadContent = intent.getStringExtra("updateContent");
            forceUpdate = intent.getIntExtra("updateForce", 0);
        } else {
            clientVersion = AppSettings.getInstance().getStringSetting("updateVersion");
            downloadUrl = AppSettings.getInstance().getStringSetting("updateUrl");
            downloadContent = AppSettings.getInstance().getStringSetting("updateContent");
            forceUpdate = AppSettings.getInstance().getIntSetting("updateForce");
        }

        String btnsure;
        String btnCancel;
        if(!TextUtils.isEmpty(clientVersion) && !TextUtils.isEmpty(downloadUrl)) {
            String notHintVersion = AppSettings.getInstance().getStringSetting("KEY_UPDATE_STR_NOT_HINT");
            Logger.logDebug("update", "notHintVersion:" + notHintVersion + ",clientVersion:" + clientVersion + ",downloadUrl:" + downloadUrl + "," + downloadContent);
            // Example: with a stored not-hint of "2.1", an incoming "2.1" and updateForce 0
            // returns null; the same with updateForce 1 still shows the dialog.
            if(notHintVersion.equals(clientVersion) && forceUpdate != 1) {
                return null;
            } else {
                // Clearing needRemind marks the reminder as used, so checkUpdate and
                // UpdateReceiver only show it again while updateForce is 1 or a new needRemind is
                // stored.
                AppSettings.getInstance().setInt(0, "needRemind");
                String title = clientVersion + context.getString(R.string.update_update_hint);

                downloadContent = downloadContent.replace("\r\n", "<br/>");
                // Forced updates get the update-now button and no cancel button; other updates get
                // update-back and update-next.
                btnsure = forceUpdate == 1 ? context.getString(R.string.update_update_now) : context.getString(R.string.update_update_back);
                btnCancel = forceUpdate == 1 ? "" : context.getString(R.string.update_update_next);
                Logger.logDebug("update", "forceUpdate:" + forceUpdate + ",clientVersion:" + clientVersion + ",downloadUrl:" + downloadUrl);
                // The dialog is built once. A reused dialog takes the new message, title, buttons,
                // close state and download listener.
                if(null == this.updateDialog) {
                    this.updateDialog = new WarningDialog(context, title, downloadContent, btnsure, btnCancel);
                    TextView text = this.updateDialog.dialog.getWindow().findViewById(R.id.tv_message);
                    text.setGravity(Gravity.LEFT);
                } else {
                    Window window = this.updateDialog.dialog.getWindow();
                    TextView text = window.findViewById(R.id.tv_message);
                    // A reused dialog also turns a bare LF into <br> and renders the message with
                    // Html.fromHtml; empty content clears the message.
                    downloadContent = downloadContent.replace("\n", "<br>");
                    text.setText(!TextUtils.isEmpty(downloadContent)? Html.fromHtml(downloadContent): null);
                    ((TextView) window.findViewById(R.id.tv_title)).setText(title);
                    ((TextView) window.findViewById(R.id.tv_ok)).setText(btnsure);
                    TextView cancel = window.findViewById(R.id.tv_cancel);
                    cancel.setText(btnCancel);
                    // Cancel is hidden when its text is empty, that is, for forced updates.
                    cancel.setVisibility(TextUtils.isEmpty(btnCancel) ? View.GONE : View.VISIBLE);
                }
                this.updateDialog.setCloseVisible(forceUpdate != 1);
                // A new StateListener is made on each call and binds the current URL and version
                // to the dialog.
                this.updateDialog.listener = new StateListener(this, context, downloadUrl, clientVersion);
                Logger.logDebug("update", this.activity + ",show");
                this.updateDialog.show();
                return this.updateDialog;
            }
        } else {
            return null;
        }
    }

}
