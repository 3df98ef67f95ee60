/*
 * Builds the bottom comment sheet for an article: the constructor loads the emoji list from the
 * face.json asset into emojis, onCreate inflates and styles the views and wires every clickable
 * one to onClick, and show docks the window at the bottom and opens the keyboard. onClick sends
 * the trimmed comment, switches between the emoji panel and the soft keyboard, or closes the
 * sheet. updateSendButton dims the send button while the input is blank. The view fields are
 * assigned only in onCreate, so onClick, updateSendButton and the focus calls in show rely on it
 * having run first.
 */
package app.dialog;

import app.common.AppUtils;
import app.common.ColorUtils;
import app.ui.misc.ArticleDeleteListener;
import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论弹窗
 */
public final class CommentDialog extends Dialog implements View.OnClickListener {
    public ImageView emojiButton;
    public EditText commentInput;
    public TextView sendButton;

    /** 表情区 */
    public RelativeLayout emojiContainer;
    public ViewPager emojiPager;

    public ArticleDeleteListener listener;

    /**
     * Filled once in the constructor. Each item's index holds the entry's "unicode" value, or 0
     * when that key is missing. The list stays empty if the asset cannot be opened or parsed.
     */
    public final ArrayList<IndexedItem> emojis = new ArrayList<>();
    public LinearLayout ll_parent;
    public final Context context;

    public CommentDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        //初始化表情
        try {
            InputStream inputStream;
            // This fallback text is not JSON, so if opening the asset fails, new JSONObject throws
            // a JSONException that the outer catch logs, and emojis stays empty instead of the
            // dialog failing.
            String jsonString = "读取错误，请检查文件是否存在";
            try {
                inputStream = context.getAssets().open("face.json");
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                inputStream.close();
                jsonString = new String(buffer, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "emoji_list" key gives null and no items. Array entries that are not
            // objects are skipped, so positions in emojis can differ from positions in the file.
            JSONArray emojiArray = jsonObject.optJSONArray("emoji_list");
            if (emojiArray != null) {
                for (int i = 0; i < emojiArray.length(); i++) {
                    JSONObject jsonObject1 = emojiArray.optJSONObject(i);
                    if (jsonObject1 != null) {
                        IndexedItem item = new IndexedItem();
                        jsonObject1.optString("name", "");
                        // EmojiAdapter turns this value into text with Character.toChars, and a
                        // value of 0 is shown as a blank cell.
                        item.index = jsonObject1.optInt("unicode", 0);
                        this.emojis.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims before checking, so "  " counts as empty: the button is disabled and drawn at alpha
     * 0.5, while "hi" enables it at full alpha.
     */
    public final void updateSendButton() {
        boolean b = !TextUtils.isEmpty(commentInput.getText().toString().trim());
        sendButton.setEnabled(b);
        sendButton.setAlpha(b ? 1f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the send, emoji, close and input views; onCreate registers each of
        // them.
        if (v.getId() == R.id.tv_send) {
            //发送评论
            String comment = commentInput.getText().toString().trim();
            // Whitespace-only text shows a toast and leaves the sheet open so the user can keep
            // typing.
            if (TextUtils.isEmpty(comment)) {
                ToastHelper.showToast("请输入评论内容");
            } else {
                // With no listener the comment is dropped, but the sheet is still dismissed below.
                if (listener != null) {
                    ArticlePreviewActivity activity = listener.activity;
                    if (TextUtils.isEmpty(comment.trim())) {
                        ToastHelper.showToast("评论内容不能为空");
                    } else {
                        // The comment and the listener's activity are handed to a new thread, so
                        // the click handler returns without waiting for the send.
                        new Thread(new androidx.appcompat.app.n0_2(activity, 4, comment)).start();
                    }
                }
                dismiss();
            }
        } else if (v.getId() == R.id.iv_emoji) {
            // The panel and the keyboard take turns. Hiding the panel restores the smile icon and
            // refocuses the input after a delay. Showing it swaps in the keyboard icon and hides
            // the keyboard so the two do not stack.
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.dcomment_smile_face);
                AppUtils.requestFocusDelayed(commentInput);
            } else {
                emojiContainer.setVisibility(View.VISIBLE);
                emojiButton.setImageResource(R.drawable.dcomment_keyboard);
                //收起软键盘
                InputMethodManager imm = (InputMethodManager) App.instance.getSystemService("input_method");
                // The keyboard is hidden only when the input method manager reports it is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
            }
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.et_comment) {
            // Tapping the input closes the emoji panel so the keyboard can take its place.
            if (emojiContainer.getVisibility() == View.VISIBLE) {
                emojiContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show, and this is where every view field read
        // elsewhere in the class gets assigned.
        setContentView(R.layout.dialog_comment);
        
        TextView tvTitle = findViewById(R.id.tv_title);
        ll_parent = findViewById(R.id.ll_parent);
        ViewUtils.setTextSize(tvTitle, 3f);

        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setImageDrawable(
                ViewUtils.createStateIcon(
                        Color.BLACK,
                        285212672,
                        R.mipmap.warning_close, R.mipmap.warning_close,
                        android.R.attr.state_pressed
                )
        );
        ivClose.setOnClickListener(this);

        commentInput = findViewById(R.id.et_comment);
        commentInput.setOnClickListener(this);
        ViewUtils.setTextSize(commentInput, 2.8f);
        
        sendButton = (TextView) findViewById(R.id.tv_send);
        int themeColor = ColorUtils.getThemeColor();
        StateListDrawable d = ViewUtils.createPressedSelector(
                themeColor,
                ColorUtils.scaleAlpha(0.1f, themeColor),
                new float[]{ViewUtils.dp2px(30)}
        );
        sendButton.setBackground(d);

        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        emojiPager = (ViewPager) findViewById(R.id.vp_emoji);
        emojiContainer = (RelativeLayout) findViewById(R.id.rl_emoji_container);
        sendButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // 监听输入变化
        commentInput.addTextChangedListener(new androidx.appcompat.widget.CommentTextWatcher(1, this));
        commentInput.requestFocus();
        // This runs once the watcher is attached, so the empty starting input begins with a dimmed
        // send button.
        updateSendButton();

        ArticlePagerAdapter mAdapter = new ArticlePagerAdapter(this);
        emojiPager.setAdapter(mAdapter);
        // The emoji panel starts hidden, and the emoji button reveals it.
        emojiContainer.setVisibility(View.GONE);
        // The radial gradient runs from the first color at the centre to the theme color, with a
        // radius of 80% of the screen height. The corner array rounds only the top-left and
        // top-right corners (8dp), which suits a sheet docked at the bottom.
        int[] colors = new int[]{-1, ColorUtils.getThemeColor()};
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setColors(colors);
        gradientDrawable.setGradientRadius(ViewUtils.getScreenHeight() * 0.8f);
        gradientDrawable.setGradientCenter(0.5f, 0.5f);
        float s = ViewUtils.dp2px(8);
        gradientDrawable.setCornerRadii(new float[]{s, s, s, s, 0, 0, 0, 0});
        ll_parent.setBackground(gradientDrawable);

        GradientDrawable ed = ViewUtils.createStrokeDrawable(
                -1,
                855638016,
                1,
                new float[]{ViewUtils.dp2px(8)}
        );
        commentInput.setBackground(ed);

        int color3 = ColorUtils.getThemeColor();
        StateListDrawable sb = ViewUtils.createPressedSelector(
                color3,
                ColorUtils.scaleAlpha(0.8f, color3),
                new float[]{ViewUtils.dp2px(25)}
        );
        sendButton.setBackground(sb);

        StateListDrawable eb = ViewUtils.createPressedSelector(
                855638016,
                1711276032,
                new float[]{ViewUtils.dp2px(25)}
        );
        emojiButton.setBackground(eb);

        GradientDrawable bg = ViewUtils.roundRect(
                ViewUtils.dp2px(12),
                -460294
        );
        emojiContainer.setBackground(bg);

        ViewUtils.setTextSize(sendButton, 2.7f);
    }

    @Override
    public final void show() {
        // super.show() goes first so that onCreate has assigned commentInput before it is focused
        // below.
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Full width, content height, pinned to the bottom of the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }
        commentInput.requestFocus();
        // The keyboard is opened on every show, not only the first.
        ViewUtils.showSoftInput(commentInput);
    }
}
