/*
 * Relays one share request, carried in the intent as a shareType number and a serialized
 * ShareContent, to QQ or WeChat, then closes itself when the flow ends. For types 0 and 1,
 * onCreate builds a Bundle for the Tencent SDK with tencentListener as the callback. For types 2
 * and 3, it first registers a receiver for WXEntryActivity.shareResAction, then sends a
 * SendMessageToWX.Req through IWXAPI. QQ results arrive through onActivityResult; WeChat results
 * arrive as that broadcast, which reports to the static shareCallback and finishes the activity.
 * Separately, the paused flag makes any resume after a pause close the activity.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.EmptyCallback;
import app.ui.misc.QQShareListener;
import app.ui.misc.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.common.Logger;
import app.common.DownloadSlot;
import app.common.SystemUtils;

import com.obvetro.memoir.wxapi.WXEntryActivity;
import com.obvetro.memoir.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

import app.model.ShareContent;

public class QQShareActivity extends BaseActivity {

    /**
     * Created only for share types 0 and 1, so WeChat shares never touch it and onActivityResult
     * skips the forwarding for them.
     */
    public QQShareListener tencentListener;
    /**
     * Non-null only from its registration in the WeChat branch of onCreate until onDestroy
     * unregisters it and clears the field.
     */
    public MyBroadcastReceiver receiver;
    /**
     * Static and shared by every instance; it is cast to DownloadSlot on use, so whatever is
     * assigned here must be a DownloadSlot or the cast throws.
     */
    public static EmptyCallback shareCallback;
    /**
     * Starts false, so the first onResume after onCreate leaves the activity open; once any
     * onPause sets it, for example when another app's screen comes to the front, the next onResume
     * finishes the activity.
     */
    public boolean paused = false;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are passed to Tencent.onActivityResultData, which reports
        // the outcome to tencentListener; other codes are ignored.
        if (requestCode == 10104 || requestCode == 10103) {
            if (tencentListener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent i = getIntent();
        // -1 is also the default for a missing extra, so an intent without shareType closes the
        // activity before anything is sent.
        int shareType = i.getIntExtra("shareType", -1);
        if (shareType == -1) {
            finish();
            return;
        }
        // A missing extra gives null and the activity finishes; an extra of some other
        // Serializable type would make the cast throw instead.
        final ShareContent shareContent = (ShareContent) i.getSerializableExtra("shareContent");
        if (shareContent == null) {
            finish();
            return;
        }
        String title = shareContent.title;
        String titleUrl = shareContent.titleUrl;
        String text = shareContent.text;
        String imagePath = shareContent.imagePath;
        // The site field is sent as the remote image URL; when it is empty, both QQ branches share
        // the local imagePath instead.
        String imageUrl = shareContent.site;

        // 0 is a QQ friend, 1 is Qzone, 2 is a WeChat chat and 3 is WeChat Moments. Any other
        // value matches neither branch, so nothing is sent and onCreate does not finish the
        // activity.
        if (shareType == 0 || shareType == 1) {
            tencentListener = new QQShareListener(this);

            // The third argument is the FileProvider authority, built from the package name in the
            // same form as the WeChat image URIs below.
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, this.getPackageName() + ".fileProvider");
            Bundle params = new Bundle();
            if (shareType == 0) {//QQ分享
                // With a remote image, this is a link share (req_type 1) with title, summary,
                // target URL and image URL. Without one, it is a req_type 5 share whose only
                // content is imageLocalUrl.
                if (!TextUtils.isEmpty(imageUrl)) {
                    params.putInt("shareType", 0);//QQ类型
                    params.putInt("req_type", 1);//分享的类型
                    params.putString("title", title);
                    params.putString("summary", text);
                    params.putString("targetUrl", titleUrl);  //这条分享消息被好友点击后的跳转URL。
                    params.putString("imageUrl", imageUrl);
                } else {
                    params.putInt("shareType", 0);//QQ类型
                    params.putInt("req_type", 5);//分享的类型

                    // On API 29 and up, the picture is first copied to test.png in the
                    // opensdk_external storage directory, and the copy's path is sent; the fixed
                    // name means each share overwrites the last copy.
                    if (Build.VERSION.SDK_INT >= 29) {
                        File dir = ViewUtils.getStorageDir("opensdk_external");
                        String path = dir.getAbsolutePath() + "/test.png";
                        ViewUtils.copyFile(imagePath, path);
                        params.putString("imageLocalUrl", path);//本地图片路径
                    } else {
                        params.putString("imageLocalUrl", imagePath);//本地图片路径
                    }
                }
                mTencent.shareToQQ(this, params, tencentListener);//分享到好友
            } else {//QQ空间分享
                // Qzone link shares use text, not title, as the title, and put the single image
                // URL in a list under the imageUrl key.
                if (!TextUtils.isEmpty(imageUrl)) {
                    params.putInt("shareType", 1);//QQ空间类型
                    params.putInt("req_type", 1);//分享的类型
                    params.putString("title", text);
                    params.putString("targetUrl", titleUrl);//这条分享消息被好友点击后的跳转URL。
                    ArrayList<String> imageUrlList = new ArrayList<>();
                    imageUrlList.add(imageUrl);
                    params.putStringArrayList("imageUrl", imageUrlList);//分享图片的URL
                    mTencent.shareToQzone(this, params, tencentListener);//分享到QQ空间
                } else {
                    params.putInt("shareType", 1);//QQ空间类型
                    // Without a remote image, the local picture goes through publishToQzone with
                    // req_type 3, again as a one-element list built with the same API 29 copy step
                    // as the friend branch.
                    params.putInt("req_type", 3);//分享的类型
                    ArrayList<String> imageUrlList = new ArrayList<>();

                    if (Build.VERSION.SDK_INT >= 29) {
                        File dir = ViewUtils.getStorageDir("opensdk_external");
                        String path = dir.getAbsolutePath() + "/test.png";
                        ViewUtils.copyFile(imagePath, path);
                        imageUrlList.add(path);
                    } else {
                        imageUrlList.add(imagePath);
                    }
                    params.putStringArrayList("imageUrl", imageUrlList);//分享图片的本地路径
                    mTencent.publishToQzone(this, params, tencentListener);//发布到QQ空间
                }
            }
        } else if (shareType == 2 || shareType == 3) {
            // The receiver is in place before sendReq, so the result broadcast from
            // WXEntryActivity has somewhere to land.
            receiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();// 创建IntentFilter对象
            intentFilter.addAction(WXEntryActivity.shareResAction);
            SystemUtils.registerReceiverCompat(receiver, intentFilter);
            // True only for type 3, which selects the timeline; type 2 selects the chat session.
            boolean scene = shareType != 2;
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());//唯一标识
            req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;//分享目标场景
            if (scene) {//朋友圈
                // For Moments, with no local image, a text message is sent, and text falls back to
                // title when empty. With an image, a non-empty titleUrl makes it a webpage message
                // that uses the image only as its thumbnail; otherwise the image itself is sent.
                if (TextUtils.isEmpty(imagePath)) {//文本分享
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = !TextUtils.isEmpty(text) ? text : title;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = !TextUtils.isEmpty(text) ? text : title;
                    msg.mediaTagName = "我是mediaTagName啊";
                    req.message = msg;
                } else {
                    if (!TextUtils.isEmpty(titleUrl)) {
                        String string = "imagePath:" + imagePath
                                + ",isMoment:" + scene
                                + ",title:" + title
                                + ",text:" + text;
                        Logger.d("share", string);
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = titleUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        // Here the page title is always text, with no fallback to title, unlike
                        // the chat branch.
                        msg.title = text;
                        // 设置缩略图
                        msg.thumbData = ViewUtils.bitmapToBytes(ViewUtils.decodeBitmap(imagePath));
                        req.message = msg;
                    } else {
                        WXImageObject imgObj = new WXImageObject();
                        // On API 29 and up, the picture is copied to shareData/test.png, exposed
                        // through this app's FileProvider, and read access to that URI is granted
                        // to the com.tencent.mm package. The URI string goes into imgObj, while
                        // imagePath is repointed at the copy so the thumbnail is decoded from the
                        // same file.
                        if (Build.VERSION.SDK_INT >= 29) {
                            Context context = ViewUtils.getContext(App.instance);
                            String TEST_DIR = ViewUtils.getStorageDir("shareData")
                                    .getAbsolutePath()
                                    + "/test.png";
                            ViewUtils.copyFile(imagePath, TEST_DIR);
                            File file = new File(TEST_DIR);
                            Uri mExportUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                            context.grantUriPermission("com.tencent.mm", mExportUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            imgObj.imagePath = mExportUri.toString();
                            imagePath = TEST_DIR;
                        } else {
                            imgObj.imagePath = imagePath;
                        }
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        // 设置缩略图
                        msg.thumbData = ViewUtils.bitmapToBytes(ViewUtils.decodeBitmap(imagePath));
                        req.message = msg;
                    }
                }
            } else {//好友
                // Chat text messages use text alone for both fields, without the title fallback
                // used for Moments; chat link titles do fall back to title.
                if (TextUtils.isEmpty(imagePath)) {//文本分享
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = text;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = text;
                    msg.mediaTagName = "我是mediaTagName啊";
                    req.message = msg;
                } else {
                    if (!TextUtils.isEmpty(titleUrl)) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = titleUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        if (!TextUtils.isEmpty(text)) {
                            msg.title = text;
                        } else {
                            msg.title = title;
                        }
                        // 设置缩略图
                        msg.thumbData = ViewUtils.bitmapToBytes(ViewUtils.decodeBitmap(imagePath));
                        req.message = msg;
                    } else {
                        WXImageObject imgObj = new WXImageObject();
                        // Same copy, URI and grant steps as the Moments image branch.
                        if (Build.VERSION.SDK_INT >= 29) {
                            Context context = ViewUtils.getContext(App.instance);
                            String TEST_DIR = ViewUtils.getStorageDir("shareData")
                                    + "/test.png";
                            ViewUtils.copyFile(imagePath, TEST_DIR);
                            File file = new File(TEST_DIR);
                            Uri mExportUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                            context.grantUriPermission("com.tencent.mm", mExportUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            imgObj.imagePath = mExportUri.toString();
                            imagePath = TEST_DIR;
                        } else {
                            imgObj.imagePath = imagePath;
                        }
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        // 设置缩略图
                        msg.thumbData = ViewUtils.bitmapToBytes(ViewUtils.decodeBitmap(imagePath));
                        req.message = msg;
                    }
                }
            }
            // Only one request is sent; its outcome returns only through the shareResAction
            // broadcast handled by MyBroadcastReceiver.
            api.sendReq(req);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // QQ shares never register a receiver, so the null check skips this step for them.
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * An inner class, so it can call the activity's finish(); null intents and null actions are
     * dropped before any check.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            boolean finish = false;
            if (action.equals(WXEntryActivity.shareResAction)) {
                if (shareCallback != null) {
                    String errMsg = intent.getStringExtra("reason");
                    // An absent or empty reason means success, exactly "cancel" means cancelled,
                    // and any other string goes to onFailure as the message.
                    boolean noerr = TextUtils.isEmpty(errMsg);
                    if (noerr) {
                        ((DownloadSlot) shareCallback).onSuccess();//成功
                    } else if (errMsg.equals("cancel")) {
                        ((DownloadSlot) shareCallback).onCancel();//取消
                    } else {
                        ((DownloadSlot) shareCallback).onFailure(errMsg);//失败
                    }
                }
                // Set whether or not a callback exists, so every share result closes the activity.
                finish = true;
            }
            if (finish) {
                finish();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (paused) {
            finish();
        }
    }
}
