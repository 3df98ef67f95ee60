/*
 * Static helpers used across the app. They check permissions against both the runtime grant and
 * AppOps, walk up the view tree, and find visible RecyclerView positions. They also spell numbers
 * in Chinese numerals and match a JSON targeting filter against the install channel, user id and
 * app version. The rest are small UI actions: sending a file by email, delayed focus, launching
 * another app, starting a service and styling an app bar. The methods share no state with one
 * another; they reach the app through App.instance, AppInfoUtils, Logger and ViewUtils, or act on
 * the Context or Activity they are given.
 */
package app.common;

import app.ui.misc.ViewUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;

import app.dialog.ToastHelper;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class AppUtils
{
    public static final int ZERO = 0;

    static
    {
        new ArrayList<>();
    }

    // 检查权限是否已授予，且对应的 AppOps 操作也被允许
    public static boolean checkPermissions(Activity _activity, String[] _permissions)
    {
        boolean result = true;

        // Below API 23 no permission is examined and the method returns true; an empty array also
        // yields true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(int i = 0; i < _permissions.length; i++)
            {
                String permission = _permissions[i];

                // Only the permissions listed below map to an AppOps operation; any other
                // permission keeps an empty op and is judged by its runtime grant alone.
                String op = "";

                if(permission.equals(Manifest.permission.CALL_PHONE))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_CALL_PHONE;
                }
                else if(permission.equals(Manifest.permission.CAMERA))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_CAMERA;
                }
                else if(permission.equals(Manifest.permission.READ_CALL_LOG))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_READ_CALL_LOG;
                }
                else if(permission.equals(Manifest.permission.WRITE_CALL_LOG))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_WRITE_CALL_LOG;
                }
                else if(permission.equals(Manifest.permission.READ_CONTACTS))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_READ_CONTACTS;
                }
                else if(permission.equals(Manifest.permission.WRITE_CONTACTS))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_WRITE_CONTACTS;
                }
                else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE;
                }
                else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE;
                }
                else if(permission.equals(Manifest.permission.READ_SMS))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_READ_SMS;
                }
                else if(permission.equals(Manifest.permission.READ_PHONE_STATE))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_READ_PHONE_STATE;
                }
                else if(permission.equals(Manifest.permission.RECORD_AUDIO))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_RECORD_AUDIO;
                }
                else if(permission.equals(Manifest.permission.USE_SIP))
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        op = AppOpsManager.OPSTR_USE_SIP;
                }

                // Starts from MODE_ALLOWED; a missing runtime grant sets -1, which differs from
                // MODE_ALLOWED, and a granted permission with an op takes the AppOps mode for this
                // uid and package. For example, CAMERA granted but with its op mode MODE_IGNORED
                // makes the method return false at once.
                int mode = AppOpsManager.MODE_ALLOWED;

                if(ContextCompat.checkSelfPermission(_activity, permission) != PackageManager.PERMISSION_GRANTED)
                    mode = -1;
                else if(!TextUtils.isEmpty(op))
                {
                    AppOpsManager appOps = (AppOpsManager)_activity.getSystemService(Context.APP_OPS_SERVICE);

                    mode = appOps.checkOp(op, android.os.Process.myUid(), _activity.getPackageName());
                }

                if(mode != AppOpsManager.MODE_ALLOWED)
                    return false;
            }
        }
        return result;
    }

    /**
     * Checks the view itself first, then recurses through its parents and returns the first whose
     * id equals _id, or null when none matches or _v is null. If a parent that is not a View is
     * reached, the cast throws, the exception is logged and null is returned.
     */
    public static final View findParentViewById(View _v, int _id)
    {
        View result = null;

        if(_v != null)
        {
            try
            {
                if(_v.getId() == _id)
                {
                    result = _v;
                }
                else
                {
                    result = findParentViewById((View)_v.getParent(), _id);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Logger.error("error", "id:" + _id, e);
            }
        }
        return result;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so both branches call the same method; any
     * other manager type, or null, yields -1, as does a manager with nothing laid out.
     */
    public static int findFirstVisibleItem(androidx.recyclerview.widget.RecyclerView.LayoutManager _lm)
    {
        int result = -1;

        if(_lm instanceof GridLayoutManager)
        {
            GridLayoutManager lm = (GridLayoutManager)_lm;

            int b = lm.findFirstVisibleItemPosition();
            int e = lm.findLastVisibleItemPosition();
            result = b;
        }
        else if(_lm instanceof LinearLayoutManager)
        {
            LinearLayoutManager lm = (LinearLayoutManager)_lm;

            int b = lm.findFirstVisibleItemPosition();
            int e = lm.findLastVisibleItemPosition();
            result = b;
        }
        return result;
    }

    /**
     * Mirrors findFirstVisibleItem but returns the last visible adapter position, with the same -1
     * results.
     */
    public static int findLastVisibleItem(androidx.recyclerview.widget.RecyclerView.LayoutManager _lm)
    {
        int result = -1;

        if(_lm instanceof GridLayoutManager)
        {
            GridLayoutManager lm = (GridLayoutManager)_lm;

            int b = lm.findFirstVisibleItemPosition();
            int e = lm.findLastVisibleItemPosition();
            result = e;
        }
        else if(_lm instanceof LinearLayoutManager)
        {
            LinearLayoutManager lm = (LinearLayoutManager)_lm;

            int b = lm.findFirstVisibleItemPosition();
            int e = lm.findLastVisibleItemPosition();
            result = e;
        }
        return result;
    }

    /**
     * Logs the package name only when it equals the literal below; other packages log nothing.
     */
    public static void logPackageName()
    {
        String packname = App.instance.getPackageName();
        String channel = AppInfoUtils.getInstallChannel();

        if(packname.equals("com.example.memoir"))
            Logger.debug("debug", "packname:" + packname);
    }

    /**
     * Spells 1 to 99 in Chinese numerals; any other value, including 0, negatives and 100 or more,
     * comes back as its decimal string.
     */
    public static String toChineseNumber(int _value)
    {
        String result = null;

        String[] sane = new String[]
                {
                        "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
                };

        // One to ten index the table directly, so 7 gives sane[6].
        if(_value >= 1 && _value <= 10)
            result = sane[_value - 1];
        else if(_value > 10 && _value <= 99)
        {
            // From 20 the tens digit picks the numeral before 十 and a non-zero units digit is
            // appended: 35 gives s=3, g=5, so 三十五, and 40 gives 四十. Values 11 to 19 take the else
            // branch with no leading numeral, so 13 gives 十三.
            if(_value > 19)
            {
                int s = _value / 10;
                int g = _value % 10;

                result = sane[s - 1] + "十" + ((g > 0) ? (sane[g - 1]) : "");
            }
            else
                result = "十" + ((_value > 10) ? (sane[_value - 11]) : "");
        }
        else
            result = _value + "";
        return result;
    }

    // 按渠道、用户、版本及时间段匹配 JSON 中的过滤条件
    public static boolean matchesJsonFilter(String _json, String _userId)
    {
        // Returns true only when every given criterion matches; a key that is absent or empty
        // places no restriction, since optString returns an empty string for a missing key.
        // Malformed JSON or an unparsable date sets the result to false in the catch.
        boolean result = false;

        try
        {
            JSONObject root = new JSONObject(_json);

            String channels = root.optString("channel");
            String versionName = root.optString("clientVersion");
            String start = root.optString("startTime");
            String end = root.optString("endTime");
            String userIds = root.optString("userId");

            // Each criterion is a list of entries split by separator characters and matched whole
            // by listContains, so a version filter of 1.2 does not match app version 1.2.1.
            result = (TextUtils.isEmpty(channels)
                    || listContains(channels, AppInfoUtils.getInstallChannel())) &&
                    (TextUtils.isEmpty(userIds)
                            || listContains(userIds, _userId)) &&
                    (TextUtils.isEmpty(versionName)
                            || listContains(versionName, AppInfoUtils.getVersionName()));

            if(result)
            {
                // The time window applies only when both ends are given; with one end missing no
                // time check is made, and both bounds are inclusive.
                if(!TextUtils.isEmpty(start)
                        && !TextUtils.isEmpty(end))
                {
                    // Both times are parsed with this pattern and compared with the device clock
                    // in epoch milliseconds.
                    DateFormat format = DateFormats.newChinaDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date birth = format.parse(start);
                    Date now = format.parse(end);

                    long nowTime = System.currentTimeMillis();

                    result = nowTime >= birth.getTime() && nowTime <= now.getTime();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    // Matches _value only as a whole entry of _list, bounded by the ends or by separator characters.
    private static boolean listContains(String _list, String _value)
    {
        // An empty or null value skips the boundary scan and falls back to String.contains.
        if(TextUtils.isEmpty(_value))
            return _list.contains(_value);

        // Every occurrence is tested for boundaries, and searching again from i + 1 also finds
        // overlapping ones. In "1.2.0,1.2.1" the value "1.2" is found at 0 and 6, but both are
        // followed by '.', so the result is false; "1.2.1" at 6 follows ',' and ends the string,
        // so it matches.
        int i = _list.indexOf(_value);

        while(i >= 0)
        {
            int e = i + _value.length();

            if((i == 0 || isListSeparator(_list.charAt(i - 1)))
                    && (e == _list.length() || isListSeparator(_list.charAt(e))))
                return true;

            i = _list.indexOf(_value, i + 1);
        }
        return false;
    }

    /**
     * Letters, digits, '.', '_' and '-' belong to an entry, keeping ids like 1.2.0 or abc_def
     * whole; any other character, such as a comma or space, separates entries.
     */
    private static boolean isListSeparator(char _c)
    {
        return !Character.isLetterOrDigit(_c) && _c != '.' && _c != '_' && _c != '-';
    }

    /**
     * Opens a chooser for an ACTION_SEND intent with the recipients, the subject and an empty
     * body; _file is attached only when it exists and is non-empty.
     */
    public static void sendEmail(Activity _host, File _file, String _title, String[] _emails)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_EMAIL, _emails);  //收件人地址，字符串数组
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, _title); //邮件标题

        if(_file != null
                && _file.exists()
                && _file.length() > 0)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri contentUri = FileProvider.getUriForFile(_host, _host.getPackageName() + ".fileProvider", _file);

                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            }
            else
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(_file));
        }

        // The generic binary type lets any app that accepts arbitrary attachments appear in the
        // chooser, whatever the file holds.
        intent.setType("application/octet-stream"); //通用二进制类型
        _host.startActivity(Intent.createChooser(intent, _host.getString(R.string.pls_select_an_app)));
    }

    /**
     * Requests focus at once, then runs SoftInputTask for the same field 100 ms later on a new
     * Timer's background thread.
     */
    public static void requestFocusDelayed(EditText _et)
    {
        _et.requestFocus();

        Timer timer = new Timer();
        TimerTask task = new SoftInputTask(_et, 1);

        timer.schedule(task, 100);
    }

    /**
     * If _package is not installed, shows a toast naming _appName and returns; otherwise starts
     * that package's launch intent from _host.
     */
    public static void launchApp(Activity _host, String _package, String _appName)
    {
        PackageManager pm = _host.getPackageManager();

        try
        {
            pm.getPackageInfo(_package, 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            ToastHelper.showToast(_host.getString(R.string.app_is_not_installed, _appName));
            return;
        }

        Intent intent = pm.getLaunchIntentForPackage(_package);

        _host.startActivity(intent);
    }

    /**
     * Any exception from startService is logged and swallowed, so the caller gets no sign that the
     * service did not start.
     */
    public static void startServiceSafely(Context _ctx, Intent _si)
    {
        try
        {
            _ctx.startService(_si);
        }
        catch(Exception e)
        {
            Logger.error("error", "", e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the current theme color to the bar and makes the title and back button white; each
     * view may be null and is then skipped.
     */
    public static void applyThemeStyle(RelativeLayout _appBar, TextView _title, ImageView _backButton)
    {
        if(_appBar != null)
            _appBar.setBackgroundColor(ColorUtils.getThemeColor());

        if(_backButton != null)
        {
            // The back button becomes 26 dp square with 5 dp padding on every side, leaving a 16
            // dp area for the icon.
            ViewGroup.LayoutParams lp = _backButton.getLayoutParams();

            lp.width = ViewUtils.dpToPx(26.0f);
            lp.height = ViewUtils.dpToPx(26.0f);

            int p = ViewUtils.dpToPx(5.0f);

            _backButton.setPadding(p, p, p, p);

            // Both states use the same back icon; the two colors passed are opaque white and fully
            // transparent white (alpha 0), with state_pressed as the state given.
            Drawable state = ViewUtils.createStateDrawable(Color.WHITE, 0x00FFFFFF, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);

            _backButton.setImageDrawable(state);
        }

        if(_title != null)
        {
            // Fake bold thickens the strokes without needing a bold typeface.
            _title.getPaint().setFakeBoldText(true);
            _title.setTextColor(Color.WHITE);

            ViewUtils.applyTextScale(_title, 3.2f);
        }
    }
}
