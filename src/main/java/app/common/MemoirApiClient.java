/*
 * Wraps the app's HTTP JSON backend. Each public method builds a JSON body from buildBaseParams,
 * or a query URL, and sends it through sendHttpRequest. It then checks the envelope with
 * parseResponse and maps the "obj" payload into model objects. sendHttpRequest rewrites hosts
 * through serverUrl and refuses to run without a network or when the host cannot be resolved
 * within a second; every failure becomes a MessageException whose text comes from
 * buildErrorMessage. Session state lives in AppSettings and the cache files .ACC, .SYS and
 * .REFER_OUTLINE, which getAccount, getSysParams and getRefOutlines read and refresh. After the
 * server confirms a create, update or delete, the matching local rows are marked through
 * WritingDao.
 */
package app.common;

import misc.FormatUtils;
import app.ui.misc.ReportCallback;
import app.ui.misc.SyncThread;
import app.ui.misc.ViewUtils;
import app.model.ArticleNode;
import app.model.Coupon;
import app.model.Feedback;
import app.model.Invitation;
import app.model.Link;
import app.model.MediaItem;
import app.model.Outline;
import app.model.UserInfo;
import app.model.VipPackage;
import app.writing.WritingDao;
import app.crypto.AccessCredentials;
import upload.UploadRequest;
import oss.OssUploader;
import app.worker.BackgroundTask;
import app.worker.TaskThread;
import android.support.v4.media.h_2;
import androidx.viewpager2.widget.ContentPositionComparator;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-request state of its own: persistent state lives in AppSettings, cache files and
 * the WritingDao database. Methods that go through getAccount only contact the server when the
 * current thread is not named "main", so on that thread they work from cached data alone.
 */
public final class MemoirApiClient {

    /**
     * Set lazily by getInstance; code that reads the field directly sees null until the first
     * getInstance call.
     */
    public static MemoirApiClient instance;

    /**
     * Action string formed from this class's fully qualified name plus ".SYN_GET_ACCOUNT"; nothing
     * in this class sends or receives it.
     */
    public static final String syncAccountAction = MemoirApiClient.class.getName() + ".SYN_GET_ACCOUNT";

    public static final TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};
    public final AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();

    /**
     * Checks the server's JSON envelope and returns the whole object on success. The status comes
     * from "code", or from "resultCode" when "code" is missing or empty, and only the string "0"
     * counts as success. On failure the message is taken from "reason", then "msg", then
     * "code:<value>"; e.g. {"code":"1002","msg":"busy"} throws "busy". Empty input throws "empty
     * result". Text that is not JSON throws a MessageException that buildErrorMessage builds from
     * the JSONException.
     */
    public static JSONObject parseResponse(String responseContent) throws MessageException {
        try {
            if (TextUtils.isEmpty(responseContent)) {
                throw new MessageException("empty result");
            }

            // 解析服务端返回数据
            JSONObject result = new JSONObject(responseContent);
            String resultCode = StringUtils.getStringOrEmpty(result, "code");
            if (TextUtils.isEmpty(resultCode)) {
                resultCode = StringUtils.getStringOrEmpty(result, "resultCode");
            }
            if (!resultCode.equals("0")) {
                String message = StringUtils.getStringOrEmpty(result, "reason");
                if (TextUtils.isEmpty(message)) {
                    message = StringUtils.getStringOrEmpty(result, "msg");
                }
                if (TextUtils.isEmpty(message)) {
                    message = "code:" + resultCode;
                }
                if (TextUtils.isEmpty(message)) {
                    message = responseContent;
                }
                throw new MessageException(message);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Adds the stored label as a query parameter. The regex looks for a non-space prefix, a '?'
     * and at least one more character. So "…/queryByArticle?articleId=5" gets "&label=" and
     * "…/cloudUploadToken" gets "?label=". FormatUtils.appendParam does the actual joining with
     * the label value.
     */
    public static String appendLabel(String urlStr) {
        String label = AppSettings.getInstance().getStringSetting("KEY_STR_LABEL");
        // 已带查询参数时用 & 追加，否则用 ?
        Pattern pattern = Pattern.compile("\\S+\\?[\\S+\\=[\\s\\S]+]+");
        if (pattern.matcher(urlStr).matches()) {
            urlStr = FormatUtils.appendParam(urlStr, "&label=", label);
        } else {
            urlStr = FormatUtils.appendParam(urlStr, "?label=", label);
        }

        return urlStr;
    }

    /**
     * Common starting body for every JSON request: a fixed application name, the stored label and
     * the package name of the running App. Callers add their own fields to this object. If a put
     * fails, the exception is printed and the fields already set are returned.
     */
    public static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        String label = AppSettings.getInstance().getStringSetting("KEY_STR_LABEL");
        try {
            params.put("application", "TIME_MEMORIES");
            params.put("label", label);
            params.put("packageId", App.instance.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 服务端地址，如 "http://127.0.0.1:8080"；设置后各服务域名改指向该服务器上的路径前缀（见 serverUrl）。
     * 默认取系统属性 memoir.server，未设置时访问真实域名
     */
    public static String server = System.getProperty("memoir.server");

    /**
     * Takes effect on the next request, because serverUrl reads the field on every call. Passing
     * null or an empty string turns rewriting off.
     */
    public static void setServer(String base) {
        server = base;
    }

    /**
     * 设置了 server 时把真实域名换成 server 加路径前缀，否则原样返回
     */
    public static String serverUrl(String urlStr) {
        if (server == null || server.isEmpty() || urlStr == null) {
            return urlStr;
        }
        // Each row pairs a real base URL, including its trailing slash, with the path prefix that
        // replaces it on the override server. The rest of the path is appended as is after that
        // prefix.
        String[][] hosts = {
                {"https://api.app.example/", "/app/"},
                {"https://api.service.example/", "/service/"},
                {"https://update.example/", "/update/"},
                {"http://files.app.example/", "/files/"},
                {"http://203.0.113.10:10707/", "/asr/"}};
        for (String[] host : hosts) {
            if (urlStr.startsWith(host[0])) {
                return server + host[1] + urlStr.substring(host[0].length());
            }
        }
        return urlStr;
    }

    /**
     * Creates the shared instance on first use and returns that same object on later calls.
     */
    public static MemoirApiClient getInstance() {
        if (instance == null) {
            instance = new MemoirApiClient();
        }
        return instance;
    }

    /**
     * 返回网络类型：1 无网络，2 wifi，7 5G，6 4G（非漫游），5 3G，4 其他移动网络
     */
    public static int getNetworkType() {
        int netType = 1;

        try {
            Context context = App.instance;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when no network is active, which returns 1 before
            // the telephony service is touched.
            NetworkInfo net = manager.getActiveNetworkInfo();
            if (net == null)
                return 1;

            int nType = net.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 2;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = net.getSubtype();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // NR is tested first, so 5G always reports 7 whatever the roaming state. Only the
                // LTE and EHRPD tests depend on roaming.
                if (nSubType == TelephonyManager.NETWORK_TYPE_NR) {
                    netType = 7;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !tm.isNetworkRoaming()) {
                    netType = 6;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || (nSubType == TelephonyManager.NETWORK_TYPE_EHRPD && !tm.isNetworkRoaming())) {
                    netType = 5;
                } else {
                    if (nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
                        tm.isNetworkRoaming();
                    }
                    netType = 4;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return netType;
    }

    /**
     * Turns an exception into user-facing text. A MessageException keeps its message, and timeouts
     * and unknown hosts map to localized strings. A null exception gives defaultMessage, or ""
     * when that is empty. Any other exception becomes "SimpleName((Class.method:N): message)" with
     * host names cut out. For example, an IOException saying "failed to reach api.app.example"
     * ends up roughly as "IOException((Caller.method:N): failed to reach )".
     */
    public static String buildErrorMessage(String defaultMessage, Exception e) {
        String message = "";
        if (e == null) {
            if (TextUtils.isEmpty(defaultMessage)) {
                message = "";
            } else {
                message = defaultMessage;
            }
        } else if (e instanceof MessageException) {
            message = e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            message = ViewUtils.resourcesOf(App.instance).getString(R.string.if_connect_time_out);
        } else if (e instanceof UnknownHostException) {
            message = ViewUtils.resourcesOf(App.instance).getString(R.string.if_unknown_host);
        } else {
            message = e.getMessage();

            // The frame at index 4 of the current thread's stack supplies the simple class name,
            // method name and line used as a location prefix. With fewer than five frames, the
            // bare exception message is kept.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements.length >= 5) {
                message = "(" + elements[4].getClassName().substring(elements[4].getClassName().lastIndexOf(".") + 1) +
                        "." + elements[4].getMethodName() + ":" + elements[4].getLineNumber() + "): " + e.getMessage();
            }

            // Normalizes a null or empty message to "" so the host scan below always works on a
            // string.
            if (TextUtils.isEmpty(message)) {
                message = "";
            }

            // 对象中有域名，需要去掉
            String str = message;
            String co = StringUtils.HTTP_HOST_RE;
            // Finds each stretch of text that ends in something shaped like a host name, with
            // optional scheme, port and path. Because of the lazy ".*?" prefix, each match also
            // contains the text between the previous match and the host.
            Pattern pt = Pattern.compile(".*?(((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)?[^ ]*)");
            Matcher mc = pt.matcher(str);
            while (mc.find()) {
                str = mc.group();

                // 去掉空格部分
                int index;
                // When a match contains a space, the search for the host starts just after the
                // last space and moves right one character at a time. The first host-shaped token
                // found is removed everywhere in the message; e.g. "connect to
                // api.app.example:443" loses "api.app.example:443", because the trailing [^ ]*
                // also takes the port.
                if ((index = str.lastIndexOf(" ")) >= 0) {
                    for (index = index + 1; index < str.length(); index++) {
                        String s = str.substring(index);
                        Pattern pt2 = Pattern.compile("^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)?[^ ]*");
                        Matcher mc2 = pt2.matcher(s);
                        if (mc2.find()) {
                            s = mc2.group();
                            message = message.replace(s, "");
                            break;
                        }
                    }
                }
            }

            // Wraps the cleaned text with the exception's simple class name, so the failure type
            // stays visible even when host removal emptied the message.
            message = e.getClass().getSimpleName() + "(" + message + ")";

            if (TextUtils.isEmpty(message)) {
                message = "网络异常";
            }
        }

        return message;
    }

    /**
     * Makes sure temporary upload credentials are in AppSettings before uploadFile reads them.
     * Stored credentials are reused while the current time is more than one minute before
     * KEY_STR_EXPIRATION, parsed as a UTC timestamp ending in 'Z'. An empty or unparsable
     * expiration falls through to a fresh GET request. The four fields are read from the top level
     * of the reply, not from "obj", and optString stores "" for any that are missing.
     */
    public final void refreshUploadToken() throws MessageException {
        try {
            String expiresStr = AppSettings.getInstance().getStringSetting("KEY_STR_EXPIRATION");
            if (!TextUtils.isEmpty(expiresStr)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                boolean isValidDate = false;
                try {
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date expiresTime = sdf.parse(expiresStr);
                    Date now = new Date();
                    // 提前一分钟视为过期
                    isValidDate = (now.getTime() < (expiresTime.getTime() - 60 * 1000));
                    Logger.debug("itf", "curDate:" + now.getTime() + ",expirationDate:" + expiresTime.getTime() + ",valid:" + isValidDate);
                    if (isValidDate)
                        return;
                } catch (ParseException e) {
                }
            }

            String urlStr = appendLabel("https://api.app.example/api/sys-params/cloudUploadToken");
            // The empty body means sendHttpRequest writes nothing and the request goes out as a
            // plain GET.
            String token = "";
            String resultMessage = sendHttpRequest(urlStr, token, null, 1);

            JSONObject result = new JSONObject(resultMessage);
            String accessKeyId = result.optString("accessKeyId");
            String accessKeySecret = result.optString("accessKeySecret");
            String securityToken = result.optString("securityToken");
            String expiration = result.optString("expiration");
            AppSettings.getInstance().setString("KEY_STR_ACCESS_KEY_ID", accessKeyId);
            AppSettings.getInstance().setString("KEY_STR_ACCESS_KEY_SECRET", accessKeySecret);
            AppSettings.getInstance().setString("KEY_STR_SECURITY_TOKEN", securityToken);
            AppSettings.getInstance().setString("KEY_STR_EXPIRATION", expiration);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Starts a SyncThread with mode 3 and blocks the caller for up to 120 seconds until the latch
     * is counted down. A latch still open after the wait, or an interrupt, adds "time out" to the
     * list. The first entry in the list shared with the thread is then thrown, whether it came
     * from the thread or from the timeout.
     */
    public final void runSyncTask() throws MessageException {
        CountDownLatch latch = new CountDownLatch(1);
        ArrayList<String> messages = new ArrayList<>();
        new SyncThread(this, messages, latch, 3).start();
        long latchCount;
        try {
            latch.await(120, TimeUnit.SECONDS);
            latchCount = latch.getCount();
        } catch (InterruptedException e) {
            e.printStackTrace();
            latchCount = 1;
        }

        if (latchCount > 0) {
            messages.add("time out");
        }

        if (messages.size() > 0) {
            throw new MessageException(messages.get(0));
        }
    }

    /**
     * Binds a login token to the account already held locally. getAccount supplies that account's
     * id, and any message from it aborts with "login fail". The id and token are then sent with
     * request method code 2. The "obj" payload is handed to saveAccount and returned as JSON text;
     * a reply without "obj" throws "no obj".
     */
    public final String loginByAliToken(String aliToken) throws MessageException {
        JSONObject json = buildBaseParams();
        try {
            UserInfo userInfo = null;
            ArrayList<String> msg = new ArrayList<>();
            userInfo = getAccount(msg, false);
            if (msg.size() > 0) {
                throw new MessageException("login fail");
            }

            json.put("sdkToken", aliToken);
            json.put("id", userInfo.userId);

            // The variable named token carries the whole JSON request body, not a credential. The
            // same naming is used by the request methods below.
            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/users/loginByAliOld", token, null, 2);
            Logger.debug("itf", json.toString());
            Logger.debug("itf", resultMessage);
            JSONObject result = parseResponse(resultMessage);
            JSONObject accountInfo = result.optJSONObject("obj");
            if (accountInfo == null)
                throw new MessageException("no obj");

            this.saveAccount(accountInfo.toString());
            return accountInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Same flow as loginByAliToken, but with phone number and SMS code. The getAccount check sits
     * outside the try block, so its "login fail" is thrown directly instead of passing through the
     * rewrap below; the message is the same either way.
     */
    public final String loginBySms(String smsCode, String phoneNumber) throws MessageException {
        JSONObject json = buildBaseParams();
        UserInfo userInfo = null;
        ArrayList<String> msg = new ArrayList<>();
        userInfo = getAccount(msg, false);
        if (msg.size() > 0) {
            throw new MessageException("login fail");
        }

        try {
            json.put("code", smsCode);
            json.put("phoneNumber", phoneNumber);
            json.put("id", userInfo.userId);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/users/loginBySMSOld", token, null, 2);
            Logger.debug("itf", json.toString());
            Logger.debug("itf", resultMessage);
            JSONObject result = parseResponse(resultMessage);
            JSONObject accountInfo = result.optJSONObject("obj");
            if (accountInfo == null)
                throw new MessageException("no obj");

            this.saveAccount(accountInfo.toString());
            return accountInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Same flow as loginByAliToken, with a wxCode and its own endpoint.
     */
    public final String loginByWeChat(String wxCode) throws MessageException {
        JSONObject json = buildBaseParams();
        try {
            UserInfo userInfo = null;
            ArrayList<String> msg = new ArrayList<>();
            userInfo = getAccount(msg, false);
            if (msg.size() > 0) {
                throw new MessageException("login fail");
            }

            json.put("wxCode", wxCode);
            json.put("id", userInfo.userId);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/users/wxCreate", token, null, 2);
            Logger.debug("itf", json.toString());
            Logger.debug("itf", resultMessage);
            JSONObject result = parseResponse(resultMessage);
            JSONObject accountInfo = result.optJSONObject("obj");
            if (accountInfo == null)
                throw new MessageException("no obj");

            this.saveAccount(accountInfo.toString());
            return accountInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * The server must accept the logout before any local state changes. parseResponse throws on a
     * non-zero code, which leaves the user id, label, flags and .ACC cache untouched. On success
     * these are cleared, the cached account file is emptied, and ACTION_LOGOUT is broadcast
     * through SystemUtils.
     */
    public final void logout() throws MessageException {
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getInstance().getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            // The user id and session token are path segments, so both travel in the URL and the
            // request body stays empty.
            String urlStr = "https://api.app.example/api/".concat("users/logout/" + userInfo.userId + "/" + userInfo.token);
            String resultMessage = sendHttpRequest(urlStr, "", null, 2);

            Logger.debug("itf", "result:" + resultMessage);
            parseResponse(resultMessage);

            // Clearing KEY_BOL_ACC_LOADED while emptying .ACC means the next getAccount finds no
            // cache and goes to the server.
            AppSettings.getInstance().setString("KEY_STR_USERID", "");
            AppSettings.getInstance().setString("KEY_STR_PHONE", "");
            AppSettings.getInstance().setString("KEY_STR_LABEL", "");
            AppSettings.getInstance().setString("KEY_STR_COUNTRY_CODE", "");
            AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
            AppSettings.getInstance().setBoolean("KEY_BOL_LOGINED", false);
            ViewUtils.writeFile("", ".ACC");
            SystemUtils.sendAppBroadcast(new Intent(LoginActivity.ACTION_LOGOUT));
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Negative article ids are rejected with "不存在" before any request is sent. Comments are
     * fetched by GET, with articleId and the label in the query string. Each "obj" element becomes
     * a Feedback, kept in the order the server returned.
     */
    public final ArrayList<Feedback> getArticleComments(ArticleNode article) throws MessageException {
        ArrayList<Feedback> comments = new ArrayList<>();
        try {
            long articleId = article.id;
            if (articleId < 0)
                throw new MessageException("不存在");

            String urlStr = appendLabel("https://api.app.example/api/article-comments/queryByArticle?articleId=" + articleId);

            String resultMessage = sendHttpRequest(urlStr, "", null, 1);
            Logger.debug("itf", urlStr + "," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray feedbacks = result.optJSONArray("obj");
            for (int i = 0; i < feedbacks.length(); i++) {
                Feedback feedback = new Feedback();
                feedback.fromJson(feedbacks.optJSONObject(i));
                comments.add(feedback);
            }
            return comments;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Returns null rather than throwing when the server reports success without an "obj" object.
     */
    public final MediaItem getArticleContent(long contentId) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", contentId);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-contents/queryContentById", token, null, 2);
            Logger.debug("itf", "article-contents/queryContentById," + json.toString());
            Logger.debug("itf", "article-contents/queryContentById," + resultMessage);

            JSONObject result = parseResponse(resultMessage);

            JSONObject contentJson = result.optJSONObject("obj");
            if (contentJson != null) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.fromJson(contentJson);
                return mediaItem;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Fetches every content item of an article with request method code 2. Each item's parentId is
     * overwritten with article.id. A missing "obj" array yields an empty list. Otherwise the list
     * is sorted with a ContentPositionComparator constructed with 2 and this client.
     */
    public final ArrayList<MediaItem> getArticleContents(ArticleNode article) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("articleId", article.id);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-contents/queryContent", token, null, 2);
            Logger.debug("itf", "article-contents/queryContent," + json.toString());
            Logger.debug("itf", "article-contents/queryContent," + resultMessage);

            JSONObject result = parseResponse(resultMessage);

            JSONArray contentJsonArray = result.optJSONArray("obj");
            ArrayList<MediaItem> articleContents = new ArrayList<>();
            if (contentJsonArray == null)
                return articleContents;
            for (int i = 0; i < contentJsonArray.length(); i++) {
                JSONObject contentJson = contentJsonArray.optJSONObject(i);
                MediaItem mediaItem = new MediaItem();
                mediaItem.fromJson(contentJson);
                mediaItem.parentId = article.id;
                articleContents.add(mediaItem);
            }
            Collections.sort(articleContents, new ContentPositionComparator(2, this));
            return articleContents;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Queries by the stored KEY_STR_USERID instead of going through getAccount, so it never waits
     * on the account refresh. Each array entry is turned back into a string and parsed by
     * Invitation.fromJson. A missing "obj" yields an empty list.
     */
    public final ArrayList<Invitation> getInviteRecords() throws MessageException {
        ArrayList<Invitation> invitations = new ArrayList<>();
        try {
            String urlStr = appendLabel("https://api.app.example/api/invite-records/queryRecord?userId="
                    + AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));

            String resultMessage = sendHttpRequest(urlStr, "", null, 1);
            Logger.debug("itf", "invite-records/queryRecord," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray obj = result.optJSONArray("obj");
            if (obj != null) {
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject jsonObject = obj.optJSONObject(i);
                    Invitation invitation = new Invitation();
                    invitation.fromJson(jsonObject.toString());
                    invitations.add(invitation);
                }
            }
            return invitations;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Returns "obj" as a string. optString gives "" when it is missing and its JSON text when it
     * is an object.
     */
    public final String getInviteCodeInfo(String code) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("inviteCode", code);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-code-records/queryInfo", token, null, 2);
            Logger.debug("itf", "invite-code-records/queryInfo," + json.toString());
            Logger.debug("itf", "invite-code-records/queryInfo," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            String tipMessage = result.optString("obj");
            return tipMessage;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * An id of 0 is rejected with "参数有误" before any request is sent. Each non-null "obj" element
     * becomes an ArticleNode when its isArticle is 1 and a plain Outline otherwise, so the result
     * type tells the two apart. The list keeps the server's order.
     */
    public final ArrayList<Outline> getParentOutlines(long outlineId, long userId) throws MessageException {
        try {
            if (outlineId == 0)
                throw new MessageException("参数有误");

            JSONObject json = buildBaseParams();

            json.put("userId", userId);
            json.put("id", outlineId);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-outlines/queryParentById", token, null, 2);
            Logger.debug("itf", "user-outlines/queryParentById," + json.toString());
            Logger.debug("itf", "user-outlines/queryParentById," + resultMessage);

            JSONObject result = parseResponse(resultMessage);

            JSONArray outlines = result.optJSONArray("obj");
            ArrayList<Outline> outlineList = new ArrayList<>();
            if (outlines != null) {
                for (int i = 0; i < outlines.length(); i++) {
                    JSONObject jsonObject = outlines.optJSONObject(i);
                    if (jsonObject != null) {
                        Outline outline = null;
                        if (jsonObject.optInt("isArticle") == 1) {
                            outline = new ArticleNode();
                        } else {
                            outline = new Outline();
                        }
                        outline.fromJson(jsonObject);
                        outlineList.add(outline);
                    }
                }
            }

            return outlineList;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Maps the user's claimed-coupon records. The record's own id goes into reserved, couponId
     * into id, and every coupon is marked received. claimCoupon uses the same mapping, so a change
     * to these field meanings has to be made in both places.
     */
    public final ArrayList<Coupon> getUserCouponRecords() throws MessageException {
        ArrayList<Coupon> coupons = new ArrayList<>();
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            String urlStr = appendLabel("https://api.app.example/api/".concat("get-coupon-records/queryByUser?userId=" + userInfo.userId));

            String resultMessage = sendHttpRequest(urlStr, "", null, 1);
            Logger.debug("itf", "queryUserCouponRecords," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray userCouponArray = result.optJSONArray("obj");
            if (userCouponArray != null) {
                for (int i = 0; i < userCouponArray.length(); i++) {
                    JSONObject jsonObject = userCouponArray.optJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.reserved = jsonObject.optInt("id");
                    coupon.id = jsonObject.optInt("couponId");
                    coupon.preferentialAmount = jsonObject.optInt("preferentialAmount");
                    coupon.targetAmount = jsonObject.optInt("targetAmount");
                    coupon.received = true;

                    coupons.add(coupon);
                }
            }
            return coupons;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Lists the coupons currently offered, then makes a second request through
     * getUserCouponRecords and marks those the user already holds. Matching is by coupon id; a
     * matched coupon gets received set to true and the record id in reserved. If the second
     * request fails, the whole call fails and no partial list is returned.
     */
    public final ArrayList<Coupon> getEnabledCoupons() throws MessageException {
        ArrayList<Coupon> coupons = new ArrayList<>();

        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            String urlStr = appendLabel("https://api.app.example/api/".concat("coupons/queryEnable?userId=" + userInfo.userId));

            String resultMessage = sendHttpRequest(urlStr, "", null, 1);
            Logger.debug("itf", "queryUserCoupons," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray couponArray = result.optJSONArray("obj");
            if (couponArray != null) {
                for (int i = 0; i < couponArray.length(); i++) {
                    JSONObject jsonObject = couponArray.optJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.fromJson(jsonObject);

                    coupons.add(coupon);
                }
            }

            // 标记用户已领取的优惠券
            ArrayList<Coupon> userCouponRecords = getUserCouponRecords();
            // The nested scan costs offered × claimed comparisons. The break stops at the first
            // matching record, so with duplicate records the earliest record's id wins.
            for (Coupon coupon : coupons) {
                for (Coupon userCouponRecord : userCouponRecords) {
                    if (userCouponRecord.id == coupon.id) {
                        coupon.received = true;
                        coupon.reserved = userCouponRecord.reserved;
                        break;
                    }
                }
            }
            return coupons;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Returns null when the server reports success without "obj". Otherwise it builds an
     * ArticleNode or an Outline depending on isArticle.
     */
    public final Outline getOutline(long outlineId) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", outlineId);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-outlines/queryById", token, null, 2);
            Logger.debug("itf", "user-outlines/queryById," + json.toString());
            Logger.debug("itf", "user-outlines/queryById," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONObject obj = result.optJSONObject("obj");
            if (obj != null) {
                Outline outline = null;
                if (obj.optInt("isArticle") == 1) {
                    outline = new ArticleNode();
                } else {
                    outline = new Outline();
                }
                outline.fromJson(obj);
                return outline;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * The local parent is converted to its server id by Outline.findParentSyncId before sending.
     * parent is unboxed with longValue, so a null parent throws, and the caller sees that as a
     * MessageException from the catch.
     */
    public final ArrayList<Outline> getOutlinesByParent(long userId, Long parent) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("userId", userId);
            json.put("parentId", Outline.findParentSyncId(userId, parent.longValue()));

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-outlines/query", token, null, 2);
            Logger.debug("itf", "user-outlines/query," + json.toString());
            Logger.debug("itf", "user-outlines/query," + resultMessage);

            JSONObject result = parseResponse(resultMessage);

            JSONArray outlines = result.optJSONArray("obj");
            ArrayList<Outline> outlineList = new ArrayList<>();
            if (outlines != null) {
                for (int i = 0; i < outlines.length(); i++) {
                    JSONObject jsonObject = outlines.optJSONObject(i);
                    if (jsonObject != null) {
                        Outline outline = null;
                        if (jsonObject.optInt("isArticle") == 1) {
                            outline = new ArticleNode();
                        } else {
                            outline = new Outline();
                        }
                        outline.fromJson(jsonObject);
                        // parentId keeps the server's parent; the local folder goes to bookId.
                        outline.bookId = parent;

                        outlineList.add(outline);
                    }
                }
            }

            return outlineList;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Stores the new push token and clears KEY_BOL_ACC_LOADED so the next getAccount refreshes the
     * account. A TaskThread with code 14 is then started, and nothing waits for its result.
     */
    public final void updatePushToken(String pushToken) {
        AppSettings.getInstance().setString("KEY_STR_PUSH_TOKEN", pushToken);

        AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);

        TaskThread task = new TaskThread(14, this);
        task.start();
    }

    /**
     * 记下归因信息作为用户属性，并重新提交账号信息（users/loginUser）
     */
    public final void attribute(String attribution) throws MessageException {
        AppSettings.setUserProperty(attribution, "attribute");
        // Clearing the loaded flag is what makes the getAccount below start its background fetch
        // instead of returning the cached .ACC account. On the thread named "main", the cache is
        // still returned.
        AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);

        ArrayList<String> messages = new ArrayList<>();
        getAccount(messages, false);
        if (messages.size() > 0) {
            throw new MessageException(messages.get(0));
        }
    }

    /**
     * Sends a feedback report with optional images. When reportImgPaths is non-null, upload
     * credentials are refreshed first; a failure there aborts with "获取token失败：" plus the cause.
     * Each non-empty, existing, non-zero-length path is uploaded as memoir/report/<UUID>.jpg, and
     * its URL is added to a comma-separated list. A failure for one image is logged and skipped,
     * so the report is still sent with the images that did upload. The reply is only logged, so
     * only transport or HTTP-level failures raise an exception.
     */
    public final void submitReport(ArrayList<String> reportImgPaths, String reportContent, ReportCallback reportCallback) throws MessageException {
        JSONObject json = buildBaseParams();

        String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
        try {
            JSONObject user = new JSONObject();
            user.put("id", userId);
            json.put("user", user);

            json.put("content", reportContent);

            String urlList = "";
            if (reportImgPaths != null) {
                try {
                    refreshUploadToken();
                } catch (MessageException e1) {
                    throw new MessageException("获取token失败：" + e1.getMessage());
                }

                for (int i = 0; i < reportImgPaths.size(); i++) {
                    try {
                        String reportImgPath = reportImgPaths.get(i);
                        if (TextUtils.isEmpty(reportImgPath))
                            continue;
                        File file = new File(reportImgPath);
                        if (!file.exists() || file.length() <= 0) {
                            Logger.debug("itf", "i:" + i + ",reportImgPaths:" + reportImgPaths.get(i));
                            continue;
                        }

                        String objName = "memoir/report/" + UUID.randomUUID().toString() + ".jpg";

                        String result = "";
                        result = uploadFile(file, objName);

                        ((Message) reportCallback.primary).what = 0;

                        // Joins URLs with commas: two uploads give "urlA,urlB", and with no
                        // uploads imgUrl is sent as "".
                        urlList += (TextUtils.isEmpty(urlList) ? "" : ",") + result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("itf", "i:" + i + ",reportImgPaths:" + reportImgPaths.get(i), e);
                    }
                }
            }

            json.put("imgUrl", urlList);

            // This Content-Type is applied after sendHttpRequest's default one, so it replaces the
            // default and adds the charset.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=utf-8");
            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-feedbacks", token, headers, 2);
            Logger.debug("itf", json.toString() + ", result:" + resultMessage + ",reportImgPaths:" + reportImgPaths);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Parses the account JSON into a UserInfo and compares its userId with the one stored in
     * KEY_STR_USERID. When a different non-empty id was stored, the change is recorded as a
     * "transfer" user property in the form "old->new". The loaded flag is then cleared and
     * getAccount called so the cached account is refreshed; messages from that call are discarded.
     * MessageExceptions are printed and not rethrown, so the login methods still return normally
     * if this step fails.
     */
    public final void saveAccount(String responseContent) {
        try {
            UserInfo account = new UserInfo(true);
            account.fromJson(responseContent);

            // 处理userid
            String oldUserId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            if (!TextUtils.isEmpty(oldUserId) && !oldUserId.equals(account.userId)) {
                AppSettings.getInstance().setUserProperty(oldUserId + "->" + account.userId, "transfer");

                AppSettings.getInstance().setBoolean("KEY_BOL_ACC_LOADED", false);
                getAccount(new ArrayList<String>(), false);
            }
        } catch (MessageException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone number, code and application name travel as path segments. Only the envelope is
     * checked, so returning without an exception means the code was accepted.
     */
    public final void verifySmsCode(String phoneNumber, String smsCode) throws MessageException {
        try {
            String urlStr = appendLabel("https://api.app.example/api/verify-sms-codes/get/" + phoneNumber + "/" + smsCode + "/TIME_MEMORIES");
            String token = "";
            String resultMessage = sendHttpRequest(urlStr, token, null, 1);
            Logger.debug("itf", "url:" + urlStr + ",result:" + resultMessage);
            parseResponse(resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Needs a stored user id, otherwise it throws the localized not-logged-in message, and a
     * non-negative article id. The id string goes through Long.parseLong, so a non-numeric value
     * surfaces as a wrapped NumberFormatException. Returns true only when "obj" equals 1; any
     * other or missing value gives false.
     */
    public final boolean likeArticle(ArticleNode article) throws MessageException {
        try {
            String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            if (TextUtils.isEmpty(userId)) {
                throw new MessageException(ViewUtils.resourcesOf(App.instance).getString(R.string.if_not_login_or_register));
            }

            if (article.id < 0)
                throw new MessageException("不存在");

            JSONObject json = buildBaseParams();

            json.put("userId", Long.parseLong(userId));
            json.put("articleId", article.id);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-likes/like", token, null, 2);
            Logger.debug("itf", "https://api.app.example/api/article-likes/like," + json.toString());
            Logger.debug("itf", "https://api.app.example/api/article-likes/like," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            return result.optInt("obj") == 1;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Pushes an edited content item, then marks its local row as pushed. Media bytes go as base64
     * in "data" only when the item has a local path but no server URL yet. Text is always sent, as
     * "" if there is none. From the reply the item takes updateTime and url, and version is set to
     * 1. The local row gets serverLastUpdateTime, pushed=1 and, only when data was sent, the new
     * url.
     */
    public final void updateArticleContent(long userId, MediaItem mediaItem) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", mediaItem.id);
            json.put("position", mediaItem.position);
            json.put("isShowAI", mediaItem.isShowAI ? 1 : 0);
            json.put("isAIGen", mediaItem.isAIGen ? 1 : 0);
            String base64;
            if (TextUtils.isEmpty(mediaItem.url) && !TextUtils.isEmpty(mediaItem.path)) {
                base64 = mediaItem.encodeContent();
            } else {
                base64 = "";
            }

            if (!TextUtils.isEmpty(base64)) {
                // 媒体文件尚未上传时才提交数据
                json.put("data", base64);
            }
            // When neither a URL nor a local path exists, url is sent explicitly as an empty
            // string; in every other case the url field is left out of the body.
            if (TextUtils.isEmpty(mediaItem.url) && TextUtils.isEmpty(mediaItem.path)) {
                json.put("url", "");
            }

            json.put("txt", mediaItem.getTextOrEmpty());
            // articleId is the parent's server id looked up through userId, not the local
            // mediaItem.parentId.
            json.put("articleId", mediaItem.getParentSyncId(userId));

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-contents/updateContent", token, null, 2);
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/updateContent," + json.toString());
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/updateContent," + resultMessage);
            JSONObject result = parseResponse(resultMessage);

            JSONObject obj = result.optJSONObject("obj");
            MediaItem more = new MediaItem();
            more.fromJson(obj);
            more.parentId = mediaItem.parentId;
            mediaItem.updateTime = more.updateTime;
            mediaItem.version = 1;
            mediaItem.url = more.url;

            // 修改推送状态
            ContentValues values = new ContentValues();
            WritingDao writingDao = new WritingDao(App.instance);
            writingDao.openDatabase();
            values.put("serverLastUpdateTime", mediaItem.updateTime);
            values.put("pushed", 1);
            // The url column is rewritten only when this call uploaded the media data; otherwise
            // the row keeps its stored url.
            if (!TextUtils.isEmpty(base64)) {
                values.put("url", mediaItem.url);
            }
            writingDao.updateContent(mediaItem.localId, values, userId);
            writingDao.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Sets an invitation record's status on the server; only the envelope is checked.
     */
    public final void updateInviteStatus(int status, long id) throws MessageException {
        try {
            JSONObject json = buildBaseParams();
            json.put("id", id);
            json.put("inviteStatus", status);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-records/updateStatus", token, null, 2);
            Logger.debug("itf", "invite-records/updateStatus," + json.toString());
            Logger.debug("itf", "invite-records/updateStatus," + resultMessage);

            parseResponse(resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Same push-then-mark pattern as updateArticleContent, for outlines. isArticle and completed
     * depend on whether the object is an ArticleNode, and parentId is the parent's server id. The
     * reply's updateTime is copied to the object and stored as serverLastUpdateTime, with
     * pushed=1, on the chapter row found by localId. depth is set to 1, as in createOutline.
     */
    public final void updateOutline(long userId, Outline outline) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", outline.id);
            json.put("isPublic", outline.publicFlag);
            json.put("isArticle", outline instanceof ArticleNode ? 1 : 0);
            json.put("parentId", outline.getParentSyncId(userId));
            json.put("title", outline.title);
            json.put("position", outline.position);
            if (outline instanceof ArticleNode) {
                json.put("completed", ((ArticleNode) outline).completed ? 1 : 0);
            }

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-outlines/updateOutline", token, null, 2);
            Logger.debug("itf", Thread.currentThread().getName() + ",user-outlines/updateOutline," + json.toString());
            Logger.debug("itf", Thread.currentThread().getName() + ",user-outlines/updateOutline," + resultMessage);
            JSONObject result = parseResponse(resultMessage);

            JSONObject obj = result.optJSONObject("obj");
            Outline more = null;
            if (obj.optInt("isArticle") == 1) {
                more = new ArticleNode();
            } else {
                more = new Outline();
            }
            more.fromJson(obj);
            more.parentId = outline.parentId;
            outline.updateTime = more.updateTime;
            outline.depth = 1;

            // 修改推送状态
            WritingDao writingDao = new WritingDao(App.instance);
            writingDao.openDatabase();
            ContentValues values = new ContentValues();
            values.put("serverLastUpdateTime", more.updateTime);
            values.put("pushed", 1);
            writingDao.updateChapter(outline.localId, values, userId);
            writingDao.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * 上传文件
     *
     * @param sourceFile 本地文件
     * @param savePath   部分路径名称
     * @return 文件访问地址
     */
    public final String uploadFile(File sourceFile, final String savePath) throws MessageException {
        // A single count: whichever callback runs first releases the waiting caller. The
        // countDown/await pair also makes the callback's write to resultSet visible to this thread
        // after the wait.
        final CountDownLatch latch = new CountDownLatch(1);

        // 上传文件
        final HashMap<String, String> resultSet = new HashMap<>();
        String accessKeyId = AppSettings.getInstance().getStringSetting("KEY_STR_ACCESS_KEY_ID");
        String accessKeySecret = AppSettings.getInstance().getStringSetting("KEY_STR_ACCESS_KEY_SECRET");
        String securityToken = AppSettings.getInstance().getStringSetting("KEY_STR_SECURITY_TOKEN");
        UploadRequest request = new UploadRequest(savePath, sourceFile.getAbsolutePath());
        request.callback = new ReportCallback(this, 3, resultSet);
        AccessCredentials credentials = new AccessCredentials(accessKeyId, accessKeySecret, securityToken);
        App app = App.instance;
        OssUploader uploader = new OssUploader(app, credentials);
        uploader.upload(request, new OssUploader.Callback() {
            @Override
            public void onSuccess(UploadRequest uploadRequest, String url) {
                resultSet.put("succeed", url);
                latch.countDown();
            }

            @Override
            public void onFailure(UploadRequest uploadRequest, Exception e) {
                Logger.error("itf", "upload fail:" + savePath, e);
                latch.countDown();
            }
        });

        try {
            latch.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!resultSet.containsKey("succeed")) {
            throw new MessageException("上传失败");
        }

        String filePath = FormatUtils.concatUrl("http://files.app.example/", savePath);
        return serverUrl(filePath);
    }

    /**
     * 上传本地文件，存放路径按文件名生成
     */
    public final String uploadFile(String path) throws MessageException {
        refreshUploadToken();
        File file = new File(path);
        return uploadFile(file, "memoir/article/" + UUID.randomUUID().toString() + "_" + file.getName());
    }

    /**
     * The audio file is encoded by ViewUtils.encodeSpeechData and posted as "data". The recognized
     * text is read from "obj" through ViewUtils.optJsonString. This endpoint is an IP-and-port
     * URL, which serverUrl maps to the "/asr/" prefix when an override server is set.
     */
    public final String recognizeSpeech(String voicePath) throws MessageException {
        try {
            String param = ViewUtils.encodeSpeechData(voicePath);

            JSONObject json = buildBaseParams();
            json.put("data", param);

            String token = json.toString();
            String resultMessage = sendHttpRequest("http://203.0.113.10:10707/speech", token, null, 2);

            JSONObject result = parseResponse(resultMessage);
            resultMessage = ViewUtils.optJsonString(result, "obj");
            return resultMessage;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Needs a stored user id, which is sent as a number together with the code; only the envelope
     * is checked.
     */
    public final void acceptInviteCode(String code) throws MessageException {
        try {
            String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            if (TextUtils.isEmpty(userId)) {
                throw new MessageException(ViewUtils.resourcesOf(App.instance).getString(R.string.if_not_login_or_register));
            }

            JSONObject json = buildBaseParams();

            json.put("inviteCode", code);
            json.put("userId", Long.parseLong(userId));

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-code-records/accept", token, null, 2);
            Logger.debug("itf", "invite-code-records/accept," + json.toString());
            Logger.debug("itf", "invite-code-records/accept," + resultMessage);

            parseResponse(resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Records a feature click with the caller's source label and whether the account has a VIP
     * type. getAccount must succeed without messages, and the user id goes inside a nested "user"
     * object.
     */
    public final void recordFunctionClick(String clickFrom) throws MessageException {
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getInstance().getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            // A null account or an empty VIP type both count as not VIP.
            boolean isVip = userInfo != null && !TextUtils.isEmpty(userInfo.getVipType());

            JSONObject parms = buildBaseParams();
            parms.put("clickFrom", clickFrom);
            parms.put("vip", isVip);

            JSONObject user = new JSONObject();
            user.put("id", userInfo.userId);
            parms.put("user", user);

            String token = parms.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/function-clicks/create", token, null, 2);
            Logger.debug("itf", "result:" + resultMessage);

            parseResponse(resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Cancels an invitation record by id; only the envelope is checked.
     */
    public final void cancelInvite(long id) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", id);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-records/cancel", token, null, 2);
            Logger.debug("itf", "invite-records/cancel," + json.toString());
            Logger.debug("itf", "invite-records/cancel," + resultMessage);

            parseResponse(resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Needs a stored user id and a non-negative article id. Here the user id is sent as a string,
     * whereas likeArticle sends it as a number. The created comment comes back in "obj" and is
     * parsed into a Feedback.
     */
    public final Feedback createComment(ArticleNode article, String content) throws MessageException {
        try {
            String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            if (TextUtils.isEmpty(userId)) {
                throw new MessageException(ViewUtils.resourcesOf(App.instance).getString(R.string.if_not_login_or_register));
            }

            if (article.id < 0)
                throw new MessageException("不存在");

            JSONObject json = buildBaseParams();

            json.put("userId", userId);
            json.put("articleId", article.id);
            json.put("content", content);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-comments/create", token, null, 2);
            Logger.debug("itf", "article-comments/create," + json.toString());
            Logger.debug("itf", "article-comments/create," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONObject commentJson = result.optJSONObject("obj");
            Feedback feedback = new Feedback();
            feedback.fromJson(commentJson);
            return feedback;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Creates a content item on the server and records the server identity locally. Media goes up
     * as base64 only when there is a local path and no URL. Text is included only when non-empty,
     * while position and the parent's server id are always sent. From the reply the item takes id,
     * updateTime and url, and version becomes 1. The local row, found by localId, gets serverId,
     * serverLastUpdateTime, pushed=1 and url.
     */
    public final void createArticleContent(long userId, MediaItem mediaItem) throws MessageException {
        try {
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/createContent," + mediaItem.parentId);
            JSONObject json = buildBaseParams();

            json.put("userId", userId);
            json.put("type", mediaItem.type.name());
            json.put("isShowAI", mediaItem.isShowAI ? 1 : 0);
            json.put("isAIGen", mediaItem.isAIGen ? 1 : 0);
            String localPath = mediaItem.path;
            String url = mediaItem.url;

            String base64 = "";
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
                base64 = mediaItem.encodeContent();
            }

            if (!TextUtils.isEmpty(base64)) {
                // 媒体文件尚未上传时才提交数据
                json.put("data", base64);
            }

            if (!TextUtils.isEmpty(mediaItem.getTextOrEmpty())) {
                json.put("txt", mediaItem.getTextOrEmpty());
            }
            json.put("articleId", mediaItem.getParentSyncId(userId));
            json.put("position", mediaItem.position);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-contents/createContent", token, null, 2);
            // For bodies over 100 characters, only the first 100 are logged, which keeps base64
            // media out of the log. For shorter bodies, the length number is logged instead of the
            // text.
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/createContent," + (json.toString().length() > 100 ? json.toString().substring(0, 100) : json.toString().length()));
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/createContent," + resultMessage);
            JSONObject result = parseResponse(resultMessage);

            JSONObject obj = result.optJSONObject("obj");
            MediaItem more = new MediaItem();
            more.fromJson(obj);
            more.parentId = mediaItem.parentId;
            mediaItem.id = more.id;
            mediaItem.updateTime = more.updateTime;
            mediaItem.version = 1;
            mediaItem.url = more.url;

            // 修改推送状态
            WritingDao writingDao = new WritingDao(App.instance);
            writingDao.openDatabase();
            ContentValues values = new ContentValues();
            values.put("serverId", mediaItem.id);
            values.put("serverLastUpdateTime", mediaItem.updateTime);
            values.put("pushed", 1);
            values.put("url", mediaItem.url);
            writingDao.updateContent(mediaItem.localId, values, userId);
            writingDao.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Reads the stored user id with no emptiness check. An empty or non-numeric value makes
     * Long.parseLong throw, which reaches the caller as a wrapped MessageException before any
     * request is sent.
     */
    public final void createInvite(String phoneNumber) throws MessageException {
        try {
            String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            JSONObject json = buildBaseParams();

            json.put("userId", Long.parseLong(userId));
            json.put("phoneNumber", phoneNumber);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-records/create", token, null, 2);
            Logger.debug("itf", "invite-records/create," + json.toString());
            Logger.debug("itf", "invite-records/create," + resultMessage);

            parseResponse(resultMessage);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Requests a new invite code for the stored user and returns "obj" as a string, or "" when it
     * is missing.
     */
    public final String createInviteCode() throws MessageException {
        try {
            String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            if (TextUtils.isEmpty(userId)) {
                throw new MessageException(ViewUtils.resourcesOf(App.instance).getString(R.string.if_not_login_or_register));
            }

            JSONObject json = buildBaseParams();

            json.put("userId", Long.parseLong(userId));

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-code-records/create", token, null, 2);
            Logger.debug("itf", "invite-code-records/create," + json.toString());
            Logger.debug("itf", "invite-code-records/create," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            String code = result.optString("obj");
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Creates an order and returns what the chosen payment channel needs. A couponId of -1 means
     * no coupon and leaves userGetCouponId out. The channel name comes from
     * CommonUtils.getPayTypeName, and orderFromAddInfo from FormatUtils based on timeType. Channel
     * 2 returns the "ALIPAY" string, and channel 1 returns the "WX" object as JSON text when
     * present. Any other case returns the raw response body.
     */
    public final String createPayment(String sellPackageId, int couponId, int accountChannelId, int timeType) throws MessageException {
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            JSONObject parms = buildBaseParams();
            parms.put("userId", userInfo.userId);
            parms.put("sellPackageId", sellPackageId);
            String channel = CommonUtils.getPayTypeName(accountChannelId);
            parms.put("channel", channel);
            parms.put("orderFromAddInfo", FormatUtils.orderFromAddInfo(timeType));
            if (couponId != -1)
                parms.put("userGetCouponId", couponId);

            String token = parms.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/orders/pay", token, null, 2);
            Logger.debug("itf", "createPayment," + parms.toString());
            Logger.debug("itf", "createPayment," + resultMessage);

            JSONObject result = parseResponse(resultMessage);

            // 2: 支付宝，1: 微信
            if (accountChannelId == 2) {
                return ViewUtils.optJsonString(result, "ALIPAY");
            }
            if (accountChannelId == 1) {
                JSONObject weChat = result.optJSONObject("WX");
                if (weChat != null) {
                    resultMessage = weChat.toString();
                }
            }

            return resultMessage;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Creates an outline on the server and stores the returned server id locally. A negative
     * referenceId puts null, which org.json treats as removing the key: referenceId -1 sends no
     * referenceOutlineId, while 42 sends 42. The reply's parentId, updateTime, id and createTime
     * overwrite the local object, and depth is set to 1. The chapter row then gets serverId,
     * serverLastUpdateTime and pushed=1.
     */
    public final void createOutline(long userId, Outline outline) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("userId", userId);
            long referenceId = outline.referenceId;
            json.put("referenceOutlineId", referenceId < 0 ? null : Long.valueOf(referenceId));
            json.put("isPublic", outline.publicFlag);
            json.put("position", outline.position);
            json.put("isArticle", outline instanceof ArticleNode ? 1 : 0);
            json.put("parentId", outline.getParentSyncId(userId));
            json.put("title", outline.title);
            if (outline instanceof ArticleNode) {
                json.put("completed", ((ArticleNode) outline).completed ? 1 : 0);
            }

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-outlines/createOutline", token, null, 2);
            Logger.debug("itf", Thread.currentThread().getName() + ",user-outlines/createOutline," + json.toString());
            Logger.debug("itf", Thread.currentThread().getName() + ",user-outlines/createOutline," + resultMessage);
            JSONObject result = parseResponse(resultMessage);

            JSONObject obj = result.optJSONObject("obj");
            Outline more = null;
            if (obj.optInt("isArticle") == 1) {
                more = new ArticleNode();
            } else {
                more = new Outline();
            }
            more.fromJson(obj);
            outline.parentId = more.parentId;
            outline.updateTime = more.updateTime;
            outline.depth = 1;
            outline.id = more.id;
            outline.createTime = more.createTime;

            // 修改推送状态
            WritingDao writingDao = new WritingDao(App.instance);
            writingDao.openDatabase();
            ContentValues values = new ContentValues();
            values.put("serverId", outline.id);
            values.put("serverLastUpdateTime", outline.updateTime);
            values.put("pushed", 1);
            writingDao.updateChapter(outline.localId, values, userId);
            writingDao.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Deletes a content item on the server, then its local row. Unlike parseResponse, this accepts
     * code "1001" as well as "0", so an item already gone on the server is still removed locally.
     * Only "code" and "reason" are read here. Any other code throws, and the local row stays.
     */
    public final void deleteArticleContent(long userId, MediaItem mediaItem) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", mediaItem.id);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/article-contents/deleteContent", token, null, 2);
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/deleteContent," + json + ",content:" + mediaItem.getTitle());
            Logger.debug("itf", Thread.currentThread().getName() + ",article-contents/deleteContent," + resultMessage);

            // 1001 视为已删除
            JSONObject result = new JSONObject(resultMessage);
            String resultCode = StringUtils.getStringOrEmpty(result, "code");
            if (!resultCode.equals("0") && !resultCode.equals("1001")) {
                String message = StringUtils.getStringOrEmpty(result, "reason");
                if (TextUtils.isEmpty(message)) {
                    message = "code:" + resultCode;
                }
                throw new MessageException(message);
            }

            WritingDao writingDao = new WritingDao(App.instance);
            writingDao.openDatabase();

            ArrayList<Long> mediaItemIdList = new ArrayList<>();
            mediaItemIdList.add(mediaItem.localId);

            writingDao.deleteContents(userId, mediaItemIdList);
            writingDao.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Same as deleteArticleContent, for outlines: codes "0" and "1001" both lead to deleting the
     * chapter row by localId.
     */
    public final void deleteOutline(long userId, Outline outline) throws MessageException {
        try {
            JSONObject json = buildBaseParams();

            json.put("id", outline.id);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/user-outlines/deleteOutline", token, null, 2);
            Logger.debug("itf", Thread.currentThread().getName() + ",user-outlines/deleteOutline," + json + "," + outline.title);
            Logger.debug("itf", Thread.currentThread().getName() + ",user-outlines/deleteOutline," + resultMessage);

            // 1001 视为已删除
            JSONObject result = new JSONObject(resultMessage);
            String resultCode = StringUtils.getStringOrEmpty(result, "code");
            if (!resultCode.equals("0") && !resultCode.equals("1001")) {
                String message = StringUtils.getStringOrEmpty(result, "reason");
                if (TextUtils.isEmpty(message)) {
                    message = "code:" + resultCode;
                }
                throw new MessageException(message);
            }

            WritingDao writingDao = new WritingDao(App.instance);
            writingDao.openDatabase();

            ArrayList<Long> outlineIdList = new ArrayList<>();
            outlineIdList.add(outline.localId);

            writingDao.deleteChapters(userId, outlineIdList);
            writingDao.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Send http request
     *
     * @param urlStr        请求地址
     * @param paramsJson    请求体
     * @param headerMap     请求的headerMap
     * @param requestMethod 0 POST，1 GET，其他按编号取请求方法
     * @return 响应内容
     * @throws MessageException
     */
    public final String sendHttpRequest(String urlStr, String paramsJson, HashMap<String, String> headerMap, int requestMethod) throws MessageException {
        urlStr = serverUrl(urlStr);
        // These are process-wide system properties, set again on every call, so they apply to all
        // other HTTP connections in the process as well.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

        String re = StringUtils.HTTP_HOST_RE;
        String host = "";
        if (urlStr != null) {
            try {
                Pattern pt = Pattern.compile("^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)");
                Matcher mc = pt.matcher(urlStr);
                mc.find();
                host = mc.group();

                // 去掉host中前后缀
                try {
                    host = host.replaceAll("((http://)|(https://))?", "");
                    host = host.replaceAll(":\\d+", "");
                    host = host.replaceAll("/", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                host = urlStr;
                e.printStackTrace();
            }
        }

        // 检测是否有网络
        int netType = getNetworkType();
        // No network, including the case where the network lookup itself failed, ends here with
        // the localized no-network message before any connection is attempted.
        if (netType == 1) {
            String message = ViewUtils.resourcesOf(App.instance).getString(R.string.if_no_net);
            throw new MessageException(message);
        }

        // 域名格式的host先在子线程里解析，1秒内解析不到视为无法连接
        if (!TextUtils.isEmpty(host)
                && StringUtils.matchesPattern("([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}", host)
                && netType != 1) {
            InetAddress address = null;
            try {
                // Resolution runs on its own thread, so a slow lookup can delay this call by at
                // most the 1000 ms join. The field c of the runnable is read under its lock
                // afterwards. A null value, whether the lookup failed or came too late, throws the
                // localized unknown-host message.
                h_2 r = new h_2(this, host);
                Thread t = new Thread(r);
                t.start();
                t.join(1000);
                synchronized (r) {
                    address = (InetAddress) r.c;
                }
            } catch (Exception e) {
                address = null;
            }
            if (address == null) {
                // 无法连接网络
                String message = ViewUtils.resourcesOf(App.instance).getString(R.string.if_unknown_host);
                throw new MessageException(message);
            }
        }

        URL url = null;
        StringBuffer msg = new StringBuffer("");
        HttpURLConnection httpConn = null;
        try {
            url = new URL(urlStr);

            httpConn = (HttpURLConnection) url.openConnection();
            // A SocketTimeoutException from either limit reaches buildErrorMessage and becomes the
            // localized timeout text.
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setRequestProperty("accept", "*/*");
            httpConn.setRequestProperty("connection", "Keep-Alive");
            httpConn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0;Windows NT 5.1; SV1)");

            httpConn.setRequestProperty("Content-Type", "application/json");

            // Header长度
            httpConn.setRequestProperty("Content-Length", paramsJson == null ? "0" : String.valueOf(paramsJson.getBytes().length));
            httpConn.setRequestProperty("Charset", "utf-8");
            // Platforms at API level 20 or below also get a "Connection: close" header.
            if (Build.VERSION.SDK_INT <= 20) {
                httpConn.setRequestProperty("Connection", "close");
            }

            // Header内容
            if (headerMap != null) {
                Iterator<Map.Entry<String, String>> iterator = headerMap
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    httpConn.setRequestProperty(key, value);
                }
            }

            // Method codes: 0 is POST with output enabled, and 1 is GET without output. Any other
            // code is mapped by FormatUtils.getRequestMethod and enables both input and output.
            // Every caller in this class passes 1 or 2.
            if (requestMethod == 0) {
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setRequestMethod("POST");
            } else if (requestMethod == 1) {
                httpConn.setRequestMethod("GET");
            } else {
                httpConn.setRequestMethod(FormatUtils.getRequestMethod(requestMethod));
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
            }

            // The body is written only when non-empty. All GET callers here pass "" or null, so no
            // output stream is opened for them.
            if (!TextUtils.isEmpty(paramsJson)) {
                OutputStream out = httpConn.getOutputStream();
                PrintWriter pw = new PrintWriter(out);

                pw.print(paramsJson);
                pw.flush();
                pw.close();
                out.close();
            }

            int responseCode = httpConn.getResponseCode();
            if (responseCode >= 200 && responseCode < 400) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
                String line;
                // Lines that are blank after trimming are dropped, and the rest are concatenated
                // without newlines, so a pretty-printed JSON reply arrives as one line.
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0)
                        msg.append(line);
                }

                String resultMessage = msg.toString();

                reader.close();

                return resultMessage;
            } else {
                // 获取错误提示
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), "utf-8"));
                String line;
                while ((line = errorReader.readLine()) != null) {
                    if (line.trim().length() > 0)
                        msg.append(line);
                }

                String returnMsg = msg.toString();
                errorReader.close();

                Logger.error("error", "responseCode:" + responseCode + ",msg:" + returnMsg + "," + urlStr + "," + paramsJson, null);
                throw new MessageException("responseCode:" + responseCode);
            }
        } catch (Exception e) {
            Logger.error("error", urlStr + "," + paramsJson + "," + e.getMessage(), e);

            // The status MessageException thrown above is caught here too and keeps its text,
            // because buildErrorMessage returns MessageException messages unchanged.
            throw new MessageException(buildErrorMessage("", e));
        }
    }

    /**
     * Sends the conversation array as "messages" together with the account id. Returns the first
     * element of the "obj" array as a string; a missing or empty array throws "no obj".
     */
    public final String chatWithAssistant(JSONArray context) throws MessageException {
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getInstance().getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }
            JSONObject json = buildBaseParams();

            json.put("id", userInfo.userId);
            json.put("messages", context);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/third/doubaoChat", token, null, 2);
            Logger.debug("itf", json.toString() + ",result:" + resultMessage);
            JSONObject result = parseResponse(resultMessage);
            JSONArray resultObj = result.optJSONArray("obj");
            if (resultObj == null || resultObj.length() <= 0) {
                throw new MessageException("no obj");
            }
            return resultObj.optString(0);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Returns the account, preferring the .ACC cache. If the cache parses and KEY_BOL_ACC_LOADED
     * is set, it is returned at once. Offline calls and calls on the thread named "main" also
     * return the cache, or null when there is none, without any network access. Otherwise a
     * BackgroundTask with mode 2 fills a fresh UserInfo while this thread waits up to 3 seconds.
     * Problems are reported only by adding to messages, never by throwing, so callers check the
     * list's size.
     */
    public final UserInfo getAccount(ArrayList<String> messages, boolean offLine) {
        boolean loaded = AppSettings.getInstance().getBoolean("KEY_BOL_ACC_LOADED");

        String userInfoStr = ViewUtils.readFile(".ACC");
        UserInfo accountLoaded = null;
        boolean hasAcc = false;

        if (!TextUtils.isEmpty(userInfoStr)) {
            try {
                accountLoaded = new UserInfo(!offLine);
                accountLoaded.fromJson(userInfoStr);

                if (loaded) {
                    return accountLoaded;
                }
                hasAcc = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 离线模式或主线程中不请求服务器
        if (offLine || Thread.currentThread().getName().equals("main")) {
            return accountLoaded;
        }

        final UserInfo account = new UserInfo(true);
        CountDownLatch latch = new CountDownLatch(1);
        // The early returns above have already handled a parsed cache with the loaded flag set. So
        // by this point the condition always holds, and the task is always started.
        if (!loaded || !hasAcc) {
            BackgroundTask t = new BackgroundTask(this, account, messages, latch, 2);
            t.start();
        }
        long latchCount = 0;
        try {
            latch.await(3000, TimeUnit.MILLISECONDS);
            latchCount = latch.getCount();
        } catch (InterruptedException e) {
            e.printStackTrace();
            latchCount = 1;
        }

        // 超时获取userinfo
        if (latchCount > 0) {
            messages.add("time out");
        }

        // Any message makes the cached account the fallback. A 3-second timeout with a valid .ACC
        // returns that cached account and leaves "time out" in messages; the same timeout with no
        // cache returns null.
        if (messages.size() > 0) {
            if (hasAcc) {
                return accountLoaded;
            } else {
                return null;
            }
        }

        return account;
    }

    /**
     * Builds one Link per like, reusing Link's fields. fromId holds the liker's userId, or -1 if
     * missing. toId holds createTime parsed with DateFormats.newChinaDateFormat as a "yyyy-MM-dd"
     * date in milliseconds. label holds the phoneNumber. A createTime that does not parse fails
     * the whole call, while an empty one leaves toId unset.
     */
    public final ArrayList<Link> getArticleLikes(ArticleNode article) throws MessageException {
        ArrayList<Link> comments = new ArrayList<>();
        try {
            long articleId = article.id;
            if (articleId < 0)
                throw new MessageException("不存在");

            String urlStr = appendLabel("https://api.app.example/api/article-likes/queryByArticle?articleId=" + articleId);
            String resultMessage = sendHttpRequest(urlStr, "", null, 1);
            Logger.debug("itf", urlStr + "," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray likes = result.optJSONArray("obj");
            for (int i = 0; i < likes.length(); i++) {
                Link like = new Link();
                JSONObject jsonObject = likes.optJSONObject(i);
                like.fromId = jsonObject.optLong("userId", -1);
                String createTime = jsonObject.optString("createTime");
                if (!TextUtils.isEmpty(createTime)) {
                    like.toId = DateFormats.newChinaDateFormat("yyyy-MM-dd").parse(createTime).getTime();
                }

                like.label = ViewUtils.optJsonString(jsonObject, "phoneNumber");
                comments.add(like);
            }
            return comments;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Claims a coupon and returns the claim records in "obj", mapped exactly as in
     * getUserCouponRecords. The user id string from getAccount is parsed to a number for the body.
     */
    public final ArrayList<Coupon> claimCoupon(long couponId) throws MessageException {
        ArrayList<Coupon> coupons = new ArrayList<>();
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            JSONObject json = buildBaseParams();

            json.put("userId", Long.parseLong(userInfo.userId));
            json.put("couponId", couponId);

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/get-coupon-records/create", token, null, 2);
            Logger.debug("itf", "getCoupon," + json.toString());
            Logger.debug("itf", "getCoupon," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray userCouponArray = result.optJSONArray("obj");
            if (userCouponArray != null) {
                for (int i = 0; i < userCouponArray.length(); i++) {
                    JSONObject jsonObject = userCouponArray.optJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.reserved = jsonObject.optInt("id");
                    coupon.id = jsonObject.optInt("couponId");
                    coupon.preferentialAmount = jsonObject.optInt("preferentialAmount");
                    coupon.targetAmount = jsonObject.optInt("targetAmount");
                    coupon.received = true;

                    coupons.add(coupon);
                }
            }
            return coupons;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Queries invitations by the stored phone number when one is stored, and by the stored user id
     * otherwise. The reply's "obj" may be an array or a single object, and both become a list; an
     * absent "obj" gives an empty list.
     */
    public final ArrayList<Invitation> getInviteRecordsByPhone() throws MessageException {
        try {
            JSONObject json = buildBaseParams();
            String phone = AppSettings.getInstance().getStringSetting("KEY_STR_PHONE");
            String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            if (!TextUtils.isEmpty(phone)) {
                json.put("phoneNumber", phone);
            } else {
                json.put("userId", userId);
            }

            String token = json.toString();
            String resultMessage = sendHttpRequest("https://api.app.example/api/invite-records/queryByPhone", token, null, 2);
            Logger.debug("itf", json + ", result:" + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray obj = result.optJSONArray("obj");
            ArrayList<Invitation> invitations = new ArrayList<>();
            if (obj == null) {
                // obj 也可能是单个对象
                JSONObject single = result.optJSONObject("obj");
                if (single != null) {
                    Invitation invitation = new Invitation();
                    invitation.fromJson(single.toString());
                    invitations.add(invitation);
                }
            } else
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject jsonObject = obj.optJSONObject(i);
                    Invitation invitation = new Invitation();
                    invitation.fromJson(jsonObject.toString());
                    invitations.add(invitation);
                }

            return invitations;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Returns the reference outlines. They come from the .REFER_OUTLINE cache when
     * KEY_BOL_REFER_OUTLINE_LOADED is set and the cache yields at least one outline. Otherwise
     * they are fetched by GET, and the raw response is written to the cache and the flag set
     * before the list is built. On a fetch failure, a non-empty cached list is returned instead of
     * throwing. In both paths localId holds the server id and bookId the server parentId.
     */
    public final ArrayList<Outline> getRefOutlines() throws MessageException {
        boolean loaded = AppSettings.getInstance().getBoolean("KEY_BOL_REFER_OUTLINE_LOADED");
        String dataStr = ViewUtils.readFile(".REFER_OUTLINE");
        ArrayList<Outline> outlines = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(dataStr)) {
                JSONObject jsonObject = new JSONObject(dataStr);
                JSONArray outlineJsonArray = jsonObject.optJSONArray("obj");
                if (outlineJsonArray != null) {
                    for (int i = 0; i < outlineJsonArray.length(); i++) {
                        JSONObject outlineJson = outlineJsonArray.optJSONObject(i);
                        if (outlineJson != null) {
                            Outline outline = null;
                            if (outlineJson.optInt("isArticle") == 1) {
                                outline = new ArticleNode();
                            } else {
                                outline = new Outline();
                            }

                            long serverId = outlineJson.optLong("id");
                            long position = outlineJson.optLong("position");
                            long parentId = outlineJson.optLong("parentId");
                            String title = ViewUtils.optJsonString(outlineJson, "title");

                            outline.localId = serverId;
                            outline.title = title;
                            outline.position = position;
                            outline.bookId = parentId;

                            outlines.add(outline);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 直接读缓存副本
        if (loaded && outlines.size() > 0) {
            return outlines;
        }

        try {
            // appendLabel runs on the relative path, which has no '?', so the label is added with
            // "?label=" before the base is prepended.
            String urlStr = "https://api.app.example/api/" + appendLabel("reference-outlines/getAll");

            String resultMessage = sendHttpRequest(urlStr, null, null, 1);
            Logger.debug("itf", "result:" + resultMessage);

            JSONObject result = parseResponse(resultMessage);

            // The cache and flag are written right after the envelope check, so they hold this
            // response even if building the list below fails. Such a failure then falls back to
            // the list parsed from the previous cache, if it is non-empty.
            ViewUtils.writeFile(resultMessage, ".REFER_OUTLINE");
            AppSettings.getInstance().setBoolean("KEY_BOL_REFER_OUTLINE_LOADED", true);

            JSONArray outlineJsonArray = result.optJSONArray("obj");
            ArrayList<Outline> loadOutlines = new ArrayList<>();
            for (int i = 0; i < outlineJsonArray.length(); i++) {
                JSONObject outlineJson = outlineJsonArray.optJSONObject(i);
                Outline outline = null;
                if (outlineJson.optInt("isArticle") == 1) {
                    outline = new ArticleNode();
                } else {
                    outline = new Outline();
                }

                long serverId = outlineJson.optLong("id");
                long position = outlineJson.optLong("position");
                long parentId = outlineJson.optLong("parentId");
                String title = ViewUtils.optJsonString(outlineJson, "title");

                outline.localId = serverId;
                outline.title = title;
                outline.position = position;
                outline.bookId = parentId;
                loadOutlines.add(outline);
            }

            return loadOutlines;
        } catch (Exception e) {
            e.printStackTrace();
            if (outlines.size() > 0)
                return outlines;
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Lists purchasable packages for this account and the app's version code, both sent as path
     * segments. Null array entries are skipped, and a missing "obj" gives an empty list.
     */
    public final ArrayList<VipPackage> getSellPackages() throws MessageException {
        ArrayList<VipPackage> vs = new ArrayList<>();
        try {
            ArrayList<String> messages = new ArrayList<>();
            UserInfo userInfo = getAccount(messages, false);
            if (messages.size() > 0) {
                throw new MessageException(messages.get(0));
            }

            int versionCode = AppInfoUtils.getVersionCode();
            String urlStr = appendLabel("https://api.app.example/api/sell-package-renews/list/getSellNormalByClientVersion/" + userInfo.userId
                    + "/" + versionCode);

            String resultMessage = sendHttpRequest(urlStr, "", null, 1);
            Logger.debug("itf", "getSellPackages," + resultMessage);

            JSONObject result = parseResponse(resultMessage);
            JSONArray packages = result.optJSONArray("obj");
            if (packages != null)
                for (int i = 0; i < packages.length(); i++) {
                    JSONObject jsonObject = packages.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    VipPackage v = new VipPackage();
                    v.fromJson(jsonObject);
                    vs.add(v);
                }
            return vs;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof MessageException)
                throw (MessageException) e;

            throw new MessageException(buildErrorMessage(null, e));
        }
    }

    /**
     * Works like getAccount, but for system parameters. The .SYS cache is turned into a
     * paramName→paramValue map, which is returned directly when KEY_BOL_SYS_LOADED is set, when
     * offline, or on the thread named "main". Otherwise a BackgroundTask with mode 3 fills a
     * separate map while this thread waits up to 3 seconds. Any message in msg makes the cached
     * map the result, or null when there is no usable cache.
     */
    public final HashMap<String, String> getSysParams(ArrayList<String> msg, boolean offLine) {
        boolean loaded = AppSettings.getInstance().getBoolean("KEY_BOL_SYS_LOADED");
        HashMap<String, String> params = new HashMap<>();

        String paramStr = ViewUtils.readFile(".SYS");
        boolean hasAcc = false;

        if (!TextUtils.isEmpty(paramStr)) {
            try {
                JSONObject jsonObject = new JSONObject(paramStr);
                JSONArray sysParams = jsonObject.optJSONArray("obj");
                for (int i = 0; i < sysParams.length(); i++) {
                    JSONObject sysParam = sysParams.optJSONObject(i);
                    // Duplicate paramName entries overwrite each other, so the last one in the
                    // array wins. Missing values become "" through getStringOrEmpty.
                    params.put(sysParam.optString("paramName"), StringUtils.getStringOrEmpty(sysParam, "paramValue"));
                }

                // If parsing fails partway, params keeps the entries read so far while hasAcc
                // stays false. That partial map is what the offline and main-thread return below
                // hands back.
                if (loaded) {
                    return params;
                }
                hasAcc = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 离线模式或主线程中不请求服务器
        if (offLine || Thread.currentThread().getName().equals("main")) {
            return params;
        }

        final HashMap<String, String> paramsRetrived = new HashMap<>();
        CountDownLatch latch = new CountDownLatch(1);
        // As in getAccount, once the early return above has been passed this condition always
        // holds.
        if (!loaded || !hasAcc) {
            BackgroundTask t = new BackgroundTask(this, paramsRetrived, msg, latch, 3);
            t.start();
        }
        long latchCount = 0;
        try {
            latch.await(3000, TimeUnit.MILLISECONDS);
            latchCount = latch.getCount();
        } catch (InterruptedException e) {
            e.printStackTrace();
            latchCount = 1;
        }

        if (latchCount > 0) {
            msg.add("time out");
        }

        if (msg.size() > 0) {
            if (hasAcc) {
                return params;
            } else {
                return null;
            }
        }

        // This is the map the BackgroundTask was given. It is returned only when no message was
        // recorded, and in that case the map parsed from the cache is not used.
        return paramsRetrived;
    }
}
