/*
 * Uploads one local file with a single signed HTTP PUT on a new thread per call. It reads the
 * whole file into memory, signs the date and object key with the temporary secret, streams the
 * bytes while reporting progress, and ends by calling onSuccess with the object's URL or onFailure
 * with the exception.
 */
package oss;

import android.content.Context;
import android.net.Uri;

import app.common.MemoirApiClient;
import app.crypto.AccessCredentials;
import upload.UploadRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 用 sys-params/cloudUploadToken 取得的临时密钥把文件上传到文件库（公开地址 http://files.app.example/）
 */
public final class OssUploader {

    public static final String ENDPOINT = "http://files.app.example/";

    /**
     * 上传结束回调，在上传线程中调用
     */
    public interface Callback {
        void onSuccess(UploadRequest request, String url);

        void onFailure(UploadRequest request, Exception e);
    }

    public final Context context;
    public final AccessCredentials credentials;

    public OssUploader(Context context, AccessCredentials credentials) {
        this.context = context;
        this.credentials = credentials;
    }

    /**
     * 异步上传：PUT 文件内容，签名为 HmacSHA1(密钥, "PUT\n" + Date + "\n/" + 路径)
     */
    public final void upload(final UploadRequest request, final Callback callback) {
        // A fresh thread per call, so uploads run in parallel and upload returns at once.
        new Thread("OssUploader") {
            @Override
            public void run() {
                try {
                    // The whole file is buffered so its length is known for fixed-length
                    // streaming; memory use grows with the file.
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    InputStream in = new FileInputStream(request.uploadFilePath);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        data.write(buf, 0, n);
                    }
                    in.close();
                    long total = data.size();

                    // The Date header uses English names and GMT whatever the device locale; the
                    // same string goes into the signature, so the two must match.
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String date = format.format(new Date());
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(credentials.secretKey.getBytes("UTF-8"), "HmacSHA1"));
                    // NO_WRAP keeps the Base64 text on one line so it fits in a header.
                    String signature = Base64.encodeToString(mac.doFinal(("PUT\n" + date + "\n/" + request.objectKey).getBytes("UTF-8")), Base64.NO_WRAP);

                    // 地址里的对象名按路径编码（崩溃包的名字带空格），签名仍用原名
                    String url = MemoirApiClient.serverUrl(ENDPOINT + Uri.encode(request.objectKey, "/"));
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    // Sends a Content-Length of total and lets the connection stream the body
                    // instead of buffering it.
                    conn.setFixedLengthStreamingMode(total);
                    conn.setRequestProperty("Date", date);
                    conn.setRequestProperty("x-oss-security-token", credentials.securityToken);
                    conn.setRequestProperty("Authorization", "OSS " + credentials.accessKey + ":" + signature);
                    OutputStream out = conn.getOutputStream();
                    byte[] bytes = data.toByteArray();
                    // Written in 8192-byte pieces with progress after each: a 20000-byte file
                    // reports 8192, 16384 and 20000 of 20000.
                    for (int off = 0; off < bytes.length; off += 8192) {
                        int len = Math.min(8192, bytes.length - off);
                        out.write(bytes, off, len);
                        if (request.callback != null) {
                            request.callback.onProgress(request, off + len, total);
                        }
                    }
                    out.close();
                    // Reading the code waits for the server's reply; only 200 counts as success.
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (code != 200) {
                        throw new Exception("upload responseCode:" + code);
                    }
                    callback.onSuccess(request, url);
                } catch (Exception e) {
                    callback.onFailure(request, e);
                }
            }
        }.start();
    }
}
