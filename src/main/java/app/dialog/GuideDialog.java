/*
 * Builds a cancelable guide dialog whose body text carries tappable video spans. The body is a
 * formatted string resource, and each occurrence of a fixed marker in it gets a VideoLinkSpan plus
 * a ScaledTitleSpan. LinkMovementMethod then routes taps on the text to those spans. The
 * constructor only builds the window; showing it is left to whoever holds dialog.
 */
package app.dialog;

import app.common.ColorUtils;
import app.common.ScaledTitleSpan;
import app.ui.misc.LayoutListener;
import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.memoir.R;

public final class GuideDialog {
    // 弹窗对象
    public final Dialog dialog;

    // 构造函数
    public GuideDialog(Context context) {
        // 创建弹窗
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // 获取弹窗内容容器并设置内容视图
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_guide);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        // These flags let the dialog appear over the lock screen and with a translucent status
        // bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 指定弹框宽度
        WindowManager.LayoutParams params = window.getAttributes();
        // 0.87 of a 1080 px screen is 939.6, which the int cast cuts to 939 px; a dimAmount of 0.9
        // darkens the content behind it strongly.
        params.width = (int) (ViewUtils.getScreenWidth() * 0.87f);
        params.dimAmount = 0.9f;
        window.setAttributes(params);

        // 获取根容器并设置背景
        ConstraintLayout parentLayout = window.findViewById(R.id.csl_parent);
        parentLayout.setBackground(ViewUtils.roundRectDrawable(ViewUtils.dp2px(10), Color.WHITE));
        // 布局完成后进行的操作
        ScrollView sv = window.findViewById(R.id.sv);
        sv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, sv, 2));

        // 设置标题
        TextView titleView = window.findViewById(R.id.tv_title);
        titleView.setText(R.string.guide_title);
        ViewUtils.setScaledTextSize(titleView, 3.2f);
        // 设置标题点击事件
        titleView.setOnClickListener(new GuideResetClickListener());

        // 设置关闭按钮事件
        RelativeLayout rl = window.findViewById(R.id.rl_close);
        rl.setOnClickListener(new GuideDismissListener(this));
        // 设置关闭按钮图标
        int themeColor = ColorUtils.getThemeColor();
        ImageView closeView = window.findViewById(R.id.iv_close);
        closeView.setImageDrawable(ViewUtils.pressedImageDrawable(Color.BLACK, 0xFFFFFF,
                R.mipmap.warning_close, R.mipmap.warning_close, android.R.attr.state_pressed));

        // 设置内容文本
        TextView contentView = window.findViewById(R.id.tv_content);
        String video = context.getString(R.string.guide_help_video);
        // The video string fills all three format arguments of the hint.
        String html = context.getString(R.string.guide_hint, video, video, video);
        SpannableString spannable = new SpannableString(html);
        String target = "视频教程>>";
        int index = 0;
        int length = target.length();

        // sn counts the matches. The first match gets one address and the second gets another,
        // while the third and every later match share the default address.
        int sn = 0;
        for (; ;) {
            // 查找目标字符串的位置
            int found = html.indexOf(target, index);
            if (found == -1) {
                break;
            }
            else {
                // Moving index past the match stops indexOf from finding the same occurrence
                // again, so the loop ends once it returns -1. If the marker never appears, no span
                // is added.
                index = found + length;
                String clickableString = null;
                switch (sn) {
                    case 0:
                        clickableString = "https://videos.example/guide/import.mp4";
                        break;

                    case 1:
                        clickableString = "https://videos.example/guide/custom.mp4";
                        break;
                    default:
                        clickableString = "https://videos.example/guide/more.mp4";
                        break;
                }
                // Both spans cover the range from found up to index; for a six-character marker
                // found at 10, that is 10 to 16.
                spannable.setSpan(new VideoLinkSpan(this, clickableString), found, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ScaledTitleSpan(0), found, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sn++;
            }
        }

        // 设置链接文本
        contentView.setText(spannable);
        // 设置内容文本的字号
        ViewUtils.setScaledTextSize(contentView, 2.9f);
        // 设置文本超链接
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置文本对齐方式
        contentView.setGravity(Gravity.LEFT);
    }
}
