/*
 * Implements a text editor view that keeps its own text buffer, lays it out with a DynamicLayout,
 * and draws the selection, text, cursor and selection handles itself. Touches go to a gesture
 * detector unless a handle drag is under way, then through onTouchEvent, which places the cursor,
 * drags the handles, scrolls near the edges and shows a popup grid menu when a drag ends. Menu
 * clicks come back through onMenuItemClick, which edits the text, uses the clipboard, selects a
 * word or all text, or starts an assistance screen through the listeners' activity. The cursor,
 * selection, scroll offset and scroll limit are shared fields read and written by all these paths,
 * and nothing is drawn or hit-tested until updateLayout has built the layout.
 */
package com.obvetro.memoir.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.common.CommonUtils;
import app.common.MemoirApiClient;
import app.dialog.PaymentDialog;
import enums.EnumOrdinals;
import app.gesture.AiGuideListener;
import app.gesture.AiPolishListener;
import app.gesture.CursorBlinkTask;
import app.gesture.CustomEditHolder;
import app.gesture.CustomEditInsertData;
import app.gesture.CustomInputConnection;
import app.gesture.ViewGestureListener;
import app.model.UserInfo;
import app.ui.misc.DelayedAction;
import app.ui.misc.DividerDecoration;
import app.ui.misc.TextInputTouchListenerHolder;
import app.ui.misc.UiUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.TextInputActivity;

import menu.MenuClickListener;

import java.util.ArrayList;

public class CustomEditView extends View {
    /**
     * The touchMode value for no handle drag; it is also passed to the blink task built in the
     * constructor.
     */
    public static final int NO_ACTION = 0;

    /**
     * This is the single text buffer the layout is built on. A DynamicLayout reflows when its
     * Spannable source is edited in place, so edits mutate this builder and never replace it.
     */
    public final SpannableStringBuilder text;
    /**
     * Stays null until updateLayout runs, and is rebuilt on every width change; drawing,
     * hit-testing and scrolling all skip their work while it is null.
     */
    public DynamicLayout layout;

    public final TextPaint textPaint;
    public final Paint selectionPaint;
    public final Paint cursorPaint;

    public final InputMethodManager inputManager;
    public final GestureDetector gestureDetector;

    /**
     * The adapter is built on this same list, so showMenu clears and refills it and then calls
     * reset on the adapter before each show.
     */
    public final ArrayList<CustomEditInsertData> menuItems;
    public final RecyclerView menuView;
    public final CustomEditHolder menuAdapter;
    public final PopupWindow menuPopup;

    public final Handler handler;
    public final CursorBlinkTask cursorBlinkTask;

    /**
     * Its current Y is copied straight into scrollOffset in computeScroll.
     */
    public final OverScroller scroller;

    public final float lineSpacingMultiplier = 1.2f;

    /**
     * A character index kept within 0..text.length() by setCursorPosition.
     */
    public int cursorOffset = 0;
    /**
     * Forced to true each time the cursor moves, so the cursor shows at once before the blink task
     * runs again.
     */
    public boolean cursorVisible = true;

    /**
     * A value of -1 means there is no selection. hasSelection also needs end greater than start,
     * so an empty range counts as no selection.
     */
    public int selectionStart = -1;
    public int selectionEnd = -1;

    /**
     * 0 when no handle is being dragged, 1 while the start handle is dragged, 2 while the end
     * handle is dragged.
     */
    public int touchMode = 0;
    /**
     * The number of pixels the content is scrolled up. Drawing and hit-testing subtract it from
     * layout Y.
     */
    public int scrollOffset = 0;
    /**
     * The layout height minus the visible content height, never below 0.
     */
    public int maxScroll = 0;
    public AiGuideListener aiGuideListener;
    public AiPolishListener aiPolishListener;

    /**
     * Cleared on DOWN and CANCEL; an UP that finds it false requests focus and the soft keyboard.
     */
    public boolean dragging = false;

    public final int highlightColor;

    public CustomEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(UiUtils.spToPx(3));

        highlightColor = ColorUtils.getThemeColor();
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(highlightColor);
        cursorPaint.setStrokeWidth(UiUtils.dpToPx(2));
        cursorPaint.setStyle(Paint.Style.FILL);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(0x3393B3EA);
        selectionPaint.setStyle(Paint.Style.FILL);

        text = new SpannableStringBuilder();
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new ViewGestureListener(this));

        handler = new Handler(Looper.getMainLooper());
        // Runs on the main-looper handler. Every path that posts it first removes any pending
        // copy, so at most one copy waits at a time.
        cursorBlinkTask = new CursorBlinkTask(this, NO_ACTION);

        // This starting list is replaced by showMenu before the menu is ever shown, because
        // showMenu picks items based on whether a selection exists.
        menuItems = new ArrayList<>();
        menuItems.add(new CustomEditInsertData(6, "选择"));
        menuItems.add(new CustomEditInsertData(2, "AI润色"));
        menuItems.add(new CustomEditInsertData(7, "全选"));
        menuItems.add(new CustomEditInsertData(4, "剪切"));
        menuItems.add(new CustomEditInsertData(3, "复制"));
        menuItems.add(new CustomEditInsertData(5, "粘贴"));
        menuItems.add(new CustomEditInsertData(1, "AI向导"));

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.popup_text_menu_grid, null);
        menuView = inflate.findViewById(R.id.rv_menu);
        menuView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        menuAdapter = new CustomEditHolder(menuItems);
        menuAdapter.listener = new MenuClickListener(this);
        menuView.setAdapter(menuAdapter);

        // Adds the divider decoration only once, even if the inflated list already has one.
        if (menuView.getItemDecorationCount() <= 0) {
            menuView.addItemDecoration(new DividerDecoration(this));
        }

        menuPopup = new PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-focusable popup leaves input focus with this view, so the keyboard stays
        // connected. With a background drawable set, outside touches dismiss the popup.
        menuPopup.setFocusable(false);
        menuPopup.setOutsideTouchable(true);

        menuView.setBackground(UiUtils.createRoundedBackground(UiUtils.dpToPx(8), Color.WHITE));
    }

    /**
     * Branches on the ordinal of the item's type. Some branches dismiss the menu and some do not:
     * the word-selection branch dismisses it and then posts blink task 1, and select-all dismisses
     * it only when there is text.
     */
    public static void onMenuItemClick(CustomEditView view, CustomEditInsertData item) {
        switch (EnumOrdinals.ordinal(item.type)) {
            case 0: {
                // The listener is cast to TextInputTouchListenerHolder to reach its host activity.
                // An article or user id of -1 counts as unset, and a toast is shown instead.
                AiGuideListener guideListener = view.aiGuideListener;
                if (guideListener != null) {
                    TextInputActivity activity = ((TextInputTouchListenerHolder) guideListener).activity;
                    if (activity.articleId != -1L && activity.userId != -1L) {
                        String title = activity.articleName;
                        if (title != null && !title.isEmpty()) {
                            ArrayList list = new ArrayList<>();
                            // The account is fetched with an empty list. Without a user or a
                            // non-empty token, payment dialog 2 opens instead of the assistance
                            // screen.
                            UserInfo user = MemoirApiClient.getInstance().getAccount(list, true);
                            if (user != null && !TextUtils.isEmpty(user.getToken())) {
                                // The prompt is a fixed prefix, then the article name, then a
                                // fixed suffix.
                                String message = CommonUtils.appendTwo(new StringBuilder("\u6211\u5728\u5199\u4f5c\u300a"), activity.articleName,
                                        "\u300b\u7684\u65f6\u5019\u9047\u5230\u4e86\u74f6\u9888\uff0c\u8bf7\u7ed9\u6211\u63d0\u4f9b\u4e00\u4e9b\u601d\u8def");
                                Intent intent = new Intent(activity, GenArticleActivity.class);
                                intent.putExtra("article_id", activity.articleId);
                                intent.putExtra("user_id", activity.userId);
                                intent.putExtra("mode", "ASSISTANCE");
                                intent.putExtra("message", message);
                                activity.startActivity(intent);
                            } else {
                                new PaymentDialog(activity, 2).show();
                            }
                        } else {
                            Toast.makeText(activity, "\u65e0\u6cd5\u83b7\u53d6\u6587\u7ae0\u540d\u79f0", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "\u65e0\u6cd5\u542f\u52a8AI\u5411\u5bfc\u529f\u80fd", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs whatever the outcome above, including when no guide listener is set.
                view.dismissMenu();
                break;
            }
            // Without a selection this returns at once and leaves the menu open. This branch never
            // dismisses the menu.
            case 1: {
                if (!view.hasSelection()) {
                    break;
                }
                // The selected text is read now, before anything could change the buffer or the
                // selection.
                String selected = view.text.subSequence(view.selectionStart, view.selectionEnd).toString();
                AiPolishListener polishListener = view.aiPolishListener;
                if (polishListener != null) {
                    TextInputActivity activity = ((TextInputTouchListenerHolder) polishListener).activity;
                    if (activity.articleId != -1L && activity.userId != -1L) {
                        ArrayList list = new ArrayList<>();
                        UserInfo user = MemoirApiClient.getInstance().getAccount(list, true);
                        if (user != null && !TextUtils.isEmpty(user.getToken())) {
                            Intent intent = new Intent(activity, GenArticleActivity.class);
                            intent.putExtra("article_id", activity.articleId);
                            intent.putExtra("user_id", activity.userId);
                            intent.putExtra("mode", "ASSISTANCE");
                            intent.putExtra("message", "\u8bf7\u6da6\u8272\u4ee5\u4e0b\u6587\u672c\uff1a" + selected);
                            activity.startActivity(intent);
                            break;
                        }
                        // Reached only when there is no user or no token; payment dialog 1 opens.
                        new PaymentDialog(activity, 1).show();
                        break;
                    }
                    Toast.makeText(activity, "\u65e0\u6cd5\u542f\u52a8AI\u6da6\u8272\u529f\u80fd", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // copySelection does nothing without a selection, but the menu is closed either way.
            case 2:
                view.copySelection();
                view.dismissMenu();
                break;
            // The text is copied before it is deleted, so the clipboard holds it. The argument
            // selectionStart is read before setCursorPosition clears the selection. For a
            // selection 3..7, four characters go and the cursor lands at 3.
            case 3:
                if (view.hasSelection()) {
                    view.copySelection();
                    view.text.delete(view.selectionStart, view.selectionEnd);
                    view.setCursorPosition(view.selectionStart);
                    view.clearSelection();
                    view.invalidate();
                    Toast.makeText(view.getContext(), "\u5df2\u526a\u5207", Toast.LENGTH_SHORT).show();
                }
                view.dismissMenu();
                break;
            // Only the first clip item is used, and only if it has non-empty text.
            case 4: {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);
                    if (clipItem != null && clipItem.getText() != null) {
                        CharSequence pasted = clipItem.getText();
                        if (!TextUtils.isEmpty(pasted)) {
                            if (view.hasSelection()) {
                                // The selection is replaced and the cursor goes just after the
                                // pasted text. Pasting "abc" over 4..9 leaves the cursor at 7;
                                // pasting it with no selection at cursor 5 leaves the cursor at 8.
                                view.text.replace(view.selectionStart, view.selectionEnd, pasted);
                                int start = view.selectionStart;
                                view.setCursorPosition(pasted.length() + start);
                                view.clearSelection();
                            } else {
                                view.text.insert(view.cursorOffset, pasted);
                                int cursor = view.cursorOffset;
                                view.setCursorPosition(pasted.length() + cursor);
                            }
                            view.invalidate();
                            // maxScroll is refreshed before ensureCursorVisible, because that
                            // method clamps the new scroll offset to it.
                            view.updateMaxScroll();
                            view.ensureCursorVisible();
                            Toast.makeText(view.getContext(), "\u5df2\u7c98\u8d34", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                view.dismissMenu();
                break;
            }
            case 5: {
                // 以光标为中心，向两侧扩展到空白或标点，选中一个词
                int cursor = view.cursorOffset;
                String content = view.text.toString();
                // The check needs the cursor to sit on a character, so a cursor at the very end of
                // the text selects nothing.
                if (!content.isEmpty() && cursor >= 0 && cursor < content.length()) {
                    int start;
                    // Walks left until the previous character is whitespace or punctuation. In "hi
                    // there" with the cursor at 4, it stops at 3 because index 2 is a space.
                    for (start = cursor; start > 0; start--) {
                        char ch = content.charAt(start - 1);
                        if (Character.isWhitespace(ch) || isPunctuation(ch)) {
                            break;
                        }
                    }
                    int end;
                    // Begins one past the cursor and walks right to the next boundary or the end.
                    // In the same example it stops at 8, the length, so 3..8 selects "there".
                    for (end = cursor + 1; end < content.length(); end++) {
                        char ch = content.charAt(end);
                        if (Character.isWhitespace(ch) || isPunctuation(ch)) {
                            break;
                        }
                    }
                    if (start < end) {
                        view.setSelectionRange(start, end);
                    }
                }
                view.dismissMenu();
                // View.post runs the blink task with argument 1 after this click has been handled.
                view.post(new CursorBlinkTask(view, 1));
                break;
            }
            // Does nothing on empty text. Otherwise it selects 0..length and posts blink task 2
            // once the selection exists.
            case 6:
                if (view.text.length() > 0) {
                    view.setSelectionRange(0, view.text.length());
                    view.dismissMenu();
                    if (view.hasSelection()) {
                        view.post(new CursorBlinkTask(view, 2));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A static entry point to the private setCursorPosition, which clamps the position and clears
     * any selection.
     */
    public static void moveCursor(CustomEditView view, int position) {
        view.setCursorPosition(position);
    }

    /**
     * Lists ASCII symbols plus a set of full-width and CJK marks. The word-selection branch treats
     * any of them as a word boundary.
     */
    public static boolean isPunctuation(char c) {
        return c == '.' || c == ',' || c == '!' || c == '?' || c == ';' || c == ':' || c == '\'' || c == '"' || c == '('
                || c == ')' || c == '[' || c == ']' || c == '{' || c == '}' || c == '-' || c == '_' || c == '/'
                || c == '\\' || c == '@' || c == '#' || c == '$' || c == '%' || c == '&' || c == '*' || c == '+'
                || c == '=' || c == '<' || c == '>' || c == '|' || c == '~' || c == '`' || c == '\u3002'
                || c == '\uff0c' || c == '\uff01' || c == '\uff1f' || c == '\uff1b' || c == '\uff1a' || c == '\uff08'
                || c == '\uff09' || c == '\u3010' || c == '\u3011' || c == '\u300a' || c == '\u300b' || c == '"'
                || c == '"' || c == '\'' || c == '\'' || c == '\u3001' || c == '\u00b7' || c == '\uff5e'
                || c == '\u2026';
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A width change rebuilds the layout, because line wrapping depends on it. A height change
     * after the first size, when oldHeight is above 0, recalculates maxScroll and posts a
     * DelayedAction that is told whether the view grew.
     */
    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth) {
            updateLayout();
        }
        if (height != oldHeight && oldHeight > 0) {
            updateMaxScroll();
            boolean grew = height > oldHeight;
            post(new DelayedAction(3, this, grew));
        }
    }

    /**
     * Returning true tells the framework this view takes text input, so an input method can
     * connect to it.
     */
    @Override
    public final boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the input method for multi-line text with sentence capitals and auto-correct.
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT |
                EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE |
                EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES |
                EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT;
        // Turns off fullscreen and extract modes, so editing stays visible inside this view.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // The input method is told the selection is collapsed at the cursor, even while a range is
        // selected in the view.
        outAttrs.initialSelStart = outAttrs.initialSelEnd = cursorOffset;
        return new CustomInputConnection(this, this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any pending copy is removed first, so attaching twice never leaves two blink callbacks
        // queued.
        handler.removeCallbacks(cursorBlinkTask);
        cursorVisible = true;
        handler.postDelayed(cursorBlinkTask, 500);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink callback and closes the popup, which is anchored to this view. It also
        // hides the keyboard using the view's window token.
        handler.removeCallbacks(cursorBlinkTask);
        dismissMenu();
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Paints in this order: selection fill under the text, the text itself, then either the cursor
     * or the two handles. Everything is drawn in layout coordinates, shifted by the padding and by
     * minus scrollOffset.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) return;

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() - scrollOffset);

        // The bounds checks keep getSelectionPath within the text when the selection fields are
        // stale after the text was shortened.
        if (hasSelection() && layout != null && selectionStart >= 0 && selectionEnd > selectionStart && selectionEnd <= text.length()) {
            Path selectionPath = new Path();
            layout.getSelectionPath(selectionStart, selectionEnd, selectionPath);
            canvas.drawPath(selectionPath, selectionPaint);
        }

        layout.draw(canvas);

        // The cursor is drawn only while the view is focused, visible in the blink cycle, and not
        // selecting. It is a line from the top to the bottom of its line, with a 3dp dot at the
        // top.
        if (isFocused() && cursorVisible && !hasSelection()) {
            Layout layout = this.layout;
            if (layout != null) {
                int line = layout.getLineForOffset(cursorOffset);
                float cursorX = layout.getPrimaryHorizontal(cursorOffset);
                float cursorYTop = layout.getLineTop(line);
                float cursorYBottom = layout.getLineBottom(line);
                canvas.drawLine(cursorX, cursorYTop, cursorX, cursorYBottom, cursorPaint);
                canvas.drawCircle(cursorX, cursorYTop, UiUtils.dpToPx(3), cursorPaint);
            }
        }

        // The start handle sits at the top of its line and the end handle at the bottom of its
        // line. onTouchEvent hit-tests these same points, so moving one here means moving it there
        // too.
        if (hasSelection()) {
            Layout layout = this.layout;
            if (layout != null) {
                int startLine = layout.getLineForOffset(selectionStart);
                float startX = layout.getPrimaryHorizontal(selectionStart);
                float startY = layout.getLineTop(startLine);

                Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                handlePaint.setColor(highlightColor);
                handlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(startX, startY, UiUtils.dpToPx(6), handlePaint);

                int endLine = layout.getLineForOffset(selectionEnd);
                float endX = layout.getPrimaryHorizontal(selectionEnd);
                float endY = layout.getLineBottom(endLine);

                Paint handlePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                handlePaint2.setColor(highlightColor);
                handlePaint2.setStyle(Paint.Style.FILL);
                canvas.drawCircle(endX, endY, UiUtils.dpToPx(6), handlePaint2);
            }
        }

        canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // While a handle is dragged, the gesture detector gets no events, so the drag cannot also
        // act as a scroll or a tap.
        if (touchMode == NO_ACTION) {
            handled = gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // When text is selected, a down event first checks for a handle hit, converting
                // layout points to view coordinates with the padding and scrollOffset.
                if (hasSelection()) {
                    float touchX = event.getX();
                    float touchY = event.getY();
                    boolean found = false;
                    touchMode = NO_ACTION;
                    if (layout != null) {
                        int thresholdRadius = UiUtils.dpToPx(12);
                        final int PAD = getPaddingLeft();
                        float px;
                        float py;

                        int startLine = layout.getLineForOffset(selectionStart);
                        px = PAD + layout.getPrimaryHorizontal(selectionStart);
                        py = getPaddingTop() + layout.getLineTop(startLine) - scrollOffset;
                        // The hit radius is 12dp. On a 1px-per-dp screen, a touch 5px right of and
                        // 8px below the handle is about 9.4px away, so it starts a drag.
                        if (Math.hypot(touchX - px, touchY - py) < thresholdRadius) {
                            touchMode = 1;
                            found = true;
                        } else {
                            int endLine = layout.getLineForOffset(selectionEnd);
                            px = PAD + layout.getPrimaryHorizontal(selectionEnd);
                            py = getPaddingTop() + layout.getLineBottom(endLine) - scrollOffset;
                            if (Math.hypot(touchX - px, touchY - py) < thresholdRadius) {
                                touchMode = 2;
                                found = true;
                            }
                        }
                    }
                    // On a handle hit, the detector is sent a cancel so it drops the down it
                    // already saw, and the cursor is not moved.
                    if (found) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        gestureDetector.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                // Any other down moves the cursor to the touched character, which also clears the
                // selection.
                setCursorPosition(getOffsetAt(event.getX(), event.getY()));
                return true;

            case MotionEvent.ACTION_MOVE:
                if (touchMode != NO_ACTION) {
                    // The offset is clamped to the text. Each handle moves only while it stays on
                    // its own side of the other, so for a selection 10..20, dragging the start to
                    // 25 leaves it at 10 and the range never empties or flips.
                    int newOffset = Math.max(0, Math.min(getOffsetAt(event.getX(), event.getY()), text.length()));
                    int start = selectionStart;
                    int end = selectionEnd;
                    if (touchMode == 1) {
                        if (newOffset < end) selectionStart = newOffset;
                    } else if (touchMode == 2) {
                        if (newOffset > start) selectionEnd = newOffset;
                    }
                    
                    // 检查是否靠近视图上下边缘，触发滚动
                    float y = event.getY();
                    // Auto-scroll: within 50dp of the bottom edge the content moves down 8dp per
                    // move event, and within 50dp of the top padding it moves up 8dp. Both stay
                    // within 0..maxScroll.
                    if (layout != null) {
                        int height = getHeight();
                        int topSpace = getPaddingTop();
                        int bottomSpace = getPaddingBottom();
                        int edgeThreshold = UiUtils.dpToPx(50); // 边缘阈值，50dp范围内触发滚动
                        int scrollSpeed = UiUtils.dpToPx(8);   // 每次滚动的像素数
                        
                        // 底部边缘触发向下滚动
                        if (height - y < edgeThreshold) {
                            if (scrollOffset < maxScroll) {
                                scrollOffset = Math.min(scrollOffset + scrollSpeed, maxScroll);
                            }
                        }
                        // 顶部边缘触发向上滚动
                        if (y - topSpace < edgeThreshold) {
                            if (scrollOffset > 0) {
                                scrollOffset = Math.max(scrollOffset - scrollSpeed, 0);
                            }
                        }
                    }

                    invalidate();
                    handled = true;
                    break;
                }
                // A move with no handle drag returns only the detector's result, so super never
                // sees it.
                return handled;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;

            case MotionEvent.ACTION_UP:
                // Ending a handle drag resets touchMode and shows the menu for the new selection.
                if (touchMode != NO_ACTION) {
                    touchMode = 0;
                    showMenu();
                    handled = true;
                } else {
                    // A tap that was not marked as dragging takes focus, then asks for the
                    // keyboard in a post so the request comes after this event.
                    if (!dragging) {
                        requestFocus();
                        post(this::showIme);
                    }
                    return handled;
                }
                break;
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public final void computeScroll() {
        // While the scroller is running, its Y becomes the scroll offset and another frame is
        // requested. No clamping to maxScroll happens here.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            System.currentTimeMillis();
            scrollOffset = currY;
            postInvalidateOnAnimation();
        }
    }

    public final void updateLayout() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the view has a width, as when setText runs before layout, the screen width minus
        // padding stands in as the wrap width.
        if (contentWidth <= 0) {
            contentWidth = UiUtils.getScreenWidth() - getPaddingLeft() - getPaddingRight();
        }

        // Both branches build the same layout: normal alignment, spacing multiplier 1.2 with no
        // extra spacing, and font padding included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layout = DynamicLayout.Builder.obtain(text, textPaint, contentWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0, lineSpacingMultiplier)
                    .setIncludePad(true).build();
        } else {
            layout = new DynamicLayout(text, textPaint, contentWidth,
                    Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, 0, true);
        }
        // Runs on every rebuild, since a new wrap width changes the content height.
        updateMaxScroll();
    }

    public final void updateMaxScroll() {
        if (layout != null) {
            // For example, a layout 1500px tall in an 800px view with 20px padding top and bottom
            // gives 1500 - 760 = 740. Text shorter than the view gives 0.
            int contentHeight = layout.getHeight();
            int contentHeight2 = getHeight() - getPaddingTop() - getPaddingBottom();
            maxScroll = Math.max(0, contentHeight - contentHeight2);
        }
    }

    private void setCursorPosition(int pos) {
        // Clamps the position, so -3 becomes 0 and any value past the end becomes the text length.
        pos = Math.max(0, Math.min(pos, text.length()));
        cursorOffset = pos;
        // Any cursor move ends the selection.
        clearSelection();
        invalidate();
        // Restarts the blink cycle so the cursor stays solid for 500ms after each move.
        handler.removeCallbacks(cursorBlinkTask);
        cursorVisible = true;
        handler.postDelayed(cursorBlinkTask, 500);
    }

    public final void clearSelection() {
        selectionStart = selectionEnd = -1;
    }

    public final int getOffsetAt(float x, float y) {
        // Returns 0 before a layout exists.
        if (layout == null) return 0;
        // Turns a view Y into a layout Y by adding the scroll offset and removing the top padding;
        // the X only loses the left padding.
        int vertical = (int) (y + scrollOffset - getPaddingTop());
        int line = layout.getLineForVertical(vertical);
        float xInLayout = x - getPaddingLeft();
        return layout.getOffsetForHorizontal(line, xInLayout);
    }

    public void setText(CharSequence str) {
        // The builder is cleared and refilled in place, so an existing layout follows the new text
        // instead of being rebuilt.
        text.clear();
        if (str != null) {
            text.append(str);
        }
        setCursorPosition(text.length());
        // The first setText creates the layout. After that, only a width change rebuilds it.
        if (layout == null) {
            updateLayout();
        }
        updateMaxScroll();
        invalidate();
    }

    public String getText() {
        return text.toString();
    }

    public void setOnAiGuideListener(AiGuideListener listener) {
        this.aiGuideListener = listener;
    }

    public void setOnAiPolishListener(AiPolishListener listener) {
        this.aiPolishListener = listener;
    }

    public final void showMenu() {
        // Does nothing while the popup is already showing.
        if (menuPopup != null && !menuPopup.isShowing()) {
            boolean hasSelection = hasSelection();
            // With a selection, the menu offers polish, select all, cut, copy and paste. Without
            // one it offers guide, select, select all and paste.
            menuItems.clear();
            if (hasSelection) {
                menuItems.add(new CustomEditInsertData(2, "AI润色"));
                menuItems.add(new CustomEditInsertData(7, "全选"));
                menuItems.add(new CustomEditInsertData(4, "剪切"));
                menuItems.add(new CustomEditInsertData(3, "复制"));
                menuItems.add(new CustomEditInsertData(5, "粘贴"));
            } else {
                menuItems.add(new CustomEditInsertData(1, "AI向导"));
                menuItems.add(new CustomEditInsertData(6, "选择"));
                menuItems.add(new CustomEditInsertData(7, "全选"));
                menuItems.add(new CustomEditInsertData(5, "粘贴"));
            }
            menuAdapter.reset();
            
            // If anything here throws, the trace is printed and the menu is not shown. Returning
            // on a null layout also skips the show, but the item list has already been refilled.
            try {
                if (layout == null) {
                    return;
                }
                
                // 获取选中文本的位置（使用选中区域的起始位置）
                int anchorOffset;
                if (hasSelection()) {
                    anchorOffset = selectionStart;
                } else {
                    anchorOffset = cursorOffset;
                }
                
                // The menu is anchored at the selection start, or at the cursor when nothing is
                // selected.
                int line = layout.getLineForOffset(anchorOffset);
                Rect lineBounds = new Rect();
                layout.getLineBounds(line, lineBounds);
                
                // 计算x坐标（菜单居中对准锚点位置）
                float anchorX = layout.getPrimaryHorizontal(anchorOffset);
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                
                // 强制测量popup视图以获取实际大小
                menuPopup.getContentView().measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                );
                // The content view is measured unconstrained first, so its size is known before it
                // is shown.
                int popupWidth = menuPopup.getContentView().getMeasuredWidth();
                int popupHeight = menuPopup.getContentView().getMeasuredHeight();
                
                // Centres the popup on the anchor's screen X.
                int x = location[0] + getPaddingLeft() + (int)anchorX - popupWidth / 2;
                
                // 边界检查，确保菜单不会超出屏幕
                int screenWidth = UiUtils.getScreenWidth();
                int margin = UiUtils.dpToPx(16);
                // Keeps a 16dp margin from both screen edges. On a 1080px screen at 3px per dp,
                // the margin is 48px, and a 600px popup whose X works out to 800 is moved to 1080
                // - 600 - 48 = 432.
                if (x < margin) {
                    x = margin;
                } else if (x + popupWidth > screenWidth - margin) {
                    x = screenWidth - popupWidth - margin;
                }
                
                // 将line.top从layout坐标转换为屏幕坐标
                // 首先减去scrollOffset转换为当前视图坐标，再加上视图在屏幕上的位置location[1]
                int y = location[1] + lineBounds.top - popupHeight - scrollOffset - UiUtils.dpToPx(8);
                
                // 如果会超出屏幕上方，显示在下方
                if (y < 0) {
                    // By default the popup sits 8dp above the anchor line, shifted by the scroll
                    // offset. If that would go above the top of the screen, it sits 8dp below the
                    // line instead.
                    y = location[1] + lineBounds.bottom - scrollOffset + UiUtils.dpToPx(8);
                }
                
                // The position is in screen coordinates, which is why NO_GRAVITY is paired with
                // values from getLocationOnScreen.
                menuPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public final void copySelection() {
        // Does nothing without a selection.
        if (!hasSelection()) return;
        String sel = text.subSequence(selectionStart, selectionEnd).toString();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", sel);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        // The toast appears even when the clipboard service is null.
        Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
    }

    public final boolean hasSelection() {
        // An empty range, where end equals start, counts as no selection.
        return selectionStart >= 0 && selectionEnd > selectionStart;
    }

    private void showIme() {
        // An implicit request, sent after focus is requested in the tap path.
        inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void setSelectionRange(int start, int end) {
        // Both ends are clamped to the text, and end is never below start. On a 10-character text,
        // (5, 2) becomes 5..5, which hasSelection treats as no selection.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        selectionStart = start;
        selectionEnd = end;
        // The blink callback is stopped, since the cursor is not drawn while text is selected.
        handler.removeCallbacks(cursorBlinkTask);
        invalidate();
    }

    public final void ensureCursorVisible() {
        if (layout == null) return;
        // Scrolls the least needed to show the whole cursor line.
        int line = layout.getLineForOffset(cursorOffset);
        int top = layout.getLineTop(line);
        int bottom = layout.getLineBottom(line);
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // For a line spanning 900..960 with 760px visible and the scroll at 0, 960 > 760 gives a
        // scroll of 200. A line above the view puts its top at the top of the view.
        if (bottom > scrollOffset + contentHeight) {
            scrollOffset = bottom - contentHeight;
        } else if (top < scrollOffset) {
            scrollOffset = top;
        }
        // The result is clamped to 0..maxScroll, so maxScroll must be current before this runs.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        invalidate();
    }
}
