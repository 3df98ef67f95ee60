/*
 * Runs one of six background jobs on its own thread, chosen by the mode passed to the constructor,
 * and reports each result back through a Handler message, a posted Runnable or a latch. Mode 0
 * verifies an SMS code for the login screen, and mode 1 loads the child chapters of an outline for
 * the profile sync. Mode 2 logs in with a WeChat code, mode 3 refreshes the upload token, and mode
 * 4 indexes a document list by first letter. Any other mode builds pinyin search entries for a
 * search dialog. target, argument and extra are untyped, so each mode casts them to the types it
 * expects, and a mismatch fails with ClassCastException inside run.
 */
package app.ui.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.common.PinyinHighlighter;
import app.common.StringUtils;
import app.dialog.SearchDialog;
import app.model.ArticleNode;
import app.model.Document2;
import app.model.Outline;
import app.model.Selection;
import app.model.Credentials;
import app.model.UserInfo;
import app.writing.WritingDao;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.WXLoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Worker thread that runs one of several background jobs, chosen by mode. */
public final class BackgroundTask2 extends Thread {

    /**
     * Selects the branch of run(). Any value other than 0 to 4 falls through to the pinyin search
     * job.
     */
    public final int mode;
    /**
     * The screen, fragment or dialog that receives the result. Its runtime type depends on mode.
     */
    public final Object target;
    public final Object argument;
    public final Object extra;

    /**
     * Disabling the button and showing the progress dialog here runs on the caller's thread, before
     * the thread starts.
     */
    public BackgroundTask2(LoginActivity activity, String argument, String extra) {
        this.mode = 0;
        this.target = activity;
        this.argument = argument;
        this.extra = extra;
        activity.codeButton.setEnabled(false);
        activity.progressDialog.show();
    }

    /**
     * The Serializable and Object overloads set the same fields. Java picks the Serializable one
     * when extra's static type is Serializable.
     */
    public BackgroundTask2(Object target, Object argument, Serializable extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    public BackgroundTask2(Object target, Object argument, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }


    @Override
public void run() {
        final Object tag = argument;
        final Object obj = extra;
        switch (mode) {
            case 0: {
                // extra is passed first and argument second to verifySmsCode.
                final LoginActivity act = (LoginActivity) target;
                final Message msg = act.handler.obtainMessage();
                // what 2 signals success, and what 3 signals failure with the exception message in
                // obj. Only MessageException is caught, so any other exception ends the thread
                // without sending a message.
                try {
                    MemoirApiClient.getInstance().verifySmsCode(
                            (String) obj,
                            (String) tag);
                    ViewUtils.logEvent(27, "receive sms suc");
                    msg.what = 2;
                } catch (MessageException e2) {
                    e2.printStackTrace();
                    ViewUtils.logEvent(27, "receive sms fail:" + e2.getMessage());
                    msg.what = 3;
                    msg.obj = e2.getMessage();
                }
                act.handler.sendMessage(msg);
                break;
            }
            case 1: {
                try {
                    final ProfileFragment fragment = (ProfileFragment) target;
                    final Outline outline = (Outline) tag;
                    WritingDao wd = new WritingDao(
                            fragment.getContext());
                    wd.openDatabase();
                    ArrayList<Outline> list = wd
                            .queryChildChapters(
                                    outline.localId,
                                    fragment.userId);
                    wd.close();
                    // For the root outline (local id 0), the children also seed the fragment's
                    // sync item list, but only while that list is still empty, so a repeated root
                    // load does not add them twice.
                    if (outline.localId == 0
                            && ((List) fragment.syncState.items)
                            .size() <= 0) {
                        ((List) fragment.syncState.items)
                                .addAll(list);
                    }
                    // extra is the pending deque of outlines. This thread changes it before
                    // sending it back in the message.
                    final Deque<Outline> deque = (Deque<Outline>) obj;
                    if (!list.isEmpty()) {
                        // Iterating backwards with addFirst keeps the children in query order at
                        // the head. Children A, B and C are pushed as C, B, A, which leaves A, B,
                        // C ahead of the older entries. ArticleNode children are left out.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Outline o = list.get(i);
                            if (!(o instanceof ArticleNode)) {
                                deque.addFirst(o);
                            }
                        }
                    }
                    Message msg = fragment.syncHandler
                            .obtainMessage();
                    msg.obj = deque;
                    // what 100 carries the updated deque back to the fragment's sync handler.
                    msg.what = 100;
                    fragment.syncHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("error", "获取子章节失败", e);
                }
                break;
            }
            case 2: {
                final WXLoginActivity activity = (WXLoginActivity) target;
                final String code = (String) tag;
                try {
                    // 调用后端API进行微信登录
                    String response = MemoirApiClient
                            .getInstance().loginByWeChat(code);

                    // A null or empty body counts as a server error and is reported as what 2, the
                    // same as a MessageException.
                    if (response != null && !response.isEmpty()) {
                        UserInfo user = new UserInfo(true);
                        user.parse(response);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // what 1 carries both the parsed user and the raw response text.
                        msg.obj = new Object[] { user, response };
                        activity.handler
                                .sendMessage(msg);
                        ViewUtils.logEvent(25, "SUC");
                        // performLogin runs on this worker thread, after the success message has
                        // been queued.
                        WXLoginActivity.performLogin(
                                activity, user, response);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = "服务器响应异常";
                        activity.handler
                                .sendMessage(msg);
                        ViewUtils.logEvent(25, "服务器响应异常");
                    }
                } catch (MessageException e) {
                    Logger.error("WXLoginActivity", "微信登录失败", e);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    activity.handler
                            .sendMessage(msg);
                    ViewUtils.logEvent(25, e.getMessage());
                } catch (Exception e) {
                    Logger.error("WXLoginActivity", "微信登录异常", e);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = "登录异常："
                            + e.getMessage();
                    activity.handler
                            .sendMessage(msg);
                    String text = MemoirApiClient
                            .getInstance()
                            .buildErrorMessage(
                                    "",
                                    e);
                    ViewUtils.logEvent(25, text);
                }
                break;
            }
            case 3: {
                // The latch in extra is counted down after both success and a MessageException, so
                // a waiting thread resumes either way and finds any error message in the argument
                // list.
                try {
                    MemoirApiClient.getInstance()
                            .refreshUploadToken();
                } catch (MessageException e) {
                    e.printStackTrace();
                    ((ArrayList<String>) tag)
                            .add(e.getMessage());
                }
                ((CountDownLatch) obj).countDown();
                break;
            }
            case 4: {
                // Maps each first-letter key to the lowest index that has it, because later
                // duplicates are skipped. If items 0 and 1 share key K and item 2 has key L, the
                // map holds K→0 and L→2.
                HashMap<String, Integer> map = new HashMap<>();
                for (int i = 0; i < ((List<Document2>) tag).size(); i++) {
                    String py = StringUtils.firstLetter(
                            ((List<Document2>) tag).get(i).name);
                    if (!map.containsKey(py)) {
                        map.put(py, i);
                    }
                }
                // The map goes to ListLoadTask on the main thread, run inline if already there and
                // posted otherwise. A failed post is ignored.
                Runnable task = new ListLoadTask(this, 2, map);
                if(Looper.myLooper() == Looper.getMainLooper()){
                    task.run();
                }else{
                    Handler handler;
                    handler = new Handler(Looper.getMainLooper());
                    try {
                        handler.post(task);
                    } catch (Exception ex){}
                }
                break;
            }
            default: {
                // The shared highlighter and its tone-free pinyin format are created on first use
                // and reused by later runs.
                if (PinyinHighlighter.instance == null) {
                    PinyinHighlighter.instance = new PinyinHighlighter();
                    PinyinHighlighter.pinyinFormat
                            .setToneType(
                                    HanyuPinyinToneType.WITHOUT_TONE);
                }
                PinyinHighlighter highlighter = PinyinHighlighter.instance;
                // The dialog supplies the Context used to resolve labels and the handler that
                // receives the finished list.
                final SearchDialog dlg = (SearchDialog) target;
                Context context = dlg.context;
                List list = (List) tag;
                HashMap map = (HashMap) obj;
                // segments is replaced on every run, so entries from an earlier build do not carry
                // over.
                highlighter.segments = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    String code = (String) list.get(i);
                    // argument is the list of codes, and extra maps each code to a string resource
                    // id. An id of 0 yields an empty label.
                    int resId = (Integer) map.get(code);
                    String label;
                    if (resId != 0) {
                        label = context.getString(resId);
                    } else {
                        label = "";
                    }
                    // A label with slashes becomes one entry per part, all with the same code. The
                    // label X/Y for code 1 gives entries X and Y, both with code 1.
                    if (label.contains("/")) {
                        String[] parts = label.split("/");
                        for (int j = 0; j < parts.length; j++) {
                            String part = parts[j];
                            Document2 item = new Document2(part, String.valueOf(code));
                            highlighter.segments.add(item);
                        }
                    } else {
                        Document2 item = new Document2(label, String.valueOf(code));
                        highlighter.segments.add(item);
                    }
                }
                for (int i = 0; i < highlighter.segments.size(); i++) {
                    Document2 item = (Document2) highlighter.segments.get(i);
                    // Lowercasing with a fixed locale keeps the result independent of the device
                    // language.
                    String name = item.name.toLowerCase(Locale.ENGLISH);
                    int length = name.length();
                    StringBuffer buffer = new StringBuffer();
                    String[] pinyins = null;
                    Selection segment = null;
                    int index = 0;
                    int pinyinMode = 1;
                    int start = -1;
                    ArrayList itemSegments;
                    // Characters without pinyin go through the buffer and are added as plain segments.
                    while (true) {
                        // Read at the top of each pass, so it is set even when the name is empty
                        // and the loop exits at once.
                        itemSegments = item.sections;
                        if (index >= length) {
                            break;
                        }
                        char ch = name.charAt(index);
                        try {
                            // pinyin4j returns null for characters with no Hanyu pinyin reading,
                            // which sends them down the plain branch.
                            pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, PinyinHighlighter.pinyinFormat);
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }
                        if (pinyins == null) {
                            if (pinyinMode != 0) {
                                segment = new Selection();
                                buffer.delete(0, buffer.length());
                                start = index;
                                pinyinMode = 0;
                            }
                            buffer.append(ch);
                        } else {
                            if (pinyinMode == 0) {
                                PinyinHighlighter.addPinyinEntry(itemSegments, segment, false, buffer.toString(), new String[]{buffer.toString()}, start);
                                buffer.delete(0, buffer.length());
                                pinyinMode = 1;
                            }
                            segment = new Selection();
                            // Each character with pinyin becomes its own active entry, holding all
                            // its readings, at its own index.
                            PinyinHighlighter.addPinyinEntry(itemSegments, segment, true, String.valueOf(ch), pinyins, index);
                            start = index;
                        }
                        // The plain buffer is flushed in the same pass that filled it, so each
                        // character without pinyin becomes its own plain entry starting at its
                        // index.
                        if (pinyinMode == 0) {
                            PinyinHighlighter.addPinyinEntry(itemSegments, segment, false, buffer.toString(), new String[]{buffer.toString()}, start);
                            buffer.delete(0, buffer.length());
                            pinyinMode = 1;
                        }
                        index++;
                    }
                    StringBuffer joinedBuffer = new StringBuffer();
                    joinedBuffer.delete(0, joinedBuffer.length());
                    String joined;
                    if (itemSegments != null && itemSegments.size() > 0) {
                        // Active entries add two fields of their first token, password and then
                        // username, while plain entries add only username. Each field is followed
                        // by a space, so a non-empty result ends with a trailing space.
                        for (Selection seg : (ArrayList<Selection>) itemSegments) {
                            boolean chinese = seg.active;
                            ArrayList tokens = seg.selected;
                            if (chinese) {
                                joinedBuffer.append(((Credentials) tokens.get(0)).password);
                                joinedBuffer.append(" ");
                                joinedBuffer.append(((Credentials) tokens.get(0)).username);
                                joinedBuffer.append(" ");
                                continue;
                            }
                            joinedBuffer.append(((Credentials) tokens.get(0)).username);
                            joinedBuffer.append(" ");
                        }
                        joined = joinedBuffer.toString();
                    } else {
                        joined = "";
                    }
                    item.title = joined;
                    // title keeps the full joined text, and body keeps its first-letter form from
                    // StringUtils.firstLetter.
                    item.body = StringUtils.firstLetter(joined);
                }
                // Entries are sorted with Document2.COMPARATOR, and the shared segments list
                // itself is sent as what 1 to the dialog's handler.
                Collections.sort(highlighter.segments, Document2.COMPARATOR);
                ArrayList alldata = highlighter.segments;
                Message msg = dlg.itemListener.obtainMessage();
                msg.what = 1;
                msg.obj = alldata;
                dlg.itemListener.sendMessage(msg);
                break;
            }
        }
    }

}
