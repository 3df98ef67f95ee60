/*
 * Runs one of several background jobs on its own thread, chosen by kind. Kind 0 seeds an outline
 * sync, 1 logs in with a token, 2 sends an attribution call, 3 zips crash and log folders for
 * export, and any other kind, including 4, creates a VIP payment. Owner and param are untyped, and
 * each branch casts them to what it expects, so the constructor used must match the kind. The
 * typed constructors fix kinds 1, 3 and 4, and the generic one takes any kind. Results go back
 * through the owner's Handler or through runOnUiThread.
 */
package app.ui.misc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.ProfileFragment;
import com.tencent.mm.opensdk.modelpay.PayReq;

import app.common.AppSettings;
import app.common.CrashHandler;
import app.common.DispatchTask;
import app.common.ErrorDialogTask;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.common.OneKeyLoginManager;
import app.dialog.LoadingDialog;
import app.dialog.PaymentDialog;
import app.dialog.ProgressDialog2;
import app.dialog.WindowFocusListener;
import app.model.Outline;
import app.model.UserInfo;
import app.model.VipPackage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Map;

import org.json.JSONObject;

public final class BackgroundTask extends Thread {
    /**
     * Selects the branch in run. Each constructor fixes which owner and param types go with this
     * value.
     */
    public final int kind;
    /**
     * For kind 0 this is a ProfileFragment, for 1 a OneKeyLoginManager, for 2 a MemoirApiClient,
     * for 3 a LoadingDialog, and otherwise a PaymentDialog.
     */
    public final Object owner;
    /**
     * For kind 0 this is a Deque of outlines, for 1 and 2 a String, for 3 the Activity that
     * receives the result, and otherwise the VipPackage to buy.
     */
    public final Object param;

    /**
     * This constructor attaches a window focus listener tied to the payment dialog, then shows the
     * loading dialog before the thread starts. A failing show is ignored, so construction still
     * succeeds.
     */
    public BackgroundTask(PaymentDialog paymentDialog, VipPackage vipPackage) {
        this.kind = 4;
        this.owner = paymentDialog;
        this.param = vipPackage;
        ProgressDialog2 progressDialog2 = paymentDialog.loadingDialog;
        if (progressDialog2 != null) {
            progressDialog2.dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(paymentDialog));
            try {
                progressDialog2.dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Kind 3 keeps the activity in param because the result runnables are posted through it.
     */
    public BackgroundTask(MoreActivity moreActivity, LoadingDialog loadingDialog) {
        this.kind = 3;
        this.param = moreActivity;
        this.owner = loadingDialog;
    }

    public BackgroundTask(OneKeyLoginManager oneKeyLoginManager, String str) {
        this.kind = 1;
        this.owner = oneKeyLoginManager;
        this.param = str;
    }

    public void run() {
        switch (this.kind) {
            case 0:
                try {
                    // The deque, now ending with a root node of localId 0, is sent to the sync
                    // handler as message 100.
                    Outline outline = new Outline();
                    outline.localId = 0;
                    outline.title = "根目录";
                    ((Deque) this.param).add(outline);
                    Message obtainMessage = ((ProfileFragment) this.owner).syncHandler.obtainMessage();
                    obtainMessage.obj = (Deque) this.param;
                    obtainMessage.what = 100;
                    ((ProfileFragment) this.owner).syncHandler.sendMessage(obtainMessage);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("error", "初始化同步失败", e);
                    // On failure, UiTaskRunnable code 12 is posted to the same handler; nothing is
                    // posted when the handler is null.
                    if (((ProfileFragment) this.owner).syncHandler != null) {
                        ((ProfileFragment) this.owner).syncHandler.post(new UiTaskRunnable(12, this));
                        return;
                    }
                    return;
                }
            case 1:
                try {
                    MemoirApiClient instance = MemoirApiClient.getInstance();
                    Object obj = this.param;
                    String response = instance.loginByAliToken((String) obj);
                    UserInfo userInfo = new UserInfo(true);
                    userInfo.parse(response);
                    // Event 26 is tracked with "SUC" on success and with the error message on
                    // failure.
                    ViewUtils.trackEvent(26, "SUC");
                    // The success path hands off to handleLogin, with no area code (as WeChat's login). Only
                    // MessageException is caught here, so any other exception ends the thread.
                    LoginActivity.handleLogin(userInfo, response, "", new DispatchTask(0, this));
                    return;
                } catch (MessageException e) {
                    ViewUtils.trackEvent(26, e.getMessage());
                    ErrorDialogTask errorDialogTask = new ErrorDialogTask(this, e);
                    // The error dialog must run on the main thread. It runs directly when the
                    // thread is already there; otherwise it is posted to a main-looper Handler,
                    // and a failing post is dropped.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        errorDialogTask.run();
                        return;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        handler.post(errorDialogTask);
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
            case 2:
                try {
                    ((MemoirApiClient) this.owner).attribute((String) this.param);
                    return;
                } catch (MessageException e3) {
                    e3.printStackTrace();
                    Logger.log("itf", "attribute fail", e3);
                    return;
                }
            case 3:
                try {
                    ArrayList arrayList = new ArrayList();
                    // Each folder is added only when its path is non-empty and it exists. The log
                    // path becomes empty when the logger has no directory.
                    CrashHandler.getInstance();
                    String absolutePath = CrashHandler.getCrashDir().getAbsolutePath();
                    if (!TextUtils.isEmpty(absolutePath)) {
                        File file = new File(absolutePath);
                        if (file.exists()) {
                            arrayList.add(file);
                        }
                    }
                    App app = App.instance;
                    File file2 = Logger.getInstance().logDir;
                    String absolutePath2 = file2 == null ? "" : file2.getAbsolutePath();
                    if (!TextUtils.isEmpty(absolutePath2)) {
                        File file3 = new File(absolutePath2);
                        if (file3.exists()) {
                            arrayList.add(file3);
                        }
                    }
                    File zipDir = ViewUtils.getExportDir(".zip");
                    String accountTag = "";
                    File file4 = null;
                    // When there is something to pack, the account is fetched to name both the
                    // archive and the entry prefix. The file name is the Base64 (flag 2, NO_WRAP)
                    // of the current milliseconds joined as text with the account id, then one
                    // random digit from 0 to 9, then ".zip". For time 5 and id "7" the text "57"
                    // encodes to "NTc=", giving for example "NTc=3.zip".
                    if (arrayList.size() > 0) {
                        ArrayList arrayList2 = new ArrayList();
                        UserInfo userInfo = MemoirApiClient.getInstance().getAccount(arrayList2, false);
                        accountTag = "[" + userInfo.accountId + "]";
                        long currentTimeMillis = System.currentTimeMillis();
                        String zipPath = zipDir.getAbsolutePath() + File.separator
                                + Base64.encodeToString((currentTimeMillis + userInfo.accountId).getBytes(), 2)
                                + (int) Math.floor(Math.random() * 10.0d) + ".zip";
                        file4 = new File(zipPath);
                        if (file4.exists()) {
                            file4.deleteOnExit();
                        }
                        // Entries are grouped under the package name followed by a dot and the
                        // account id.
                        ViewUtils.zipFiles(zipPath, ViewUtils.getAppContext(App.instance).getPackageName() + "." + userInfo.accountId, arrayList);
                    } else {
                        // Without files, no archive is written. Only a path named by the current
                        // time is produced, and the account tag stays empty.
                        long currentTimeMillis2 = System.currentTimeMillis();
                        file4 = new File(zipDir.getAbsolutePath() + File.separator + currentTimeMillis2 + ".zip");
                    }
                    ((Activity) this.param).runOnUiThread(new android.support.v4.media.h_2(this, file4, accountTag, 10));
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                ((Activity) this.param).runOnUiThread(new androidx.activity.e_2(17, this));
                return;
            default:
                String str = "支付失败，请稍后重试";
                try {
                    AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
                    // payType 1 maps to payment method 2 and every other payType maps to 1. The
                    // same payType picks the payment SDK below.
                    int paymentMethod = ((PaymentDialog) this.owner).payType == 1 ? 2 : 1;
                    // The claimed coupon's record id is sent only when a coupon exists and its
                    // use box is selected. Otherwise -1 is sent.
                    String createPayment = MemoirApiClient.getInstance().createPayment(String.valueOf(((VipPackage) this.param).id), (((PaymentDialog) this.owner).memberInfo == null || !((PaymentDialog) this.owner).agreeCheck.isSelected()) ? -1 : ((PaymentDialog) this.owner).memberInfo.reserved, paymentMethod, ((PaymentDialog) this.owner).mode);
                    if (((PaymentDialog) this.owner).payType == 1) {
                        // The Alipay SDK's PayTask takes the order string from createPayment. The
                        // outcome goes back through the dialog's handler: message 2 for status
                        // "9000", 4 for "6001", and 3 otherwise, including when the status is
                        // missing. Message 3 carries the memo, or the default failure text when
                        // the memo is empty. The loading dialog is dismissed here only for
                        // messages 4 and 3.
                        Map<String, String> payV2 = new PayTask(((PaymentDialog) this.owner).activity).payV2(createPayment, true);
                        String str2 = payV2.get("resultStatus");
                        if (!TextUtils.isEmpty(str2) && TextUtils.equals(str2, "9000")) {
                            ((PaymentDialog) this.owner).handler.sendEmptyMessage(2);
                        } else if (!TextUtils.isEmpty(str2) && TextUtils.equals(str2, "6001")) {
                            ((PaymentDialog) this.owner).handler.sendEmptyMessage(4);
                            if (((PaymentDialog) this.owner).loadingDialog != null) {
                                ((PaymentDialog) this.owner).loadingDialog.dismiss();
                            }
                        } else {
                            String str3 = payV2.get("memo");
                            Message obtainMessage2 = ((PaymentDialog) this.owner).handler.obtainMessage(3);
                            obtainMessage2.obj = TextUtils.isEmpty(str3) ? "支付失败，请稍后重试" : str3;
                            ((PaymentDialog) this.owner).handler.sendMessage(obtainMessage2);
                            if (((PaymentDialog) this.owner).loadingDialog != null) {
                                ((PaymentDialog) this.owner).loadingDialog.dismiss();
                            }
                        }
                    } else {
                        ((PaymentDialog) this.owner).busy = true;
                        JSONObject jSONObject = new JSONObject(createPayment);
                        PayReq payReq = new PayReq();
                        payReq.appId = jSONObject.getString("appid");
                        payReq.partnerId = jSONObject.getString("partnerid");
                        payReq.prepayId = jSONObject.getString("prepayid");
                        payReq.nonceStr = jSONObject.getString("noncestr");
                        payReq.timeStamp = jSONObject.getString("timestamp");
                        payReq.packageValue = jSONObject.getString("package");
                        payReq.sign = jSONObject.getString("sign");
                        ((PaymentDialog) this.owner).wxApi.sendReq(payReq);
                    }
                } catch (Exception e5) {
                    Logger.log("error", "Payment failed", e5);
                    PaymentDialog paymentDialog = (PaymentDialog) this.owner;
                    Message obtainMessage3 = paymentDialog.handler.obtainMessage(3);
                    String message = e5.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        str = message.contains("connect") ? "网络连接失败，请检查网络后重试" : message.contains("timeout") ? "请求超时，请稍后重试" : message;
                    }
                    obtainMessage3.obj = str;
                    paymentDialog.handler.sendMessage(obtainMessage3);
                    ProgressDialog2 progressDialog2 = paymentDialog.loadingDialog;
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                }
                return;
        }
    }

    /**
     * The generic constructor serves kinds without a typed constructor, such as 0 and 2, and does
     * no setup.
     */
    public BackgroundTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.param = obj2;
    }
}
