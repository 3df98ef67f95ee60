/*
 * Serves several unrelated roles chosen by kind, each reusing the payload, level and flags fields.
 * The no-argument constructor builds the user-level tracker behind getInstance: recordPageVisit
 * and recordButtonClick store visits and flags, updateLevel derives a funnel level from them,
 * stored settings and the writing database, and reportLevel publishes and persists it.
 * inflateColor yields a gradient shader or a color state list, which updateColorForState tracks
 * per view state. Other constructors wrap a Mac, a loopback ping address, a parsed HTTP status
 * line that toString prints back, or dialog callbacks acting on stored objects.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;

import androidx.core.R;

import androidx.core.content.res.TypedArrayUtils;
import app.dialog.DialogActionListener;
import app.dialog.OnCommentSubmitListener;
import app.model.Invitation;
import app.model.Outline;
import app.ui.misc.InviteSendTask;
import app.ui.misc.RenameChapterClickListener;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;
import callbacks.CouponCallback;

import com.obvetro.memoir.service.BaseService;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.InviteActivity;
import com.umeng.analytics.MobclickAgent;

import http.HttpProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ProtocolException;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.core.content.res.ColorStateListInflaterCompat;

/**
 * Both listener interfaces are implemented so an instance can be handed to a dialog directly; the
 * callbacks cast flags and payload, so they work only on instances built with the matching
 * objects.
 */
public final class Analytics implements DialogActionListener, OnCommentSubmitListener {

    /**
     * Set lazily by getInstance; holds the tracker shared by every caller of getInstance.
     */
    public static Analytics instance;

    /**
     * Role-dependent: the visited-page list for the tracker, a Shader or null for colors, an
     * executor for ping, the Mac, the HttpProtocol of a status line, or the object a dialog
     * callback acts on.
     */
    public final Object payload;
    /**
     * Role-dependent and mutable: the last reported user level, the current state color, the ping
     * port, the MAC length in bytes, the status code, or an index passed on by a callback.
     */
    public int level;

    // selects which of the roles below this instance plays
    public final int kind;

    /**
     * Role-dependent: the behaviour flag map, a ColorStateList or null, the ping host, the MAC
     * algorithm name, the status message, or the activity or listener a callback uses.
     */
    public final Object flags;

    /**
     * Generic constructor; parseStatusLine uses it with kind 6, putting the protocol in payload,
     * the code in level and the message in flags.
     */
    public Analytics(Object payload, int level, Serializable flags, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.level = level;
        this.flags = flags;
    }

    public Analytics(int port) {
        this.kind = 2;
        this.payload = Executors.newSingleThreadExecutor();
        this.flags = "127.0.0.1";
        this.level = port;
    }

    /**
     * Cancel and confirm do nothing; onClose is the only dialog action with an effect.
     */
    @Override
    public final void onCancel() {}

    @Override
    public final void onConfirm() {}

    /**
     * Color role, kind 1: inflateColor passes a shader with null colors for a gradient, or a null
     * shader with a state list and its default color for a selector.
     */
    public Analytics(Shader shader, ColorStateList colors, int defaultColor) {
        this.kind = 1;
        this.payload = shader;
        this.flags = colors;
        this.level = defaultColor;
    }

    @Override
    public final void onClose() {
        // Expects an instance built with an InviteActivity in flags and an Invitation in payload;
        // any other role fails with ClassCastException here.
        InviteActivity activity = (InviteActivity) this.flags;
        Invitation invitation = (Invitation) this.payload;
        int level = this.level;
        // Sending runs on a new plain thread so the dialog callback returns at once; each close
        // starts another thread.
        new Thread(new InviteSendTask(activity, invitation, level)).start();
    }

    /**
     * kind is chosen by the caller; serialNumber is kept in level and read back by onSubmit as the
     * third argument to addChild.
     */
    public Analytics(View.OnClickListener listener, Object payload, int serialNumber, int kind) {
        this.kind = kind;
        this.flags = listener;
        this.payload = payload;
        this.level = serialNumber;
    }

    /**
     * MAC role, kind 5: level caches the MAC length in bytes, for example 32 for HmacSHA256; an
     * unknown algorithm name is rethrown unchecked, and initMacKey must run before the Mac is
     * used.
     */
    public Analytics(String algorithm) {
        this.kind = 5;
        this.flags = algorithm;
        try {
            this.payload = Mac.getInstance(algorithm);
            this.level = ((Mac) this.payload).getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the root element of an XML color resource: a gradient root becomes a Shader, a
     * selector root becomes a ColorStateList, and any other root or a file without elements throws
     * XmlPullParserException.
     */
    public static Analytics inflateColor(Resources r, int id, Resources.Theme theme) throws IOException, XmlPullParserException {
        XmlResourceParser parser = r.getXml(id);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int eventType;
        // Skips text, comments and processing instructions until the root start tag or the end of
        // the file.
        while ((eventType = parser.next()) != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
            // Empty loop.
        }
        if (eventType != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        final String name = parser.getName();
        Shader gradient = null;
        ColorStateList colorStateList = null;

        switch (name) {
            case "gradient": {
                final String gradientName = parser.getName();
                if (!gradientName.equals("gradient")) {
                    throw new XmlPullParserException(parser.getPositionDescription()
                            + ": invalid gradient color tag " + gradientName);
                }
                // Each attribute is read only if the parser reports it by name; an absent one
                // becomes 0, so a gradient without startColor starts from color 0.
                TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs, R.styleable.GradientColor);
                float startX = TypedArrayUtils.hasAttribute(parser, "startX")
                        ? a.getFloat(R.styleable.GradientColor_android_startX, 0.0F) : 0.0F;
                float startY = TypedArrayUtils.hasAttribute(parser, "startY")
                        ? a.getFloat(R.styleable.GradientColor_android_startY, 0.0F) : 0.0F;
                float endX = TypedArrayUtils.hasAttribute(parser, "endX")
                        ? a.getFloat(R.styleable.GradientColor_android_endX, 0.0F) : 0.0F;
                float endY = TypedArrayUtils.hasAttribute(parser, "endY")
                        ? a.getFloat(R.styleable.GradientColor_android_endY, 0.0F) : 0.0F;
                float centerX = TypedArrayUtils.hasAttribute(parser, "centerX")
                        ? a.getFloat(R.styleable.GradientColor_android_centerX, 0.0F) : 0.0F;
                float centerY = TypedArrayUtils.hasAttribute(parser, "centerY")
                        ? a.getFloat(R.styleable.GradientColor_android_centerY, 0.0F) : 0.0F;
                int gradientType = TypedArrayUtils.hasAttribute(parser, "type")
                        ? a.getInt(R.styleable.GradientColor_android_type, 0) : 0;
                int startColor = TypedArrayUtils.hasAttribute(parser, "startColor")
                        ? a.getColor(R.styleable.GradientColor_android_startColor, 0) : 0;
                // Kept separately so the fallback below can choose three stops instead of two.
                boolean hasCenterColor = TypedArrayUtils.hasAttribute(parser, "centerColor");
                int centerColor = TypedArrayUtils.hasAttribute(parser, "centerColor")
                        ? a.getColor(R.styleable.GradientColor_android_centerColor, 0) : 0;
                int endColor = TypedArrayUtils.hasAttribute(parser, "endColor")
                        ? a.getColor(R.styleable.GradientColor_android_endColor, 0) : 0;
                int tileMode = TypedArrayUtils.hasAttribute(parser, "tileMode")
                        ? a.getInt(R.styleable.GradientColor_android_tileMode, 0) : 0;
                float gradientRadius = TypedArrayUtils.hasAttribute(parser, "gradientRadius")
                        ? a.getFloat(R.styleable.GradientColor_android_gradientRadius, 0.0F) : 0.0F;
                // Recycled before the child loop, which obtains its own TypedArray per item.
                a.recycle();

                // collect the <item> children as color stops
                final int innerDepth = parser.getDepth() + 1;
                ArrayList<Float> offsets = new ArrayList<>(20);
                ArrayList<Integer> colors = new ArrayList<>(20);
                while (true) {
                    int next = parser.next();
                    if (next == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    int depth = parser.getDepth();
                    if (depth < innerDepth && next == XmlPullParser.END_TAG) {
                        break;
                    }
                    if (next == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                        TypedArray item = TypedArrayUtils.obtainAttributes(r, theme, attrs, R.styleable.GradientColorItem);
                        boolean hasColor = item.hasValue(R.styleable.GradientColorItem_android_color);
                        boolean hasOffset = item.hasValue(R.styleable.GradientColorItem_android_offset);
                        // An item missing either attribute aborts the whole inflation rather than
                        // being skipped.
                        if (!hasColor || !hasOffset) {
                            throw new XmlPullParserException(parser.getPositionDescription()
                                    + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                        }
                        int color = item.getColor(R.styleable.GradientColorItem_android_color, 0);
                        float offset = item.getFloat(R.styleable.GradientColorItem_android_offset, 0.0F);
                        item.recycle();
                        // Colors and offsets are appended in file order, so index i of each list
                        // describes the same stop.
                        colors.add(color);
                        offsets.add(offset);
                    }
                }

                // Explicit items take precedence: with any item, startColor, centerColor and
                // endColor are ignored; otherwise the stops come from startColor, the optional
                // centerColor and endColor.
                CouponCallback stops = colors.size() > 0 ? new CouponCallback(colors, offsets) : null;
                if (stops == null) {
                    if (hasCenterColor) {
                        stops = new CouponCallback(startColor, centerColor, endColor);
                    } else {
                        stops = new CouponCallback(startColor, endColor);
                    }
                }

                // type 1 is radial and needs a positive radius, type 2 is sweep, which takes no
                // tile mode, and any other value gives a linear gradient; tileMode 1 repeats, 2
                // mirrors and anything else clamps.
                switch (gradientType) {
                    case 1:
                        if (gradientRadius <= 0.0F) {
                            throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                        }
                        gradient = new RadialGradient(centerX, centerY, gradientRadius,
                                (int[]) stops.colors, (float[]) stops.offsets,
                                tileMode == 1 ? Shader.TileMode.REPEAT
                                        : tileMode == 2 ? Shader.TileMode.MIRROR : Shader.TileMode.CLAMP);
                        break;
                    case 2:
                        gradient = new SweepGradient(centerX, centerY, (int[]) stops.colors, (float[]) stops.offsets);
                        break;
                    default:
                        gradient = new LinearGradient(startX, startY, endX, endY,
                                (int[]) stops.colors, (float[]) stops.offsets,
                                tileMode == 1 ? Shader.TileMode.REPEAT
                                        : tileMode == 2 ? Shader.TileMode.MIRROR : Shader.TileMode.CLAMP);
                        break;
                }
                break;
            }
            case "selector":
                // Delegated with the parser still on the selector tag, so the compat inflater
                // reads the children itself.
                colorStateList = ColorStateListInflaterCompat.createFromXmlInner(r, parser, attrs, theme);
                break;
            default:
                throw new XmlPullParserException(parser.getPositionDescription()
                        + ": unsupported complex color tag " + name);
        }

        // Exactly one of gradient and colorStateList is set here; for a gradient level is 0,
        // otherwise it is the list's default color.
        return new Analytics(gradient, colorStateList, colorStateList != null ? colorStateList.getDefaultColor() : 0);
    }

    public final void recordButtonClick(String buttonId) {
        // Null or empty ids are ignored; the three login and menu ids set their flags, and any
        // other non-empty id still triggers a recomputation. Only the tracker works here, since
        // flags is cast to a map.
        if (TextUtils.isEmpty(buttonId)) return;

        Logger.logDebug("debug", " 记录按钮点击: " + buttonId);

        // 特定按钮的特殊处理
        if ("wx_login_click".equals(buttonId)) {
            Map<String, Boolean> flags = (Map<String, Boolean>) this.flags;
            flags.put("clickedWxLogin", true);
        } else if ("phone_login_click".equals(buttonId)) {
            Map<String, Boolean> flags = (Map<String, Boolean>) this.flags;
            flags.put("clickedPhoneLogin", true);
        } else if ("popup_menu_click".equals(buttonId)) {
            Map<String, Boolean> flags = (Map<String, Boolean>) this.flags;
            flags.put("clickedPopupMenu", true);
        }

        updateLevel(); // 按钮点击后重新计算等级
    }

    /**
     * Synchronized so concurrent first calls create a single tracker through the no-argument
     * constructor.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    // 记录页面访问
    public final void recordPageVisit(String pageName) {
        // Null or empty names are ignored.
        if (TextUtils.isEmpty(pageName)) return;

        // 特殊处理启动页
        if ("LauncherActivity".equals(pageName)) {
            // The launcher reports level 0 without recording the page or recomputing; because
            // reportLevel also stores 0 in settings, the next updateLevel starts from 0, while the
            // field level keeps its old value.
            reportLevel(USER_LEVEL_DEFAULT);
            return;
        }

        List<String> accessPath = (List<String>) payload;  // 访问路径
        Map<String, Boolean> flags = (Map<String, Boolean>) this.flags;

        // Every other page, repeats included, is appended before its flag is set, so the path
        // keeps the order of visits.
        accessPath.add(pageName);

        // 根据页面名称设置相应的标志
        if ("WelcomeActivity".equals(pageName)) {
            flags.put("visitedWelcomeActivity", true);
        } else if ("OutlineReferFragment".equals(pageName)) {
            flags.put("visitedOutlineReferFragment", true);
        } else if ("WXLoginActivity".equals(pageName)) {
            flags.put("visitedWXLoginActivity", true);
        } else if ("ArticleEditActivity".equals(pageName)) {
            flags.put("openedArticleEdit", true);
        }

        updateLevel(); // 页面访问后重新计算等级

        Logger.logDebug("debug", " 记录页面访问: " + pageName + ", 路径长度: " + accessPath.size()+",currentLevel:"+level);
    }

    // 更新用户等级并上报
    public final void updateLevel() {
        // Every key read below is put as false by the constructor, so get never yields null for
        // unboxing. Each check only raises newLevel, so the result is the largest of the stored
        // level and each threshold whose condition holds; stored 2 plus a WX login click without
        // login gives 4.
        Map<String, Boolean> flags = (Map<String, Boolean>) this.flags;

        // 从全局获取用户等级   这个字段存入当前
        int newLevel = AppSettings.getInstance().getIntSetting("KEY_INT_NEW_USER_LEVEL");
        boolean welcomeEntered = AppSettings.getInstance().getBoolean("KEY_BOL_WELCOME_ENTERED");

        // 或者如果标志已经是true但等级低，强制更新
        if ((flags.get("visitedWelcomeActivity") || welcomeEntered) && newLevel < LEVEL_ENTERED_MAIN) {
            newLevel = LEVEL_ENTERED_MAIN;
        }
        if (flags.get("visitedOutlineReferFragment") && newLevel < LEVEL_SELECTED_REFERRED) {
            newLevel = LEVEL_SELECTED_REFERRED;
        }
        if (flags.get("visitedWXLoginActivity") && newLevel < LEVEL_ENTERED_WX_LOGIN) {
            newLevel = LEVEL_ENTERED_WX_LOGIN;
        }
        if ((flags.get("clickedWxLogin") || flags.get("clickedPhoneLogin")) && newLevel < LEVEL_CHECKED_AGREEMENT) {
            newLevel = LEVEL_CHECKED_AGREEMENT;
        }
        // Login comes from the flag or the persisted setting; the database checks run only in this
        // branch, so levels 6, 7 and 10 need a login.
        if (flags.get("isLoggedIn") || AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
            if (newLevel < LEVEL_SIGNED_IN) {
                newLevel = LEVEL_SIGNED_IN;
            }

            // 查询数据库状态（仅在实际有登录时）
            try {
                String userId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
                if (!TextUtils.isEmpty(userId)) {
                    long userIdLong = Long.parseLong(userId);

                    WritingDao dao = new WritingDao(ViewUtils.wrapContextLocale(App.instance));
                    dao.openDatabase();

                    // 查询所有子章节
                    ArrayList<?> chapters =
                            dao.queryChildChapters(0L, userIdLong);

                    // Levels 6 and 7 are reached only when chapters under parent 0 exist; the
                    // latest article is looked up only then.
                    if (!chapters.isEmpty()) {
                        if (newLevel < LEVEL_ADDED_TOPIC) {
                            newLevel = LEVEL_ADDED_TOPIC;
                        }
                        Logger.logDebug("debug", " 查询到章节数量: " + chapters.size());

                        // 查询最新编辑的文章
                        Outline latestArticle = dao.findLatestEditedArticle(userIdLong);
                        if (latestArticle != null) {
                            if (newLevel < LEVEL_ADDED_GOAL) {
                                newLevel = LEVEL_ADDED_GOAL;
                            }
                            Logger.logDebug("debug", " 查询到最新文章: " + latestArticle.title);
                        }
                    }

                    // 检查是否有内容记录
                    boolean hasContent = dao.hasContent(userIdLong);
                    if (hasContent) {
                        if (newLevel < LEVEL_ADDED_CONTENT) {
                            newLevel = LEVEL_ADDED_CONTENT;
                        }
                        Logger.logDebug("debug", " 查询到用户有内容记录");
                    }

                    // 关闭数据库连接
                    dao.close();
                }
            } catch (Exception e) {
                Logger.logError("error", " 查询数据库失败", e);
            }
        }

        // 编辑文章和弹出菜单的检测
        if (flags.get("openedArticleEdit") && newLevel < LEVEL_OPENED_GOAL) {
            newLevel = LEVEL_OPENED_GOAL;
        }
        if (flags.get("clickedPopupMenu") && newLevel < LEVEL_OPENED_EDIT_MENU) {
            newLevel = LEVEL_OPENED_EDIT_MENU;
        }

        // 只有在等级发生变化时才上报
        if (newLevel != level) {
            Logger.logDebug("debug", " 等级变化: " + level + " -> " + newLevel);
            // The field starts at -1, so the first computation in a process reports any other
            // value; afterwards only changes are stored and reported.
            level = newLevel;
            reportLevel(newLevel);
        }
    }

    /**
     * Writes a bare status line, an empty header section with \n line ends and a fixed body; it
     * neither flushes nor closes, so the caller owns the socket.
     */
    public static void respondPing(Socket socket) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        outputStream.write("HTTP/1.1 200 OK\n\n".getBytes());
        outputStream.write("ping ok".getBytes());
    }

    public final String buildPingUrl() {
        // Locale.US keeps the port in ASCII digits whatever the device locale.
        return String.format(Locale.US, "http://%s:%d/ping", (String) flags, level);
    }

    /**
     * Publishes level to analytics under the device id, persists it under the setting key
     * updateLevel starts from, and asks BaseService to run load type 6. It leaves the field level
     * alone; updateLevel sets that first, while the launcher path does not.
     */
    public final void reportLevel(int level) {
        MobclickAgent.onProfileSignIn(ViewUtils.getAndroidId());
        // Lowercasing with Locale.ENGLISH gives user_level even under locales such as Turkish with
        // special case rules.
        MobclickAgent.userProfile("USER_LEVEL".toLowerCase(Locale.ENGLISH), String.valueOf(level));
        AppSettings.getInstance().setInt(level, "KEY_INT_NEW_USER_LEVEL");
        AppSettings.getInstance().setUserProperty(level, "level");

        Context context = App.instance;

        Intent intent = new Intent(context, BaseService.class);
        ArrayList<Integer> loadTypes = new ArrayList<>();
        loadTypes.add(6);
        intent.putExtra("loadType", loadTypes);
        context.startService(intent);

        // These casts need the tracker role; the values feed only the debug log.
        List<String> accessPath = (List<String>) payload;
        Map<String, Boolean> flags = (Map<String, Boolean>) this.flags;

        // 打印详细的调试信息
        Logger.logDebug("debug", " 新用户等级上报成功: " + level);
        Logger.logDebug("debug", " 访问路径: " + accessPath.toString());
        Logger.logDebug("debug", " 关键行为: " + flags.toString());
    }

    // 常量定义
    private static final int LEVEL_ENTERED_MAIN = 1;
    /**
     * Funnel steps in order; updateLevel never lowers the value it starts from, so a higher number
     * means a later step was reached.
     */
    private static final int LEVEL_SELECTED_REFERRED = 2;
    private static final int LEVEL_ENTERED_WX_LOGIN = 3;
    private static final int LEVEL_CHECKED_AGREEMENT = 4;
    private static final int LEVEL_SIGNED_IN = 5;
    private static final int LEVEL_ADDED_TOPIC = 6;
    private static final int LEVEL_ADDED_GOAL = 7;
    private static final int LEVEL_OPENED_GOAL = 8;
    private static final int LEVEL_OPENED_EDIT_MENU = 9;
    private static final int LEVEL_ADDED_CONTENT = 10;

    // 默认等级
    private static final int USER_LEVEL_DEFAULT = 0;

    /**
     * Builds the tracker: an empty visit path and a flag map with every key false.
     */
    public Analytics() {
        kind = 0;
        level = Analytics.USER_LEVEL_DEFAULT;
        payload = new ArrayList<String>();
        Map<String, Boolean> flags = new HashMap<>();
        this.flags = flags;
        // Replaces the default assigned above so the first updateLevel differs from the field and
        // reports.
        level = -1; // 初始化等级
        // 初始化标志位
        flags.put("visitedWelcomeActivity", false);
        flags.put("visitedOutlineReferFragment", false);
        flags.put("visitedWXLoginActivity", false);
        flags.put("clickedWxLogin", false);
        flags.put("clickedPhoneLogin", false);
        flags.put("isLoggedIn", false);
        flags.put("addedChapter", false);
        flags.put("addedArticle", false);
        flags.put("openedArticleEdit", false);
        flags.put("clickedPopupMenu", false);
        flags.put("addedContent", false);
        Logger.logDebug("debug", " 初始化 ");
    }

    public final boolean updateColorForState(int[] stateSet) {
        // Only for a color without a shader: looks up the color for stateSet, falling back to the
        // default, and stores it in level; returns true only on a change, so the same states twice
        // return false the second time.
        if (hasStatefulColor()) {
            ColorStateList stateList = (ColorStateList) flags;
            final int color = stateList.getColorForState(stateSet, stateList.getDefaultColor());
            if (color != level) {
                level = color;
                return true;
            }
        }
        return false;
    }

    public final boolean hasStatefulColor() {
        // A shader takes precedence, so a gradient never counts as stateful; a null or
        // non-stateful list also gives false.
        return (Shader) payload == null && (ColorStateList) flags != null && ((ColorStateList) flags).isStateful();
    }

    @Override
    public final void onSubmit(String comment) {
        // Usage is reported before the child is added, so it is counted even if addChild throws.
        ViewUtils.reportFunctionUsage(10, "SUC");
        // flags must hold the listener whose owner fragment receives the new child; the submitted
        // text, the stored Outline and the stored index are passed in that order.
        RenameChapterClickListener listener = (RenameChapterClickListener) flags;
        Outline chapterToSave = (Outline) payload;
        int level = this.level;
        listener.owner.fragment.addChild(comment, chapterToSave, level);
    }

    /**
     * Accepts HTTP/1.0, HTTP/1.1 or ICY lines with a three-digit code and optional reason.
     * HTTP/1.1 404 Not Found gives HTTP_1_1, 404 and Not Found, while ICY 200 OK is treated as
     * HTTP_1_0 with code 200.
     */
    public static Analytics parseStatusLine(String statusLine) {
        try {
            HttpProtocol protocol = HttpProtocol.HTTP_1_0;
            int codeStart;
            if (statusLine.startsWith("HTTP/1.")) {
                codeStart = 9;
                // HTTP/1. is seven characters, so index 7 holds the minor version and index 8 must
                // be the space before the code.
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                int httpMinorVersion = statusLine.charAt(7) - '0';
                // Minor version 0 keeps HTTP_1_0, 1 selects HTTP_1_1, and any other digit is
                // rejected.
                if (httpMinorVersion != 0) {
                    if (httpMinorVersion != 1) {
                        throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                    }
                    protocol = HttpProtocol.HTTP_1_1;
                }
            } else {
                if (!statusLine.startsWith("ICY ")) {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                codeStart = 4;
            }
            int codeEnd = codeStart + 3;
            // A line ending right after the code is allowed; HTTP/1.1 200 gives an empty message.
            if (statusLine.length() < codeEnd) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            int code;
            try {
                code = Integer.parseInt(statusLine.substring(codeStart, codeEnd));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            String message;
            if (statusLine.length() > codeEnd) {
                // Text after the code must follow a space, so HTTP/1.1 2000 is rejected; the
                // message starts after that space.
                if (statusLine.charAt(codeEnd) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                message = statusLine.substring(codeStart + 4);
            } else {
                message = "";
            }
            return new Analytics(protocol, code, message, 6);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Keys the Mac with the algorithm name from flags; must run before the Mac in payload computes
     * anything, and a rejected key is rethrown unchecked.
     */
    public final void initMacKey(byte[] key) {
        try {
            ((Mac) payload).init(new SecretKeySpec(key, (String) flags));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final String toString() {
        // Only status lines, kind 6, are formatted: HTTP_1_1, 404 and Not Found print as HTTP/1.1
        // 404 Not Found; any protocol but HTTP_1_0 prints as HTTP/1.1, and other kinds use
        // Object.toString.
        switch (kind) {
            case 6: {
                StringBuilder builder = new StringBuilder();
                builder.append((HttpProtocol) payload == HttpProtocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
                builder.append(' ');
                builder.append(level);
                if ((String) flags != null) {
                    builder.append(' ');
                    builder.append((String) flags);
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the original throwable leaves
        // unchanged without a throws clause; the method never returns.
        throw (T) thrown;
    }

}
