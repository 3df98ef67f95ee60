/*
 * Runs one background job, with mode choosing the job and the four generic fields reused with a
 * different meaning for each. Mode 0 is a barcode decode thread: it builds a DecodeHandler on its
 * own Looper, and awaitHandler waits on the latch to hand that handler out. Mode 1 logs in by SMS
 * and reports to the LoginActivity, either on its UI thread or through its handler. Mode 2 creates
 * or logs in the account, and any other mode loads system parameters into a map. In both of those,
 * failures are added to a shared error list and the latch is always counted down, so a waiting
 * caller is released and can then read the results.
 */
package app.worker;

import app.common.AppSettings;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.model.UserInfo;
import app.ui.misc.ActionListener;
import app.ui.misc.UiTaskRunnable;
import app.ui.misc.ViewUtils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.activity.CaptureActivity;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask extends Thread {

  // 0: barcode decode thread, 1: SMS login, 2: account sync, other: system parameters
  public final int mode;
  /**
   * Holds the api client (mode 2 and default), the verify code (mode 1), or the DecodeHandler once
   * mode 0 has built it.
   */
  public Object  state;
  /**
   * Holds the error list (mode 2 and default), the decode hint map (mode 0), or the country code
   * (mode 1).
   */
  public final Object extra;
  /**
   * Holds the UserInfo or parameter map to fill (mode 2 and default), the CaptureActivity (mode
   * 0), or the phone number (mode 1).
   */
  public final Object   payload;
  /**
   * A CountDownLatch in every mode except mode 1, where it holds the LoginActivity.
   */
  public final Object latch;

  public BackgroundTask(MemoirApiClient client, Object arg, ArrayList errorList, CountDownLatch doneSignal, int method) {
    mode = method;
    state = client;
    extra = errorList;
    payload = arg;
    latch = doneSignal;
  }

  /**
   * Blocks until run has created the DecodeHandler in mode 0, so call it after start. An interrupt
   * ends the wait without an error.
   */
  public final Handler awaitHandler() {
    try {
      ((CountDownLatch) latch).await();
    } catch (InterruptedException e) {
    }
    return (Handler) state;
  }

  @Override
  public final void run() {
    String response;
    switch (mode) {
      case 0:
        // The Looper must exist before the handler is created, and the countdown comes after
        // creation, so awaitHandler never sees the handler before it is built.
        Looper.prepare();
        state = new DecodeHandler((CaptureActivity) payload, (Map) extra);
        ((CountDownLatch) latch).countDown();
        Looper.loop();
        return;
      case 1:
        LoginActivity act = (LoginActivity) latch;
        try {
          // The verify code goes first, then the phone with a plus and country code, so "86" and
          // "13812345678" give "+8613812345678".
          response = MemoirApiClient.getInstance().loginBySms((String) state, "+" + extra + payload);
          UserInfo u = new UserInfo(true);
          u.parse(response);
          ViewUtils.logEvent(27, "SUC");
          act.runOnUiThread(new UiTaskRunnable(11, this));
          LoginActivity.handleLogin(u, response, (String) extra, new ActionListener(13, this));
          return;
        } catch (MessageException e) {
          // A failed login goes to the activity's handler as message 1, with the error text as
          // obj.
          Message m = act.handler.obtainMessage();
          m.what = 1;
          m.obj = e.getMessage();
          ViewUtils.logEvent(27, "fail:" + e.getMessage());
          act.handler.sendMessage(m);
          return;
        }
      case 2:
        try {
          synchronized (MemoirApiClient.syncAccountAction) {
          // The stored user id decides between creating an account and logging in.
          String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
          JSONObject config = MemoirApiClient.buildBaseParams();
          config.put("packageId", App.instance.getPackageName());
          ((UserInfo) payload).putParams(config);
          // With no stored user id a new account is created; the lock, held from reading the id to
          // saving the new one, keeps two account syncs from creating accounts at once. With an id
          // the existing user is logged in instead.
          if (TextUtils.isEmpty(userId)) {
            response = ((MemoirApiClient) state).sendHttpRequest("https://api.service.example/api/users/createAndUpd", config.toString(), null, 2);
            Logger.d("itf", "users/createAndUpd," + config.toString());
            Logger.d("itf", "users/createAndUpd," + response);
          } else {
            config.put("id", userId);
            response = ((MemoirApiClient) state).sendHttpRequest("https://api.service.example/api/users/loginUser", config.toString(), null, 2);
            Logger.d("itf", "users/loginUser," + config.toString());
            Logger.d("itf", "users/loginUser," + response);
          }
          ((UserInfo) payload).parse(response);
          AppSettings.getInstance().setString("KEY_STR_USERID", ((UserInfo) payload).userId);
          }
          // Saved outside the lock: the phone is stored, the label is cleared, the raw response is
          // cached under .ACC, and the account is marked as loaded.
          AppSettings.getInstance().setString("KEY_STR_PHONE", ((UserInfo) payload).phone);
          AppSettings.getInstance().setString("KEY_STR_LABEL", null);
          ViewUtils.writeCache(response, ".ACC");
          AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", true);
        } catch (Exception e2) {
          e2.printStackTrace();
          // The error is added to the shared list so that whoever waits on the latch can report
          // it.
          Logger.error("error", "users/createAndUpd", e2);
          ((List) extra).add(MemoirApiClient.buildErrorMessage("", e2));
        }
        ((CountDownLatch) latch).countDown();
        return;
      default:
        try {
          response = ((MemoirApiClient) state).sendHttpRequest(MemoirApiClient.appendLabel("https://api.service.example/api/sys-params/clientsByApplicationAndTime?application=TIME_MEMORIES&time=0"), "", null, 1);
          // Each entry's paramName and paramValue go into the map, so a repeated name keeps its
          // last value.
          JSONArray result = new JSONObject(response).optJSONArray("obj");
          for (int i = 0; i < result.length(); i++) {
            JSONObject item = result.optJSONObject(i);
            String decK = item.optString("paramName");
            String decV = item.optString("paramValue");
            ((HashMap) payload).put(decK, decV);
          }
          AppSettings.getInstance().setBoolean("KEY_BOL_SYS_LOADED", true);
          // The loaded flag and the .SYS cache are written only after every entry has been stored.
          ViewUtils.writeCache(response, ".SYS");
        } catch (Exception e3) {
          e3.printStackTrace();
          ((List) extra).add(MemoirApiClient.buildErrorMessage("", e3));
        }
        ((CountDownLatch) latch).countDown();
        return;
    }
  }

  /**
   * Mode 0 setup: the latch starts at 1 so that awaitHandler waits for run.
   */
  public BackgroundTask(CaptureActivity activity, Collection col, String str, ResultPointCallback resultPointCallback) {
    mode = 0;
    payload = activity;
    latch = new CountDownLatch(1);
    extra = new EnumMap(DecodeHintType.class);
    Collection<BarcodeFormat> decodeFormats = col;
    // Without requested formats, the set is built from preferences that each default to false, so
    // with none set the set stays empty.
    if (decodeFormats == null || decodeFormats.isEmpty()) {
      decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      if (prefs.getBoolean("preferences_decode_1D", false)) {
        decodeFormats.addAll(BarcodeFormats.ONE_D_FORMATS);
      }
      if (prefs.getBoolean("preferences_decode_QR", false)) {
        decodeFormats.addAll(BarcodeFormats.QR_FORMATS);
      }
      if (prefs.getBoolean("preferences_decode_Data_Matrix", false)) {
        decodeFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
      }
    }
    ((Map) extra).put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    // The character set hint is added only when one is given.
    if (str != null) {
      ((Map) extra).put(DecodeHintType.CHARACTER_SET, str);
    }
    ((Map) extra).put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    Log.i("DecodeThread", "Hints: " + ((Map) extra));
  }

  /**
   * Mode 1 setup: the progress dialog is shown here on the calling thread, before the thread runs.
   */
  public BackgroundTask(LoginActivity activity, String countryCode, String phone, String verifyCode) {
    mode = 1;
    latch = activity;
    payload = phone;
    extra = countryCode;
    state = verifyCode;
    activity.progressDialog.show();
  }
}
