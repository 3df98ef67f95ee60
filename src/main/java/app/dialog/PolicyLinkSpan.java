/*
 * Clickable text span that starts PrivacyActivity with the extra "type" set to 0 and paints its
 * text in the colour passed in.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class PolicyLinkSpan extends ClickableSpan {
    // 我的父容器
    public final Activity activity;
    // 我的文本颜色
    public final int color;

    // 构造函数
    public PolicyLinkSpan(Activity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and underline first; the later setColor replaces only the
        // colour.
        super.updateDrawState(ds);
        // 设置文字颜色
        ds.setColor(color);
    }
}
