/*
 * Builds a privacy-consent dialog that the back key and outside taps cannot dismiss, so it ends
 * only through its two buttons. The agree button goes to PrivacyAgreeClickListener. The negative
 * text goes to LauncherExitClickListener, which reads this object's launcher field. The
 * constructor does not set that field, so a caller must assign it before the negative button is
 * used, or the launcher activity will not be finished.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.ActionListener;
import app.ui.misc.LayoutListener;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvetro.memoir.R;

/**
 * 隐私协议授权弹窗
 */
public final class PrivacyPermitDialog {
    // 弹窗对象
    public final Dialog dialog;
    // 按钮点击监听器
    public ActionListener launcher;

    // 构造函数
    public PrivacyPermitDialog(Activity activity, String title, String content, String negative) {
        // 创建弹窗
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // 获取弹窗内容容器并设置内容视图
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_phone_permit);
        // It uses the from-bottom animation style, but gravity keeps it centred.
        window.setWindowAnimations(R.style.DialogAnimFromBot);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 指定弹框宽度
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ViewUtils.getScreenWidth() * 0.87f);
        params.dimAmount = 0.9f;
        // A negative y moves the centred window up by the status bar height; for example, a 72 px
        // bar lifts it 72 px.
        params.y = -ViewUtils.getStatusBarHeight(activity);
        window.setAttributes(params);

        // 获取根容器并设置背景
        LinearLayout parentLayout = window.findViewById(R.id.ll_parent);
        int radius = ViewUtils.dp2px(24);
        parentLayout.setBackground(ViewUtils.roundRectDrawable(radius, Color.WHITE));
        // 设置LOGO
        ImageView imageView = window.findViewById(R.id.iv_icon);
        imageView.setImageResource(R.drawable.launcher_privacy);

        // 设置标题内容
        TextView tvTitle = window.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        // 设置正文内容
        TextView tvContent = window.findViewById(R.id.tv_detail);
        tvContent.setText(Html.fromHtml(""));

        // 设置按钮内容
        TextView tvBtn = window.findViewById(R.id.tv_btn);
        // The content argument is the agree button's label, not the body text.
        tvBtn.setText(content);
        int themeColor = ColorUtils.getThemeColor();
        // The button is a pill with radius dp2px(27), and its pressed colour is the theme colour
        // passed through ColorUtils.scaleAlpha with 0.7.
        tvBtn.setBackground(ViewUtils.pressedDrawable(themeColor, ColorUtils.scaleAlpha(0.7f, themeColor), new float[]{ViewUtils.dp2px(27)}));
        // 点击按钮事件
        tvBtn.setOnClickListener(new PrivacyAgreeClickListener(this));

        // 设置不再提示内容
        TextView tvNext = window.findViewById(R.id.tv_next);
        // The negative argument labels the second button, which gets pressed-state stroke and text
        // colours.
        tvNext.setText(negative);
        tvNext.setBackground(ViewUtils.pressedStrokeDrawable(0xFFDDDDDD, 0xFFBBBBBB, ViewUtils.dp2px(27), ViewUtils.dp2px(2), android.R.attr.state_pressed));
        tvNext.setTextColor(ViewUtils.pressedColorStateList(0xFF666666, 0xFF999999, android.R.attr.state_pressed));
        // 设置按钮事件
        tvNext.setOnClickListener(new LauncherExitClickListener(this));

        // 获取滚动视图
        ScrollView scrollView = window.findViewById(R.id.sv);
        // 设置布局改变事件监听器
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, scrollView, 3));
    }
}
