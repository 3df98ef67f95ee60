/*
 * One callback object serves several unrelated listener interfaces and keeps its context in two
 * untyped fields, which each callback casts to the type it expects. The dialog callbacks use
 * primary as an SslErrorHandler. The OAID callback uses primary as a result list and secondary as
 * a latch. The token callbacks use primary as the Activity and secondary as the
 * OneKeyLoginManager. If the stored objects do not match the callback that fires, the cast fails
 * with ClassCastException.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;

import app.common.Logger;
import app.common.OneKeyLoginManager;
import app.dialog.DialogActionListener;

import upload.UploadRequest;

import com.obvetro.memoir.ui.LoginActivity;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ReportCallback implements DialogActionListener, TokenResultListener, OnGetOaidListener, UploadRequest.ProgressCallback {
   public int kind;
   public Object primary;
   public Object secondary;

   public ReportCallback(Object secondary, int kind, Object primary) {
      this.kind = kind;
      this.secondary = secondary;
      this.primary = primary;
   }

   public ReportCallback(Object primary, Object secondary, int kind) {
      this.kind = kind;
      this.primary = primary;
      this.secondary = secondary;
   }

   /**
    * Cancel and close both cancel the SSL error handler, so the load does not go on past the
    * error; confirming does nothing here.
    */
   @Override
   public void onCancel() {
      ((SslErrorHandler)this.primary).cancel();
   }

   @Override
   public void onClose() {
      ((SslErrorHandler)this.primary).cancel();
   }

   @Override
   public void onConfirm() {
   }

   // kind 3：文件上传进度
   @Override
   public void onProgress(UploadRequest request, long currentSize, long totalSize) {
      Logger.debug("itf", request.objectKey + ":" + currentSize + "/" + totalSize);
   }

   @Override
   public void onGetOaid(String oaid) {
      // An empty or null OAID is dropped, but the latch is still counted down, so a thread waiting
      // on it is released either way.
      if(!TextUtils.isEmpty(oaid)) {
         ((List)this.primary).add(oaid);
      }

      ((CountDownLatch)this.secondary).countDown();
   }

   @Override
   public void onTokenFailed(String result) {
      Logger.logDebug("auth", "" + result);
      ((OneKeyLoginManager)this.secondary).authHelper.hideLoginLoading();

      try {
         TokenRet tokenRet = TokenRet.fromJson(result);
         StringBuilder message = new StringBuilder();
         message.append("onTokenFailed:");
         message.append(tokenRet.getCode());
         message.append(",");
         message.append(tokenRet.getMsg());
         UiUtils.reportFunctionUsage(26, message.toString());
         "".equals(tokenRet.getCode());
      } catch (Exception e) {
         e.printStackTrace();
      }

      ((OneKeyLoginManager)this.secondary).authHelper.quitLoginPage();
      ((OneKeyLoginManager)this.secondary).authHelper.setAuthListener((TokenResultListener)null);
      Intent intent = new Intent((Activity)this.primary, LoginActivity.class);
      ((Activity)this.primary).startActivity(intent);
   }

   @Override
   public void onTokenSuccess(String result) {
      Logger.logDebug("auth", "onTokenSuccess");

      try {
         TokenRet tokenRet = TokenRet.fromJson(result);
         // Only the two codes checked below have effects; any other code is ignored and the auth
         // listener stays set.
         if("600001".equals(tokenRet.getCode())) {
            UiUtils.reportFunctionUsage(26, "START_AUTHPAGE_SUCCESS");
            Logger.logDebug("auth", "唤起授权页成功：" + result);
         }

         if("600000".equals(tokenRet.getCode())) {
            UiUtils.reportFunctionUsage(26, "click login");
            Logger.logDebug("auth", "" + tokenRet.getCode());
            String token = tokenRet.getToken();
            new BackgroundTask((OneKeyLoginManager)this.secondary, token).start();
            ((OneKeyLoginManager)this.secondary).authHelper.setAuthListener((TokenResultListener)null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

}
